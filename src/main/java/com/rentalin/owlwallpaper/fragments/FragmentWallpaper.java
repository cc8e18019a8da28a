/*
 * Shows the wallpaper categories in a RecyclerView, filled either from a remote JSON download or
 * from rows cached in DatabaseHandlerWallpaper, and offers about, rate and contact actions from
 * the options menu. onCreateView reads the Globalsvariables flags to choose one of three paths:
 * start MyTask, read the cache, or show the retry panel. MyTask fetches the JSON text and parses
 * it into mainJsonMain on the UI thread, then starts MyTaskNext. MyTaskNext keeps the categories
 * in the current language and orders them by Config.GRUPO. It then inserts a null ad slot at every
 * tenth position, stores every slot in the database and attaches a new adapter. The retry button
 * and both tasks set or reset the shared flags, which decide the path taken by the next
 * onCreateView.
 */
package com.rentalin.owlwallpaper.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalin.owlwallpaper.Config;
import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.activities.ActivityAbout;
import com.rentalin.owlwallpaper.activities.CreateActivitySplash;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.adapters.AdapterWallpaper;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.models.ItemCategory;
import com.rentalin.owlwallpaper.utilities.DatabaseHandlerWallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWallpaper extends Fragment {
    private View rootView;
    private MainActivity mainActivity;
    private ProgressBar progressbar, progressbarMore;
    private TextView textloading, textview, textview2, textview3;
    private View view_raya;
    private Button button, button2;
    private RecyclerView recyclerView;
    private AdapterWallpaper mAdapter;
    /**
     * Backing list for the adapter. It is reassigned on retry, on download failure and when
     * loading from the cache, and setAdapterToListView uses whichever list this field holds at the
     * moment it is called.
     */
    private List<ItemCategory> arrayItemCategory;
    /**
     * Set by MyTask on the UI thread before it starts MyTaskNext, which reads it in the
     * background, so MyTaskNext must only run after a successful parse.
     */
    JSONObject mainJsonMain;
    private Locale locale;
    /**
     * Shared singleton whose integer flags (internet availability and the categories, recent,
     * favorites and ads data flags) decide in onCreateView whether to download, read the cache or
     * show the retry panel.
     */
    Globalsvariables g = Globalsvariables.getInstance();
    private Configuration config = new Configuration();
    /**
     * Local store of category slots, written by MyTaskNext and read back in onCreateView when the
     * categories flag is 1.
     */
    public DatabaseHandlerWallpaper databaseHandlerCate;
    LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // Without this call onCreateOptionsMenu is not invoked and the about, rate and contact
        // items never appear.
        setHasOptionsMenu(true);
        // Assumes the inflated view's context is the hosting MainActivity; the reference is passed
        // to every adapter built in setAdapterToListView.
        mainActivity = (MainActivity) rootView.getContext();
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        textview = (TextView) rootView.findViewById(R.id.txtconectaragain);
        textloading = (TextView) rootView.findViewById(R.id.txtloading);
        textview2 = (TextView) rootView.findViewById(R.id.txtconectaragain2);
        textview3 = (TextView) rootView.findViewById(R.id.txtconectaragain3);
        button = (Button) rootView.findViewById(R.id.btnconectaragain);
        button2 = (Button) rootView.findViewById(R.id.btnconectaragain2);
        view_raya = rootView.findViewById(R.id.view_raya);
        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        // Kept in a field because setAdapterToListView hands the same layout manager to each new
        // adapter.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        progressbarMore = (ProgressBar) rootView.findViewById(R.id.pBarbottom);
        // Every status view starts hidden, and the branches at the end of this method make visible
        // only the ones their path needs.
        progressbar.setVisibility(View.GONE);
        textloading.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        textview2.setVisibility(View.GONE);
        textview3.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        view_raya.setVisibility(View.GONE);

        arrayItemCategory = new ArrayList<>();
        databaseHandlerCate = new DatabaseHandlerWallpaper(getActivity());
        // Retry: hides the error panel, clears the list on screen, zeroes the four data flags and
        // downloads again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                view_raya.setVisibility(View.GONE);
                // An adapter on the current, empty list is attached first, so the list is cleared
                // while the download runs.
                setAdapterToListView();
                // The retry then starts from a new empty list, which the adapter does not read, so
                // the new download does not append to the entries from an earlier attempt.
                arrayItemCategory = new ArrayList<>();
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                // Same endpoint as the first load; on success MyTaskNext sets the categories flag
                // back to 1.
                new MyTask().execute("http://api.example//api.php");

            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CreateActivitySplash on top of the current activity; nothing here is
                // finished or reset.
                Intent intent = new Intent(getActivity(), CreateActivitySplash.class);
                startActivity(intent);

            }
        });
        // With internet 1 and categories 0 a download starts; with internet 1 and categories 1 the
        // cache is read; with internet 0 the retry panel is shown and categories is reset to 0, so
        // the next visit with internet downloads again.
        if (g.getAvailible_internet() == 1) {
            if (g.getData_categories() == 0) {
                new MyTask().execute("http://api.example//api.php");
            } else {
                progressbar.setVisibility(View.VISIBLE);
                textloading.setVisibility(View.VISIBLE);
                // The cache is read synchronously on the UI thread.
                arrayItemCategory = databaseHandlerCate.getAllData();
                // Rows named "-0-" are the ad placeholders MyTaskNext stored; replacing them with
                // null restores the same null ad slots the adapter receives after a download.
                for (int i = 0; i < arrayItemCategory.size(); i++) {
                    if (arrayItemCategory.get(i).getCategoryName().equals("-0-")) {
                        arrayItemCategory.set(i, null);
                    }
                }
                setAdapterToListView();
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
            }
        } else {
            g.setData_categories(0);
            textview.setVisibility(View.VISIBLE);
            textview2.setVisibility(View.VISIBLE);
            textview3.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            view_raya.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Builds a fresh adapter on the list arrayItemCategory currently references and gives it the
     * layout manager, the RecyclerView and the bottom progress bar; each call replaces the
     * previous adapter.
     */
    public void setAdapterToListView() {
        mAdapter = new AdapterWallpaper(getActivity(), arrayItemCategory, mainActivity, progressbarMore);
        mAdapter.setLinearLayoutManager(mLayoutManager);
        mAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_recent, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(getActivity(), ActivityAbout.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_rate) {
            dialogRateSiNo();

        } else if (item.getItemId() == R.id.action_contact) {
            dialogContact();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the three buttons sends an email to the same address with its own subject and body
     * string resources, the subject followed by the app name in parentheses, e.g. "subject
     * (app_name)", then dismisses the dialog.
     */
    private void dialogContact() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        // Layout params are copied from the dialog's window with width and height set to
        // WRAP_CONTENT, and applied only after show() at the end of the method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView image_close = (ImageView) dialog.findViewById(R.id.img_close);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button bt_send_mail_des_app = (Button) dialog.findViewById(R.id.bt_send_mail_des_app);
        bt_send_mail_des_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] to = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_desarrollo_1) + " (" + getResources().getString(R.string.app_name) + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_desarrollo_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });
        Button bt_send_mail_con_pub = (Button) dialog.findViewById(R.id.bt_send_mail_con_pub);
        bt_send_mail_con_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] to = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_contratar_1) + " (" + getResources().getString(R.string.app_name) + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_contratar_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });
        Button bt_send_mail_gen = (Button) dialog.findViewById(R.id.bt_send_mail_gen);
        bt_send_mail_gen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] to = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_consulta_1) + " (" + getResources().getString(R.string.app_name) + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_consulta_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Rate prompt: the header image depends on the app language, "yes" opens the store listing and
     * "no" opens a feedback email.
     */
    private void dialogRateSiNo() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_si_no);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView image_top = (ImageView) dialog.findViewById(R.id.image_top);
        // Language codes es, an, eu and gl share one header image, pt has its own, and any other
        // code falls back to the English image.
        g = Globalsvariables.getInstance();
        String idioma = g.getLanguage();
        if (idioma.equals("es") || idioma.equals("an") || idioma.equals("eu") || idioma.equals("gl")) {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate));
        } else if (idioma.equals("pt")) {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_pt));
        } else {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_en));
        }
        ImageView image_close = (ImageView) dialog.findViewById(R.id.img_close);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button bt_rate_si = (Button) dialog.findViewById(R.id.bt_rate_si);
        bt_rate_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: URI is tried first; if no installed app handles it,
                // ActivityNotFoundException triggers the web store page for the same package name.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                dialog.dismiss();
            }
        });
        Button bt_rate_no = (Button) dialog.findViewById(R.id.bt_rate_no);
        bt_rate_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining sends a feedback email to the contact address instead of opening the
                // store.
                String[] to = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_no_1) + " (" + getResources().getString(R.string.app_name) + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_no_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * First stage of the download: shows the loading views, fetches the response text in the
     * background and parses it on the UI thread.
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            textloading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used as the URL.
            return JsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty response goes straight to the failure branch.
            if (result != null && result.length() != 0) {
                try {

                    mainJsonMain = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Invalid JSON reuses the failure branch by calling this method with null,
                    // then returns so MyTaskNext is not started.
                    onPostExecute(null);
                    return;
                }
                // The loading views stay visible until MyTaskNext's onPostExecute hides them.
                new MyTaskNext().execute();


            } else {
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);
                // Failure sets internet to 0 and every data flag to 0, so the next onCreateView
                // shows the retry panel instead of reading the cache.
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                // Attaching an adapter on an empty list clears any entries shown before.
                arrayItemCategory = new ArrayList<>();
                setAdapterToListView();
            }
        }
    }

    /**
     * Second stage: turns mainJsonMain into the final list with ad slots, stores it and displays
     * it.
     */
    private class MyTaskNext extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The response must have a top-level "MaterialWallpaper" array; a missing key
                // throws JSONException and nothing is parsed.
                JSONArray mainArray = mainJsonMain.getJSONArray("MaterialWallpaper");
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject mainObj = mainArray.getJSONObject(i);
                    // Fields joined by '@': url, then name/language pairs, then group and subs
                    String[] arrayvalores = mainObj.getString("category_name").split("@");
                    g = Globalsvariables.getInstance();
                    String idioma = g.getLanguage();
                    // The languages at indices 2, 4 and 6 are checked in that order and the first
                    // match wins. A category whose three languages all differ from the current one
                    // is skipped entirely, as is an entry with fewer than nine '@' fields.
                    if (arrayvalores.length < 9) {
                        continue;
                    }
                    // Example: "u@A@en@B@es@C@pt@G@S" with language "es" fails index 2, matches
                    // index 4 and gives name "B", url "u", group "G" and subs "S".
                    if (idioma.equals(arrayvalores[2])) {
                        ItemCategory itemDetails = new ItemCategory();
                        itemDetails.setCategoryName(arrayvalores[1]);
                        itemDetails.setCategoryUrl(arrayvalores[0]);
                        itemDetails.setCategoryGrupo(arrayvalores[7]);
                        itemDetails.setCategorySubs(arrayvalores[8]);
                        // The id and image come from separate JSON fields, not from the '@'
                        // string.
                        itemDetails.setCategoryId(mainObj.getString("cid"));
                        itemDetails.setCategoryImage(mainObj.getString("category_image"));
                        arrayItemCategory.add(itemDetails);
                    } else if (idioma.equals(arrayvalores[4])) {
                        ItemCategory itemDetails = new ItemCategory();
                        itemDetails.setCategoryName(arrayvalores[3]);
                        itemDetails.setCategoryUrl(arrayvalores[0]);
                        itemDetails.setCategoryGrupo(arrayvalores[7]);
                        itemDetails.setCategorySubs(arrayvalores[8]);
                        itemDetails.setCategoryId(mainObj.getString("cid"));
                        itemDetails.setCategoryImage(mainObj.getString("category_image"));
                        arrayItemCategory.add(itemDetails);

                    } else if (idioma.equals(arrayvalores[6])) {
                        ItemCategory itemDetails = new ItemCategory();
                        itemDetails.setCategoryName(arrayvalores[5]);
                        itemDetails.setCategoryUrl(arrayvalores[0]);
                        itemDetails.setCategoryGrupo(arrayvalores[7]);
                        itemDetails.setCategorySubs(arrayvalores[8]);
                        itemDetails.setCategoryId(mainObj.getString("cid"));
                        itemDetails.setCategoryImage(mainObj.getString("category_image"));
                        arrayItemCategory.add(itemDetails);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Categories are gathered group by group in Config.GRUPO order, keeping download order
            // within a group. With GRUPO {"b","a"} and categories a1, b1, a2 the result is b1, a1,
            // a2. A category whose group is not listed is dropped, and one whose group is listed
            // twice is added twice.
            List<ItemCategory> listItemCategory = new ArrayList<>();

            String[] grupo = Config.GRUPO;
            for (int i = 0; i < grupo.length; i++) {
                for (int j = 0; j < arrayItemCategory.size(); j++) {
                    if (grupo[i].equals(arrayItemCategory.get(j).getCategoryGrupo())) {
                        listItemCategory.add(arrayItemCategory.get(j));
                    }

                }
            }

            // Called once before any row of this run is added.
            databaseHandlerCate.updateAllData();
            // One ad slot per nine categories. For example, 18 categories give cantAds 2 and 20
            // slots: slots 10 and 20 are null, and canti ends at 18. With 8 categories cantAds is
            // 0 and no slot is added.
            int cantAds = listItemCategory.size() / 9;
            List<ItemCategory> listItemCategoryQ = new ArrayList<>();
            int cantu = 0;
            int canti = 0;
            // Every tenth slot is a placeholder (null) for an ad
            for (int i = 0; i < listItemCategory.size() + cantAds; i++) {
                cantu = cantu + 1;
                if (cantu % 10 == 0) {
                    listItemCategoryQ.add(null);
                    // The stored placeholder gets the id "-" plus the slot number, e.g. "-10", and
                    // "-0-" in its other fields, which onCreateView turns back into null when
                    // reading the cache.
                    databaseHandlerCate.AddtoFavoriteCate(new ItemCategory("-" + Integer.toString(cantu), "-0-", "-0-", "-0-", "-0-", "-0-"));
                } else {
                    listItemCategoryQ.add(listItemCategory.get(canti));
                    // Real categories are stored in the same slot order as the placeholders.
                    databaseHandlerCate.AddtoFavoriteCate(listItemCategory.get(canti));
                    canti = canti + 1;
                }
            }


            // The list is cleared and refilled in place from the background thread; the adapter
            // built in onPostExecute then reads it.
            arrayItemCategory.clear();
            arrayItemCategory.addAll(listItemCategoryQ);
            // The result is always null and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Hides the loading views, attaches a new adapter and sets internet and categories to
            // 1, so the next onCreateView reads the cache instead of downloading.
            progressbar.setVisibility(View.GONE);
            textloading.setVisibility(View.GONE);
            setAdapterToListView();
            g.setAvailible_internet(1);
            g.setData_categories(1);

        }
    }
}

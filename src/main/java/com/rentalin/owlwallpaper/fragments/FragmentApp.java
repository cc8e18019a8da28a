/*
 * Shows a list of promoted apps in a RecyclerView, loaded either from the network or from a copy
 * saved in a local database, and offers options-menu dialogs for contact email, rating and
 * choosing a language. A fresh load runs four AsyncTasks in a chain: GetAppsPremium fetches one
 * JSON document, GetAppsPremiumNext parses and shuffles it into arrayListItemApp, GetAppsOur
 * fetches a second document, and GetAppsOurNext parses, shuffles and appends those items, inserts
 * a null ad slot at every tenth position, saves the result and builds the adapter. The tasks pass
 * data through the shared fields mainJsonMain and arrayListItemApp, so each step relies on the one
 * before it having finished. Flags in the Globalsvariables singleton decide whether the list is
 * fetched again or read back from the database.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.activities.ActivityAbout;
import com.rentalin.owlwallpaper.activities.CreateActivitySplash;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.adapters.AdapterApp;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.models.ItemApp;
import com.rentalin.owlwallpaper.utilities.DatabaseHandlerApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentApp extends Fragment {

    private ProgressBar progressbar, progressbarMore;
    /**
     * textview, textview2, textview3, button, button2 and view_raya make up the offline panel; the
     * code always shows them together and hides them together.
     */
    private TextView textloading, textview, textview2, textview3;
    private Button button, button2;
    private View view_raya;
    private View rootView;
    /**
     * Shared singleton that holds the chosen language, the internet flag and the per-screen data
     * flags that other screens also read and reset.
     */
    Globalsvariables g = Globalsvariables.getInstance();
    private MainActivity mainActivity;
    /**
     * Created in onCreateView; the fetch tasks call it from background threads, so no fetch may
     * start before it is set.
     */
    JsonUtils jsonUtils;
    private Locale locale = null;
    /**
     * The language dialog reuses this Configuration and only replaces its locale before applying
     * it.
     */
    private Configuration config = new Configuration();
    private RecyclerView recyclerView;
    private AdapterApp mAdapter;
    /**
     * arrayListItemApp is the list handed to the adapter; premium items are appended first, then
     * the second feed's items, then ad slots. arrayListItemApp2 ends up holding only the second
     * feed's parsed items.
     */
    private List<ItemApp> arrayListItemApp, arrayListItemApp2;
    public DatabaseHandlerApp databaseHandlerApp;
    LinearLayoutManager mLayoutManager;
    /**
     * Holds whichever JSON document was fetched last; GetAppsPremium and GetAppsOur overwrite it
     * and their Next tasks read it.
     */
    JSONObject mainJsonMain;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app, container, false);
        setHasOptionsMenu(true);
        // The hosting context must be MainActivity, otherwise this cast throws ClassCastException;
        // the reference is passed to the adapter and used to restart the activity.
        mainActivity = (MainActivity) rootView.getContext();

        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        textview = (TextView) rootView.findViewById(R.id.txtconectaragain);
        textloading = (TextView) rootView.findViewById(R.id.txtloading);
        textview2 = (TextView) rootView.findViewById(R.id.txtconectaragain2);
        textview3 = (TextView) rootView.findViewById(R.id.txtconectaragain3);
        button = (Button) rootView.findViewById(R.id.btnconectaragain);
        button2 = (Button) rootView.findViewById(R.id.btnconectaragain2);
        view_raya = rootView.findViewById(R.id.view_raya);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter content
        // changes.
        recyclerView.setHasFixedSize(true);

        // The bottom progress bar is passed to each new adapter rather than controlled here.
        progressbarMore = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        // Every status view starts hidden; the branch at the end of this method decides which ones
        // to show.
        progressbar.setVisibility(View.GONE);
        textloading.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        textview2.setVisibility(View.GONE);
        textview3.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        view_raya.setVisibility(View.GONE);

        arrayListItemApp = new ArrayList<>();
        arrayListItemApp2 = new ArrayList<>();
        databaseHandlerApp = new DatabaseHandlerApp(getActivity());

        jsonUtils = new JsonUtils(getActivity());


        // The retry button hides the offline panel, zeroes every data flag in the singleton and
        // starts the fetch chain again from the first task.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                view_raya.setVisibility(View.GONE);
                setAdapterToListView();
                arrayListItemApp = new ArrayList<>();
                arrayListItemApp2 = new ArrayList<>();
                // Zeroing data_ads makes later visits fetch from the network instead of reading
                // the database.
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);

                // The endpoint is chosen by language: "pt" and "es" have their own, and any other
                // value uses the English one.
                if (g.getLanguage().equals("pt"))
                    new GetAppsPremium().execute("http://adspremiumpt.wallpaper.example//api.php");
                else if (g.getLanguage().equals("es"))
                    new GetAppsPremium().execute("http://adspremiumes.wallpaper.example//api.php");
                else
                    new GetAppsPremium().execute("http://adspremiumen.wallpaper.example//api.php");

            }
        });

        // The second offline button opens the splash activity rather than retrying here.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateActivitySplash.class);
                startActivity(intent);
            }
        });

        // Three cases: online with no saved list (data_ads 0) runs the network chain, online with
        // a saved list reads the database, and offline shows the retry panel.
        if (g.getAvailible_internet() == 1) {
            if (g.getData_ads() == 0) {
                if (g.getLanguage().equals("pt"))
                    new GetAppsPremium().execute("http://adspremiumpt.wallpaper.example//api.php");
                else if (g.getLanguage().equals("es"))
                    new GetAppsPremium().execute("http://adspremiumes.wallpaper.example//api.php");
                else
                    new GetAppsPremium().execute("http://adspremiumen.wallpaper.example//api.php");
            } else {
                progressbar.setVisibility(View.VISIBLE);
                textloading.setVisibility(View.VISIBLE);
                // Reads back the list that GetAppsOurNext stored, including its ad placeholder
                // rows.
                arrayListItemApp = databaseHandlerApp.getAllData();
                for (int i = 0; i < arrayListItemApp.size(); i++) {
                    // Placeholder rows carry the "-0-" marker, so turning them back into null
                    // restores the same ad slots the network path produced.
                    if (arrayListItemApp.get(i).getAppUrl().equals("-0-"))
                        arrayListItemApp.set(i, null);
                }
                setAdapterToListView();
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
            }
        } else {
            // Resetting data_ads while offline makes the next visit with a connection fetch fresh
            // data.
            g.setData_ads(0);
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
     * Builds a new adapter on whatever list object arrayListItemApp holds at the moment, so it is
     * called again after each load or reset.
     */
    public void setAdapterToListView() {
        mAdapter = new AdapterApp(getActivity(), arrayListItemApp, mainActivity, progressbarMore);
        mAdapter.setLinearLayoutManager(mLayoutManager);
        mAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_recent, menu);
        // Menu items come from the shared recent-screen menu resource.
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // About, rate and contact have their own actions; any other item id falls through to the
        // language dialog.
        if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(getActivity(), ActivityAbout.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_rate) {
            dialogRateSiNo();
        } else if (item.getItemId() == R.id.action_contact) {
            dialogContact();
        } else
            dialogChangeIdioma();
        return super.onOptionsItemSelected(item);
    }

    /***
     * Dialog Contact
     */
    private void dialogContact() {
        // Each dialog here uses the same steps: no title bar, a custom layout, and window
        // attributes copied so they can be set to wrap content.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button bt_send_mail_des_app = (Button) dialog.findViewById(R.id.bt_send_mail_des_app);
        bt_send_mail_des_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three contact buttons differ only in the subject and body string resources;
                // the app name is appended to the subject in parentheses.
                String[] TO = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_desarrollo_1) + " (" + getResources().getString(R.string.app_name) + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_desarrollo_2));
                // Intent.setType clears the data set earlier, so the mailto Uri is dropped and the
                // recipient comes only from EXTRA_EMAIL.
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });


        Button bt_send_mail_con_pub = (Button) dialog.findViewById(R.id.bt_send_mail_con_pub);
        bt_send_mail_con_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] TO = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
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
                String[] TO = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_consulta_1) + " (" + getResources().getString(R.string.app_name) + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_consulta_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The wrap-content attributes are applied after show() so the shown window takes the
        // content size.
        dialog.getWindow().setAttributes(lp);
    }

    /***
     * Dialog Rate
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
        // Fetches the singleton again; it is the same instance the field already holds.
        g = Globalsvariables.getInstance();
        String idioma = g.getLanguage();
        // Spanish, Aragonese, Basque and Galician share one header image; languages other than
        // these and "en" or "pt" keep the image from the layout.
        if (idioma.equals("es") || idioma.equals("an") || idioma.equals("eu") || idioma.equals("gl"))
            image_top.setImageDrawable(getResources().getDrawable(R.drawable.background_rate));
        else if (idioma.equals("en"))
            image_top.setImageDrawable(getResources().getDrawable(R.drawable.background_rate_en));
        else if (idioma.equals("pt"))
            image_top.setImageDrawable(getResources().getDrawable(R.drawable.background_rate_pt));

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button bt_rate_si = (Button) dialog.findViewById(R.id.bt_rate_si);
        bt_rate_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the store app first; when no activity handles the market scheme,
                    // ActivityNotFoundException leads to the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                dialog.dismiss();
            }
        });

        Button bt_rate_no = (Button) dialog.findViewById(R.id.bt_rate_no);
        // Declining to rate opens a feedback email instead of just closing.
        bt_rate_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] TO = {"contact@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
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

    /***
     * Dialog change idioma
     */
    private void dialogChangeIdioma() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_idioma);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final RadioButton radioButton_en = (RadioButton) dialog.findViewById(R.id.radio_en);
        final RadioButton radioButton_es = (RadioButton) dialog.findViewById(R.id.radio_es);
        final RadioButton radioButton_pt = (RadioButton) dialog.findViewById(R.id.radio_pt);

        // Preselects the current language; any value other than "pt" or "es" checks English.
        if (g.getLanguage().equals("pt"))
            radioButton_pt.setChecked(true);
        else if (g.getLanguage().equals("es"))
            radioButton_es.setChecked(true);
        else
            radioButton_en.setChecked(true);

        Button bt_ok = (Button) dialog.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both old values are read before the singleton is changed, because the two checks
                // below compare them with the new language.
                String quoteLanguage = g.getLanguageQuotes();
                String appLanguage = g.getLanguage();

                if (radioButton_pt.isChecked()) {
                    g.setLanguage("pt");
                    g.setLanguageName(getResources().getString(R.string.dialog_change_idioma_portugues));
                    locale = new Locale("pt");
                    config.locale = locale;
                } else if (radioButton_es.isChecked()) {
                    g.setLanguage("es");
                    g.setLanguageName(getResources().getString(R.string.dialog_change_idioma_spanish));
                    locale = new Locale("es");
                    config.locale = locale;
                } else {
                    g.setLanguage("en");
                    g.setLanguageName(getResources().getString(R.string.dialog_change_idioma_english));
                    locale = new Locale("en");
                    config.locale = locale;
                }

                // Applies the chosen locale to this context's resources at once; passing null
                // metrics keeps the current display metrics.
                getResources().updateConfiguration(config, null);
                // When the new language differs from the stored quotes language, every data flag
                // is zeroed so the lists are fetched again in the new language.
                if (!quoteLanguage.equals(g.getLanguage())) {
                    g.setData_categories(0);
                    g.setData_recent(0);
                    g.setData_favorites(0);
                    g.setData_ads(0);
                }
                // A changed app language restarts MainActivity with the same class and finishes
                // the old instance so every screen is rebuilt with the new locale.
                if (!appLanguage.equals(g.getLanguage())) {
                    Intent intent = new Intent();
                    intent.setClass(mainActivity, mainActivity.getClass());
                    startActivity(intent);
                    mainActivity.finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * First step of the chain: downloads the premium feed, stores it in mainJsonMain and starts
     * GetAppsPremiumNext, or shows the offline panel on failure.
     */
    private class GetAppsPremium extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading views stay visible through the whole chain and are hidden only by
            // GetAppsOurNext or a failure branch.
            progressbar.setVisibility(View.VISIBLE);
            textloading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; a null or empty string counts as failure in
            // onPostExecute.
            return jsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                try {
                    mainJsonMain = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error reuses the failure branch by calling this method again with
                    // null.
                    onPostExecute(null);
                    return;
                }
                new GetAppsPremiumNext().execute();
            } else {
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);

                // Failure marks the connection as unavailable, zeroes the flags and shows an empty
                // adapter behind the offline panel.
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                arrayListItemApp = new ArrayList<>();
                arrayListItemApp2 = new ArrayList<>();
                setAdapterToListView();
            }
        }
    }


    /**
     * Parses the premium document into items marked tipo "0", shuffles them and appends them to
     * arrayListItemApp.
     */
    private class GetAppsPremiumNext extends AsyncTask<Void, Void, Boolean> {

        List<ItemApp> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONArray jsonArray;
            try {
                // A missing key or malformed entry throws JSONException, which ends the loop;
                // items parsed before it are kept and shuffled.
                jsonArray = mainJsonMain.getJSONArray("MaterialWallpaper");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    ItemApp objItem = new ItemApp();
                    // category_name holds name and URL joined by "@": "Foo@bar" gives name "Foo"
                    // and URL "bar"; entries without "@" are skipped and parts past the second are
                    // ignored.
                    String[] arrayvalores = objJson.getString("category_name").split("@");
                    if (arrayvalores.length < 2) {
                        continue;
                    }
                    objItem.setAppName(arrayvalores[0]);
                    objItem.setAppUrl(arrayvalores[1]);
                    objItem.setAppId(objJson.getString("cid"));
                    objItem.setAppImage(objJson.getString("category_image"));
                    // Tipo "0" marks premium entries; the second feed uses "1".
                    objItem.setTipo("0");
                    objItem.setAppBack("-");
                    items.add(objItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shuffle the items into random slots
            ItemApp[] ran = new ItemApp[items.size()];
            Random ra = new Random();
            // Each item draws a slot and, if taken, goes to the first empty slot from the start.
            // With 3 items and draws 1, 1, 0: item0 lands in slot 1, item1 finds slot 1 taken and
            // goes to slot 0, item2 finds slot 0 taken and goes to slot 2, giving [item1, item0,
            // item2]. There is always a free slot, so every item is placed once.
            for (int i = 0; i < items.size(); i++) {
                int random = getRandomIndex(ra, 0, items.size());
                if (ran[random] != null) {
                    for (int j = 0; j < items.size(); j++) {
                        if (ran[j] == null) {
                            ran[j] = items.get(i);
                            break;
                        }
                    }
                } else
                    ran[random] = items.get(i);
            }

            // Appends rather than replaces, so premium items come before the second feed's items.
            for (int i = 0; i < ran.length; i++)
                arrayListItemApp.add(ran[i]);

            // The Boolean result is not read; onPostExecute only continues the chain.
            return null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            // Starts the second feed only after the premium items are in the list, which keeps the
            // two tasks from sharing mainJsonMain at once.
            if (g.getLanguage().equals("pt"))
                new GetAppsOur().execute("http://adsourpt.wallpaper.example//api.php");
            else if (g.getLanguage().equals("es"))
                new GetAppsOur().execute("http://adsoures.wallpaper.example//api.php");
            else
                new GetAppsOur().execute("http://adsouren.wallpaper.example//api.php");
        }

    }

    /**
     * Downloads the second feed the same way GetAppsPremium does, overwriting mainJsonMain, which
     * the premium parse has finished with.
     */
    private class GetAppsOur extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return jsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                try {
                    mainJsonMain = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error reuses the failure branch by calling this method again with
                    // null.
                    onPostExecute(null);
                    return;
                }
                new GetAppsOurNext().execute();
            } else {
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);

                // Failure here discards the premium items already gathered, since both lists are
                // replaced with empty ones.
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                arrayListItemApp = new ArrayList<>();
                arrayListItemApp2 = new ArrayList<>();
                setAdapterToListView();
            }
        }
    }


    /**
     * Last step of the chain: parses the second feed, shuffles and appends it, inserts ad slots,
     * writes every row to the database and shows the list.
     */
    private class GetAppsOurNext extends AsyncTask<Void, Void, Boolean> {

        List<ItemApp> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONArray jsonArray;
            try {
                jsonArray = mainJsonMain.getJSONArray("MaterialWallpaper");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    ItemApp objItem = new ItemApp();
                    String[] arrayvalores = objJson.getString("category_name").split("@");
                    if (arrayvalores.length < 2) {
                        continue;
                    }
                    objItem.setAppName(arrayvalores[0]);
                    objItem.setAppUrl(arrayvalores[1]);
                    objItem.setAppId(objJson.getString("cid"));
                    objItem.setAppImage(objJson.getString("category_image"));
                    // Tipo "1" marks entries from this second feed.
                    objItem.setTipo("1");
                    objItem.setAppBack("-");
                    items.add(objItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Keeps this feed's items in arrayListItemApp2; the shuffle below reads from it.
            arrayListItemApp2 = items;


            ItemApp[] ran = new ItemApp[arrayListItemApp2.size()];
            Random ra = new Random();
            for (int i = 0; i < arrayListItemApp2.size(); i++) {
                // Same slot-drawing shuffle as in GetAppsPremiumNext, so every item takes exactly
                // one of the size slots.
                int random = getRandomIndex(ra, 0, arrayListItemApp2.size());
                if (ran[random] != null) {
                    for (int j = 0; j < arrayListItemApp2.size(); j++) {
                        if (ran[j] == null) {
                            ran[j] = arrayListItemApp2.get(i);
                            break;
                        }
                    }
                } else
                    ran[random] = arrayListItemApp2.get(i);
            }
            for (int i = 0; i < arrayListItemApp2.size(); i++)
                arrayListItemApp.add(ran[i]);


            // Called once before any row is added below.
            databaseHandlerApp.updateAllData();
            // One ad slot per nine real items: with 18 items cantads is 2, the loop runs 20 times,
            // positions 10 and 20 become null and canti reaches 18. With 8 items cantads is 0 and
            // no slot is added.
            int cantads = arrayListItemApp.size() / 9;
            List<ItemApp> arrayListItemAppQ = new ArrayList<>();
            int cantu = 0;
            int canti = 0;
            // Every tenth position becomes an ad slot (null in the list, placeholder row in the database)
            for (int i = 0; i < arrayListItemApp.size() + cantads; i++) {
                // cantu is the 1-based position in the new list; canti indexes the next real item
                // and advances only when one is taken.
                cantu++;
                if (cantu % 10 == 0) {
                    arrayListItemAppQ.add(null);
                    // The placeholder row's first two fields are built from the position, such as
                    // "-10", and the rest carry the "-0-" marker that onCreateView turns back into
                    // null.
                    databaseHandlerApp.AddtoFavoriteApp(new ItemApp("-" + Integer.toString(cantu), "-" + Integer.toString(cantu), "-0-", "-0-", "-0-", "-0-"));
                } else {
                    arrayListItemAppQ.add(arrayListItemApp.get(canti));
                    databaseHandlerApp.AddtoFavoriteApp(arrayListItemApp.get(canti++));
                }
            }
            // The contents are replaced in place, so arrayListItemApp keeps the same list object.
            arrayListItemApp.clear();
            arrayListItemApp.addAll(arrayListItemAppQ);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Setting data_ads to 1 makes later onCreateView calls read the saved rows instead of
            // fetching again.
            g.setData_ads(1);
            g.setAvailible_internet(1);
            setAdapterToListView();
            progressbar.setVisibility(View.GONE);
            textloading.setVisibility(View.GONE);
        }

    }

    /**
     * Returns a value in [min, max): with min 0 and max 5 it gives 0 to 4. Random.nextInt throws
     * when max - min is not positive; the callers call it only inside loops over a non-empty list.
     */
    private static int getRandomIndex(Random r, int min, int max) {
        return r.nextInt(max - min) + min;
    }


}

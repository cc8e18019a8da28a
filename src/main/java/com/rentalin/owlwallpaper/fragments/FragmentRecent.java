/*
 * Shows the latest wallpapers in a two-column grid, either freshly downloaded or rebuilt from the
 * local latest table, with one full-width ad slot at every fifteenth position. A fresh load chains
 * four tasks in a fixed order: MyTaskCategory fetches the category list, MyTaskCategoryNext picks
 * the category id whose name matches the app id, MyTask fetches that category's images, and
 * MyTaskNext builds the grid rows, rewrites the table and binds the adapter. The tasks hand data
 * on through the mainJsonMain field and the three index-aligned lists. Flags in the shared
 * Globalsvariables instance decide whether a later view downloads again or reuses the table, and
 * any failed download shows the retry panel and clears those flags.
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
import android.support.v7.widget.GridLayoutManager;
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

import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.activities.ActivityAbout;
import com.rentalin.owlwallpaper.activities.CreateActivitySplash;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.adapters.AdapterRecent;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.models.ItemRecent;
import com.rentalin.owlwallpaper.utilities.DatabaseHandlerLatest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRecent extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private AdapterRecent mGridAdapter;
    /**
     * Grid rows in adapter order, where a null entry is an ad slot. On retry and failure this
     * field is given a new list rather than cleared, so an adapter bound earlier keeps the old
     * list until setAdapterToListView runs again.
     */
    List<ItemRecent> listItemRecent;
    private ItemRecent itemRecent;
    private MainActivity mainActivity;
    private ProgressBar progressbar, progressbarMore;
    private TextView textloading, textview, textview2, textview3;
    private Button button, button2;
    /**
     * Latest table that mirrors the grid row by row, ad markers included, so a later view can
     * rebuild the grid without a download.
     */
    public DatabaseHandlerLatest databaseHandlerLatest;
    private View view_raya;

    //idioma
    private Configuration config = new Configuration();
    private Locale locale;

    //imagenes guardadas para favoritos cargar solo son el link de la imagen y su categoria
    ArrayList<String> allListImage;
    /**
     * Together with allListImage above, kept parallel to listItemRecent: index i holds row i's
     * image URL and category name, or "0" in both for an ad slot.
     */
    ArrayList<String> allListImageCatName;

    //imagenes guardadas en general json
    JsonUtils jsonUtils;

    //Json del main principal
    JSONObject mainJsonMain;

    //Contiene todos los datos guardados de la clase Globalsvariables
    Globalsvariables g = Globalsvariables.getInstance();

    //GridLayoutManager
    GridLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_recent, container, false);

        // The host must be a MainActivity, because the inflated view's context is cast to it here
        // and the adapter is given it.
        mainActivity = ((MainActivity)rootView.getContext());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Every fifteenth adapter position (14, 29, 44, ...), where MyTaskNext puts an ad slot,
        // spans both columns of the two-column grid. All other positions take one column.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //cuando aparece el anuncio tiene que aparecer el tamaño de 2 columnas
                return (position + 1) % 15 == 0 ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        //sin margins
        recyclerView.setPadding(0, 0, 0, 0);

        progressbarMore = (ProgressBar) rootView.findViewById(R.id.pBarbottom);
        progressbar =  (ProgressBar)rootView.findViewById(R.id.progressbar);
        textloading = (TextView) rootView.findViewById(R.id.txtloading); //texto cargando imagenes
        textview = (TextView) rootView.findViewById(R.id.txtconectaragain);
        textview2 = (TextView) rootView.findViewById(R.id.txtconectaragain2);
        textview3 = (TextView) rootView.findViewById(R.id.txtconectaragain3);

        button = (Button) rootView.findViewById(R.id.btnconectaragain);
        button2 = (Button) rootView.findViewById(R.id.btnconectaragain2);

        view_raya = rootView.findViewById(R.id.view_raya);

        databaseHandlerLatest = new DatabaseHandlerLatest(getActivity()); //base datos recientes||latest
        listItemRecent = new ArrayList<>(); //etiquetas recientes||latest
        allListImage = new ArrayList<>(); //imagenes recientes||latest
        allListImageCatName = new ArrayList<>(); //categorias recientes||latest

        //json general para imagenes
        jsonUtils = new JsonUtils(getActivity());

        // Every status view starts hidden; the branches below then show either the loader or the
        // retry panel.
        progressbar.setVisibility(View.GONE);
        textloading.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        textview2.setVisibility(View.GONE);
        textview3.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        view_raya.setVisibility(View.GONE);

        // The retry button resets the global flags to 0 so every section reloads from scratch. It
        // rebinds the adapter to the current, empty lists and then gives the task three new ones
        // to fill, so the grid never reads a list that the task is filling.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);

                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);

                view_raya.setVisibility(View.GONE);

                setAdapterToListView();

                listItemRecent = new ArrayList<>(); //etiquetas recientes||latest
                allListImage = new ArrayList<>(); //imagenes recientes||latest
                allListImageCatName = new ArrayList<>(); //categorias recientes||latest

                //Autoriza a que se vuelva a cargar todo de cero
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);

                //Task
                new MyTaskCategory().execute("http://wallpapers.example//api.php");

            }
        });

        // The second retry button leaves this screen and starts the splash activity instead of
        // reloading in place.
        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateActivitySplash.class);
                startActivity(intent);
            }
        });


        // An internet flag of 1 means a connection was available; data_recent of 1 means an
        // earlier download of this section finished, so the table already holds its rows.
        if(g.getAvailible_internet()==1){

            if(g.getData_recent()==0) {
                //Primero cargo datos categorias para las recientes o la 5
                new MyTaskCategory().execute("http://wallpapers.example//api.php");

            }else {

                //Los datos se mostraran con los datos anteriores

                progressbar.setVisibility(View.VISIBLE);
                textloading.setVisibility(View.VISIBLE);

                // The rows that MyTaskNext wrote come back from the table, ad markers included;
                // the loop below turns each marker back into an ad slot.
                listItemRecent = databaseHandlerLatest.getAllData();

                // The image and category lists stay index-aligned with listItemRecent. Each row,
                // including an ad slot, adds exactly one entry to each list; an ad slot's is "0",
                // as after a fresh download, which the slide screen shows as an ad.
                for (int i = 0; i < listItemRecent.size(); i++) {
                    // itemRecent is a shared scratch field, also written by MyTaskNext.
                    itemRecent = listItemRecent.get(i);
                    allListImage.add(itemRecent.getImageurl());
                    allListImageCatName.add(itemRecent.getCategoryName());
                    // -0- is the category that MyTaskNext stores for an ad row, so the row is
                    // replaced with null, as in a fresh download.
                    if (listItemRecent.get(i).getCategoryName().equals("-0-")) {
                        listItemRecent.set(i, null);
                        allListImage.set(i, "0");
                        allListImageCatName.set(i, "0");
                    }
                }

                setAdapterToListView();

                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);

            }
        }else {

            //es 0
            g.setData_recent(0);

            // With no connection, data_recent is cleared first so the next view downloads again,
            // and the retry panel is shown.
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
     * Builds a new adapter on the current three list objects themselves, so it must be called
     * again whenever those fields are given new lists. The layout manager and recycler are handed
     * to the adapter as well as set on the recycler.
     */
    public void setAdapterToListView() {

        mGridAdapter = new AdapterRecent(getActivity(), listItemRecent, allListImage, allListImageCatName, mainActivity, progressbarMore);
        mGridAdapter.setGridLayoutManager(mLayoutManager);
        mGridAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mGridAdapter);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_recent, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles about, rate and contact; every item, handled or not, is still passed to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_about) {

            Intent intent = new Intent(getActivity(), ActivityAbout.class);
            startActivity(intent);

        }else if (item.getItemId() == R.id.action_rate) {
            dialogRateSiNo();
        }else if (item.getItemId() == R.id.action_contact) {
            dialogContact();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Contact dialog with three mail buttons that differ only in their subject and body strings.
     * Each builds a send intent to the same recipient, appends the app name in parentheses to the
     * subject, starts the mail app and then closes the dialog.
     */
    private void dialogContact() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);

        // The current window attributes are copied and only width and height change to wrap
        // content; they are applied once the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button bt_send_mail_des_app = (Button) dialog.findViewById(R.id.bt_send_mail_des_app);
        bt_send_mail_des_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = {"info@contact.example"};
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
            public void onClick(View v) {
                String[] to = {"info@contact.example"};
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
            public void onClick(View v) {
                String[] to = {"info@contact.example"};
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
        // Applied after show, so the wrap-content size reaches the window the dialog is now
        // displayed in.
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Rate dialog: yes opens the store listing, no opens a feedback mail draft; the header image
     * follows the saved language.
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

        //idioma mostrar
        g = Globalsvariables.getInstance();
        // es, an, eu and gl share the default header, pt has its own, and every other code, en
        // included, falls through to the English one.
        String idioma = g.getLanguage();

        if(idioma.equals("es") || idioma.equals("an") || idioma.equals("eu") || idioma.equals("gl")) {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate));
        }else if(idioma.equals("pt")) {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_pt));
        }else{//en
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_en));
        }

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button bt_rate_si = (Button) dialog.findViewById(R.id.bt_rate_si);
        bt_rate_si.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The market scheme opens the store app on the listing for this package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same listing opens as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                dialog.dismiss();
            }
        });

        Button bt_rate_no = (Button) dialog.findViewById(R.id.bt_rate_no);
        bt_rate_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = {"info@contact.example"};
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
     * Fourth step: turns the downloaded image list into grid rows with ad slots and writes the
     * same rows to the latest table. It needs mainJsonMain already set by MyTask.
     */
    private class MyTaskNext extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {
                // A missing array or field ends parsing at that point; rows read before it stay in
                // listItemRecent and are still laid out below.
                JSONArray mainJsonArrayMain = mainJsonMain.getJSONArray("MaterialWallpaper");
                JSONObject objJson;

                for (int i = 0; i < mainJsonArrayMain.length(); i++) {
                    objJson = mainJsonArrayMain.getJSONObject(i);
                    ItemRecent objItem = new ItemRecent();
                    objItem.setCategoryName(objJson.getString("cat_name"));
                    objItem.setImageurl(objJson.getString("images"));
                    listItemRecent.add(objItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Borro todos los datos database recientes||latest
            databaseHandlerLatest.updateAllData();

            //Agrego todos los datos a la database anadir recientes||latest
            //cada 15 posiciones se reserva un hueco para anuncio
            int cantads = listItemRecent.size()/14;
            // The rebuilt rows go into a separate list because listItemRecent is still read by
            // index during the loop.
            List<ItemRecent> listItemRecentQ = new ArrayList<>(); //etiquetas recientes||latest

            int cantu = 0; //cantidad anuncio
            int canti = 0; //cantidad imagen

            // One ad slot per 14 images. For example, 30 images give 30/14 = 2 slots, so the loop
            // runs 32 times: cantu 15 and 30 become ads and the other 30 steps take images 0 to
            // 29, leaving canti at 30.
            for (int i = 0; i < listItemRecent.size()+cantads; i++) {
                cantu++;
                //hueco para anuncio
                if(cantu % 15 == 0){
                    // An ad row is stored with category -0- and an image value of a dash followed
                    // by its position, for example -15; onCreateView's reload path recognizes it
                    // by the category alone.
                    listItemRecentQ.add(null);
                    allListImage.add("0");
                    allListImageCatName.add("0");
                    //Guardo categoria -0-
                    databaseHandlerLatest.AddtoFavoriteLatest(new ItemRecent("-0-", "-" + Integer.toString(cantu)));

                }else {
                    // canti advances only on image rows, so it trails the loop index by the number
                    // of ads placed so far.
                    listItemRecentQ.add(listItemRecent.get(canti));
                    itemRecent = listItemRecent.get(canti);
                    allListImage.add(itemRecent.getImageurl());
                    allListImageCatName.add(itemRecent.getCategoryName());
                    databaseHandlerLatest.AddtoFavoriteLatest(new ItemRecent(itemRecent.getCategoryName(), itemRecent.getImageurl()));
                    canti++;
                }
            }

            // The list object is kept and only its contents are replaced, so listItemRecent now
            // holds the rows with ad slots, aligned with the two string lists.
            listItemRecent.clear();
            listItemRecent.addAll(listItemRecentQ);

            // onPostExecute ignores the result, so null is returned.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            progressbar.setVisibility(View.GONE);
            textloading.setVisibility(View.GONE);

            setAdapterToListView();

            //Marca los datos recientes como cargados
            g.setAvailible_internet(1);
            g.setData_recent(1);
        }
    }

    /**
     * Third step: downloads the chosen category's images as text and, if the text parses, starts
     * MyTaskNext.
     */
    private class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return JsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty or null response, or text that is not valid JSON, counts as a failure.
            if ((null != result) && (0 != result.length())) {

                try {
                    mainJsonMain = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calling this method again with null reaches the failure branch, and the
                    // return keeps the success path from running afterwards.
                    onPostExecute(null);
                    return;
                }

                new MyTaskNext().execute();

            } else {

                // On failure the internet flag and all four section flags are cleared so every
                // section reloads, then empty lists are bound so the grid shows nothing behind the
                // retry panel.
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);

                //Autoriza a que se vuelva a cargar todo
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);

                listItemRecent = new ArrayList<>(); //etiquetas recientes||latest
                allListImage = new ArrayList<>(); //imagenes recientes||latest
                allListImageCatName = new ArrayList<>(); //categorias recientes||latest

                setAdapterToListView();
            }
        }
    }

    /**
     * Second step: finds the category whose name, up to the first @, equals the app_id string, and
     * stores its cid in JsonConfig.CATEGORY_ID_RECENT.
     */
    private class MyTaskCategoryNext extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {
                JSONArray mainJsonArrayMain = mainJsonMain.getJSONArray("MaterialWallpaper");
                JSONObject objJson;

                for (int i = 0; i < mainJsonArrayMain.length(); i++) {
                    objJson = mainJsonArrayMain.getJSONObject(i);

                    // A name without @ is compared whole, because split then returns the full
                    // string as its only element.
                    if(objJson.getString("category_name").split("@")[0].equals(getResources().getString(R.string.app_id))){
                        JsonConfig.CATEGORY_ID_RECENT = objJson.getString("cid");
                        // Setting i to the length ends the loop at the first match, so a later
                        // duplicate name is never read.
                        i = mainJsonArrayMain.length();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            //Task
            if (JsonConfig.CATEGORY_ID_RECENT != null) {
                new MyTask().execute("http://wallpapers.example//api.php?cat_id=" + JsonConfig.CATEGORY_ID_RECENT);
            }else{
                new MyTask().execute("http://wallpapers.example//api.php?cat_id=5");
            }
        }
    }

    /**
     * First step: shows the loader, downloads the category list and, once it parses, starts
     * MyTaskCategoryNext.
     */
    private class MyTaskCategory extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before the download, so the loader appears for
            // the whole chain and is hidden only by MyTaskNext or a failure branch.
            progressbar.setVisibility(View.VISIBLE);
            textloading.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return JsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if ((null != result) && (0 != result.length())) {

                // Text that is not valid JSON fails as an empty response does.
                try {
                    mainJsonMain = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPostExecute(null);
                    return;
                }

                new MyTaskCategoryNext().execute();

            } else {

                // Same failure handling as in MyTask, so a failure at either download leaves the
                // screen in the same retry state.
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);

                //Autoriza a que se vuelva a cargar todo
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);

                listItemRecent = new ArrayList<>(); //etiquetas recientes||latest
                allListImage = new ArrayList<>(); //imagenes recientes||latest
                allListImageCatName = new ArrayList<>(); //categorias recientes||latest

                setAdapterToListView();
            }
        }
    }

}

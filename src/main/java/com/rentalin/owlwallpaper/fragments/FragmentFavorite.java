/*
 * Shows the saved favorite wallpapers in a grid read from the local database, and shows a retry
 * screen when no connection is found. onCreateView checks the shared Globalsvariables flags. On
 * the first online visit it runs MyTask, which pings a host in the background and then loads the
 * rows. Later online visits read the database directly, and offline visits only reveal the retry
 * views. Both loading paths fill listItem and its two parallel lists before calling
 * setAdapterToListView. The database is closed through DatabaseManager in onPause and
 * onDestroyView and reopened after loading, while the options menu leads to an about screen, a
 * rating dialog or a contact dialog.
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
import com.rentalin.owlwallpaper.adapters.AdapterFavorite;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.utilities.DatabaseHandler;
import com.rentalin.owlwallpaper.utilities.Pojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentFavorite extends Fragment {

    private RecyclerView recyclerView;
    View rootView;
    GridLayoutManager mLayoutManager;
    AdapterFavorite adapterFavorite;
    DatabaseHandler databaseHandler;
    List<Pojo> listItem;
    JsonUtils jsonUtils;
    /**
     * Both lists are rebuilt from listItem in the same loop, so index j in all three lists refers
     * to the same favorite: its row, its image URL and its category name.
     */
    ArrayList<String> list_image, image_cat_name;
    private ProgressBar progressbar, progressbarMore;
    TextView textView, textView1;

    private TextView textview,textview2,textview3,textloading;
    private ImageView imageview;
    private Button button,button2;
    private View view_raya;

    /**
     * Holds the flags this fragment reads and writes. availible_internet 1 selects the online
     * path, and data_favorites 0 makes onCreateView run MyTask instead of reading the database
     * directly.
     */
    Globalsvariables g;
    private Configuration config = new Configuration();
    private Locale locale;

    /**
     * Taken from the shared INSTANCE, so a close in onPause on one visit is still in effect when a
     * later onCreateView runs; every load path checks isDatabaseClosed and calls init again before
     * relying on it.
     */
    private DatabaseHandler.DatabaseManager databaseManager;

    private MainActivity mainActivity;

    /**
     * The flag holder is fetched at construction, so g is ready for onCreateView and the button
     * listeners before any view exists.
     */
    public FragmentFavorite(){
        g = Globalsvariables.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // The inflated view's context is cast to MainActivity, so the host must be that activity;
        // any other host throws ClassCastException here.
        mainActivity = ((MainActivity) rootView.getContext());

        // Without this call, the framework would not invoke onCreateOptionsMenu and
        // onOptionsItemSelected below for this fragment.
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Each fifth cell fills both columns. Positions 0 and 1 share a row, 2 and 3 share the
        // next, position 4 takes a whole row because (4 + 1) % 5 is 0, and the pattern repeats at
        // 9, 14 and so on.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position + 1) % 5 == 0 ? 2 : 1;
            }
        });

        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        progressbarMore = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        textview = (TextView) rootView.findViewById(R.id.txtconectaragain);
        textloading = (TextView) rootView.findViewById(R.id.txtloading);
        textview2 = (TextView) rootView.findViewById(R.id.txtconectaragain2);
        textview3 = (TextView) rootView.findViewById(R.id.txtconectaragain3);


        button = (Button) rootView.findViewById(R.id.btnconectaragain);
        button2 = (Button) rootView.findViewById(R.id.btnconectaragain2);
        view_raya = rootView.findViewById(R.id.view_raya);

        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        imageview =  (ImageView) rootView.findViewById(R.id.imageView1);

        // Every status and retry view starts hidden; the branches below and MyTask reveal only the
        // ones that fit the outcome.
        progressbar.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        textloading.setVisibility(View.GONE);
        textview2.setVisibility(View.GONE);
        textview3.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        view_raya.setVisibility(View.GONE);


        // Retry resets all four data flags to 0, so each section that checks its flag will load
        // again. The retry views are hidden before the task starts, because its onPreExecute shows
        // the spinner in their place.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);

                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                view_raya.setVisibility(View.GONE);

                new MyTask().execute();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateActivitySplash.class);
                startActivity(intent);
            }
        });

        databaseHandler = new DatabaseHandler(getActivity());

        databaseManager = DatabaseHandler.DatabaseManager.INSTANCE;
        // init runs before any branch below reads rows, because the shared manager may still be
        // closed from an onPause on an earlier visit.
        databaseManager.init(getActivity());

        jsonUtils = new JsonUtils(getActivity());


        recyclerView.setLayoutManager(mLayoutManager);
        // Declares that adapter changes never alter the RecyclerView's own size, which lets it
        // skip relayout of itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setPadding(0, 0, 0, 0);

        /*Comprobamos si hay conexion o no para rellenar la informacion de las clases estaticas.*/
        if (g.getAvailible_internet() == 1){//Si hay conexion nos conectamos a internet

            if(g.getData_favorites()==0){//Si nunca hemos accedido a internet para rellenar los datos (...)
                // The flag is set before the task finishes, so another onCreateView during the
                // ping takes the direct-read branch. onPostExecute sets it to 1 again on success,
                // or back to 0 when no connection is found.
                g.setData_favorites(1);//Cambiamos el estado para ver que este ya ha rellenado los datos una vez

                new MyTask().execute();
            }else{
                progressbar.setVisibility(View.VISIBLE);
                textloading.setVisibility(View.VISIBLE);

                // This branch reads the rows synchronously on the main thread, unlike MyTask,
                // which reads them in doInBackground.
                listItem = databaseHandler.getAllData();


                // An empty favorites list shows the placeholder text and image. INVISIBLE hides
                // them while keeping their space in the layout, where GONE would remove it.
                if(listItem.size()==0){
                    textView1.setVisibility(View.VISIBLE);
                    imageview.setVisibility(View.VISIBLE);
                }else{
                    textView1.setVisibility(View.INVISIBLE);
                    imageview.setVisibility(View.INVISIBLE);
                }


                list_image = new ArrayList<>();
                image_cat_name = new ArrayList<>();

                // With three stored favorites, both parallel lists end with three entries in the
                // same order as listItem.
                for (int j = 0; j < listItem.size(); j++) {
                    list_image.add(listItem.get(j).getImageurl());
                    image_cat_name.add(listItem.get(j).getCategoryName());
                }



                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                view_raya.setVisibility(View.GONE);


                setAdapterToListView();
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);

                // Reopens the shared database if a close happened since the init at the top of
                // this method, so later reads by the adapter find it open.
                if(databaseManager==null){
                    databaseManager = DatabaseHandler.DatabaseManager.INSTANCE;
                    databaseManager.init(getActivity());
                }else{
                    if(databaseManager.isDatabaseClosed()) {
                        databaseManager.init(getActivity());
                    }
                }
            }

        }else{//medios para conectarte a internet
            // Offline path: only the retry views are shown and no adapter is set, so the grid
            // stays empty until Retry or another visit loads the data.
            textview.setVisibility(View.VISIBLE);
            textview2.setVisibility(View.VISIBLE);
            textview3.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            view_raya.setVisibility(View.VISIBLE);

        }

        return rootView;
    }



    @Override
    public void onDestroyView() {
        // The guard skips closing when onPause, which runs before this callback, has already
        // closed the shared database.
        if(!databaseManager.isDatabaseClosed()) {
            databaseManager.closeDatabase();
        }
        super.onDestroyView();
    }

    /**
     * Builds a new adapter from whatever listItem, list_image and image_cat_name hold at call
     * time, so callers must fill all three first. The adapter also gets the layout manager, the
     * RecyclerView and the bottom progress bar.
     */
    public void setAdapterToListView() {

        adapterFavorite = new AdapterFavorite(getActivity(), listItem, list_image, image_cat_name,mainActivity,progressbarMore);
        adapterFavorite.setGridLayoutManager(mLayoutManager);
        adapterFavorite.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapterFavorite);

    }



    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means every return to this screen depends on the init calls in
        // onCreateView or onPostExecute to reopen the database.
        if(!databaseManager.isDatabaseClosed()){
            databaseManager.closeDatabase();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is shared by name with the recent screen; onOptionsItemSelected
        // matches its items by id.
        inflater.inflate(R.menu.menu_fragment_recent, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Whichever item matched, the result of the superclass call is returned, so this method
        // never reports an item as consumed by itself.
        if(item.getItemId() == R.id.action_about){
            Intent intent = new Intent(getActivity(), ActivityAbout.class);
            startActivity(intent);
        }else if(item.getItemId() == R.id.action_rate){
            dialogRateSiNo();
        }else if(item.getItemId() == R.id.action_contact){
            dialogContact();
        }

        return super.onOptionsItemSelected(item);
    }

    private void dialogContact(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);

        // lp starts as a copy of the dialog window's current attributes, so only width and height
        // change to WRAP_CONTENT. The copy is written back after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The three contact buttons build the same mail intent and differ only in the subject and
        // body string resources. Each subject appends the app name in parentheses, as in "Subject
        // (AppName)".
        Button bt_send_mail_des_app= (Button) dialog.findViewById(R.id.bt_send_mail_des_app);
        bt_send_mail_des_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] to = {"contact@app-developer.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_desarrollo_1)+" (" + getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_desarrollo_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();


            }
        });


        Button bt_send_mail_con_pub = (Button) dialog.findViewById(R.id.bt_send_mail_con_pub);
        bt_send_mail_con_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] to = {"contact@app-developer.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_contratar_1)+" (" + getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_contratar_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();

            }
        });

        Button bt_send_mail_gen = (Button) dialog.findViewById(R.id.bt_send_mail_gen);
        bt_send_mail_gen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] to = {"contact@app-developer.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_consulta_1)+" (" + getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_consulta_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();

            }
        });

        dialog.show();
        // The size copied into lp is applied to the window only after the dialog has been shown.
        dialog.getWindow().setAttributes(lp);

    }

    /*Dialog donde elige si quiere valorar o no nuestra app y dependiendo del idioma se muestra una imagen u otra en el menu.*/
    private void dialogRateSiNo(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_si_no);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView image_top = (ImageView) dialog.findViewById(R.id.image_top);

        g = Globalsvariables.getInstance();

        String idioma = g.getLanguage();

        // Spanish, Aragonese, Basque and Galician share one header image and Portuguese has its
        // own. Any other language code, for example "fr", falls through to the default image.
        if(idioma.equals("es") || idioma.equals("an") || idioma.equals("eu") || idioma.equals("gl")){
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate));
        }else if(idioma.equals("pt")){
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_pt));
        }else{
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_en));
        }



        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button bt_rate_si = (Button) dialog.findViewById(R.id.bt_rate_si);
        bt_rate_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The market: scheme opens a store app when one is installed. If no activity
                // handles it, ActivityNotFoundException triggers the web store page for the same
                // package name.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }

                dialog.dismiss();

            }
        });


        Button bt_rate_no = (Button) dialog.findViewById(R.id.bt_rate_no);
        // Declining to rate opens a feedback mail to the same address used by the contact dialog,
        // using the dialog_email_no strings, instead of simply closing.
        bt_rate_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] to = {"contact@app-developer.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_no_1)+" (" + getResources().getString(R.string.app_name)+")");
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
     * Runs the connectivity check and database read off the main thread. onPreExecute shows the
     * spinner, doInBackground sets the shared list fields, and onPostExecute updates the views and
     * flags on the main thread from those fields.
     */
    private class MyTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            /*Procedemos a poner visible el progress bar y los textview, para que a la hora de acceder de nuevo
            a internet el usuario comprenda porque ha tardado dicho proceso.*/
            progressbar.setVisibility(View.VISIBLE);
            textloading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... strings) {

            // Stays false when the ping throws or exits non-zero, so any failure is handled as no
            // connection.
            Boolean booHayConexion=false;

            try {
                // A connection counts as present when the ping process exits with 0.
                Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
                // waitFor blocks this background thread until the single ping finishes, so the
                // task lasts as long as the ping takes.
                int val = p.waitFor();
                p.destroy();

                booHayConexion = (val == 0);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rows are read only when the ping succeeded. Without a connection, listItem and the
            // parallel lists keep whatever an earlier load left in them.
            if(booHayConexion){
                listItem = databaseHandler.getAllData();


                list_image = new ArrayList<>();
                image_cat_name = new ArrayList<>();

                for (int j = 0; j < listItem.size(); j++) {
                    list_image.add(listItem.get(j).getImageurl());
                    image_cat_name.add(listItem.get(j).getCategoryName());
                }


            }

            return booHayConexion;
        }

        @Override
        protected void onPostExecute(Boolean booConexion) {
            super.onPostExecute(booConexion);
            // A view destroyed meanwhile has closed the database; the next one reads it again.
            if (getView() == null) {
                return;
            }

            if(booConexion){//si hay conexion
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);

                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                view_raya.setVisibility(View.GONE);

                // Same empty-state rule as the direct-read branch in onCreateView: the placeholder
                // is visible only for zero favorites.
                if(listItem.size()==0){
                    textView1.setVisibility(View.VISIBLE);
                    imageview.setVisibility(View.VISIBLE);
                }else{
                    textView1.setVisibility(View.INVISIBLE);
                    imageview.setVisibility(View.INVISIBLE);
                }


                setAdapterToListView();

                // Success marks the device online and the favorites as loaded, so the next
                // onCreateView reads the database directly without pinging.
                g.setAvailible_internet(1);
                g.setData_favorites(1);

            }else{//si no hay conexion.
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);

                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);

                // Failure marks the device offline and clears every section's loaded flag, so any
                // onCreateView that checks these flags will show its retry views until a later
                // check succeeds.
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);

            }

            // While the view stays, the database is reopened after every task, whatever the
            // result, because onPause may have closed it while the task ran.
            if(databaseManager==null){
                databaseManager = DatabaseHandler.DatabaseManager.INSTANCE;
                databaseManager.init(getActivity());
            }else{
                if(databaseManager.isDatabaseClosed()) {
                    databaseManager.init(getActivity());
                }
            }
        }
    }

}

/*
 * Shows a list of categories, built either from a JSON response fetched over the network or from a
 * local database cache, with a null entry in every tenth slot as a placeholder. onCreateView reads
 * flags on the Globalsvariables singleton to choose between showing connection-error views,
 * starting MyTask, or rebuilding the list from DatabaseHandlerCategory. MyTask downloads the JSON
 * string and parses it into mainJsonMain, then starts MyTaskNext. MyTaskNext filters entries by
 * the quotes language, orders them by Config.GRUPO_FRASES, inserts the null slots and hands each
 * slot to the database handler; its onPostExecute installs a new adapter and sets the flags so
 * later creations use the cache. The options menu opens an about screen, a rate dialog and a
 * contact dialog that send email or open the store page.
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
import com.rentalin.owlwallpaper.adapters.AdapterCategory;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.models.ItemCategory;
import com.rentalin.owlwallpaper.utilities.DatabaseHandlerCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategory extends Fragment {

    private View rootView;
    private Locale locale;
    private Configuration config = new Configuration();
    private RecyclerView recyclerView;
    private AdapterCategory mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * The list handed to each new adapter, where a null element marks a placeholder slot.
     * MyTaskNext refills this same object in place, while MyTask's error path and the retry button
     * replace it with a new one.
     */
    private List<ItemCategory> arrayItemCategory;
    /**
     * The parsed server response. MyTask.onPostExecute writes it on the main thread just before
     * starting MyTaskNext, which then reads it in the background.
     */
    JSONObject mainJsonMain;
    /**
     * The process-wide flag store, whose availability and loaded flags outlive this fragment and
     * decide which branch onCreateView takes.
     */
    Globalsvariables g=Globalsvariables.getInstance();
    private ProgressBar progressbar,progressbarMore;
    private TextView textview,textloading,textview2,textview3;
    private Button button,button2;
    private View view_raya;
    /**
     * The local copy of the built list, placeholder rows included, which onCreateView reads back
     * once data_create is 1.
     */
    public DatabaseHandlerCategory databaseHandlerCate;
    private MainActivity mainActivity;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        setHasOptionsMenu(true);
        // The inflated view's context is cast to MainActivity, so hosting this fragment in any
        // other activity throws ClassCastException here.
        mainActivity = (MainActivity) rootView.getContext();


        progressbar=(ProgressBar)rootView.findViewById(R.id.progressbar);
        textview=(TextView)rootView.findViewById(R.id.txtconectaragain);
        textloading=(TextView)rootView.findViewById(R.id.txtloading);
        textview2=(TextView)rootView.findViewById(R.id.txtconectaragain2);
        textview3=(TextView)rootView.findViewById(R.id.txtconectaragain3);
        button=(Button)rootView.findViewById(R.id.btnconectaragain);
        button2=(Button)rootView.findViewById(R.id.btnconectaragain2);
        view_raya=rootView.findViewById(R.id.view_raya);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        progressbarMore = (ProgressBar) rootView.findViewById(R.id.pBarbottom);

        // All loading and error views start hidden, and the branch below turns on only the set it
        // needs.
        progressbar.setVisibility(View.GONE);
        textloading.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        textview2.setVisibility(View.GONE);
        textview3.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        view_raya.setVisibility(View.GONE);
        arrayItemCategory=  new ArrayList<>();
        databaseHandlerCate = new DatabaseHandlerCategory(getActivity());
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                textview.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                textview3.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                view_raya.setVisibility(View.GONE);
                // On retry the adapter is set on the current, empty list, which clears the screen,
                // then the list is replaced and every data flag is reset before the fetch starts.
                setAdapterToListView();
                arrayItemCategory=  new ArrayList<>();
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                // Uses the same URL as the first load, and MyTask shows the loading views again
                // before fetching.
                new MyTask().execute("http://quotes.example//api.php");
            }
        });

        // The second error button leaves this fragment by opening CreateActivitySplash instead of
        // retrying here.
        button2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), CreateActivitySplash.class);
                startActivity(intent);
            }
        });

        // The singleton flags decide what happens on this creation. With no internet, the error
        // views are shown. If nothing is loaded yet, the data is fetched from the network.
        // Otherwise the list is rebuilt from the local database.
        // The quotes keep their own loaded flag, data_create; data_categories is the wallpaper
        // categories' (FragmentWallpaper), whose cache is another one.
        if(g.getAvailible_internet()==1){
            if(g.getData_create()==0) {
                new MyTask().execute("http://quotes.example//api.php");
            }else{
                // The loading views are shown only around the database read on the main thread and
                // are hidden again before this method returns.
                progressbar.setVisibility(View.VISIBLE);
                textloading.setVisibility(View.VISIBLE);
                arrayItemCategory=databaseHandlerCate.getAllData();
                for (int i=0; i<arrayItemCategory.size();i++){
                    // Rows named "-0-" become null again, which is the same placeholder form the
                    // network path gives the adapter; MyTaskNext writes its placeholder rows with
                    // "-0-" values.
                    if(arrayItemCategory.get(i).getCategoryName().equals("-0-")){

                        arrayItemCategory.set(i, null);
                    }
                }
                setAdapterToListView();
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
            }
        }else{
            // Clearing data_create here makes the next creation with internet download again
            // instead of reading the cache.
            g.setData_create(0);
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
     * Builds a fresh adapter over whatever list arrayItemCategory holds at the moment of the call,
     * and gives it the layout manager, the RecyclerView and the bottom progress bar. It is called
     * after a load, a failure or a retry, so the shown list follows the latest reassignment.
     */
    public void setAdapterToListView() {
            mAdapter = new AdapterCategory(getActivity(), arrayItemCategory,mainActivity,progressbarMore);
            mAdapter.setLinearLayoutManager(mLayoutManager);
            mAdapter.setRecyclerView(recyclerView);
            recyclerView.setAdapter(mAdapter);

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action ids handled in onOptionsItemSelected come from the menu_fragment_recent menu
        // inflated here.
        inflater.inflate(R.menu.menu_fragment_recent, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch falls through to the superclass, so the method returns whatever the
        // superclass returns for the item.
        if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(getActivity(), ActivityAbout.class);
            startActivity(intent);
        }else if(item.getItemId() == R.id.action_rate){
            dialogRateSiNo();
        }else if(item.getItemId() == R.id.action_contact){
            dialogContact();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a title-less contact dialog with three buttons that each send an email to the same
     * address and differ only in their subject and body string resources; the close image just
     * dismisses it.
     */
    private void dialogContact(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        // Width and height are set to wrap content on a copy of the window's attributes, which are
        // applied to the window after show() at the end of the method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView img_cancel = (ImageView) dialog.findViewById(R.id.img_close);
        img_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        Button bt_send_mail_des_app = (Button) dialog.findViewById(R.id.bt_send_mail_des_app);
        bt_send_mail_des_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = {"support@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                // The subject is the chosen string resource followed by the app name in
                // parentheses; the other buttons and the rate-no button build their subjects the
                // same way.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_desarrollo_1)+" ("+getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_desarrollo_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });

        Button bt_send_mail_con_pub = (Button) dialog.findViewById(R.id.bt_send_mail_con_pub);
        bt_send_mail_con_pub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = {"support@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_contratar_1)+" ("+getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dialog_email_contratar_2));
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                dialog.dismiss();
            }
        });

        Button bt_send_mail_gen = (Button) dialog.findViewById(R.id.bt_send_mail_gen);
        bt_send_mail_gen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = {"support@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_consulta_1)+" ("+getResources().getString(R.string.app_name)+")");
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
     * Builds the rate prompt: a header image picked by language, a yes button that opens the app's
     * store page, and a no button that sends an email instead.
     */
    private void dialogRateSiNo(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_si_no);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView image_top = (ImageView) dialog.findViewById(R.id.image_top);

        g=Globalsvariables.getInstance();
        String idioma=g.getLanguage();
        // Spanish, Aragonese, Basque and Galician share one header image and Portuguese has its
        // own; any other language code falls back to the English image.
        if(  idioma.equals("es") || idioma.equals("an") || idioma.equals("eu") || idioma.equals("gl") ) {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate));
        }else if( idioma.equals("pt") ) {
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_pt));
        }else{
            image_top.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rate_en));
        }

        ImageView img_cancel = (ImageView) dialog.findViewById(R.id.img_close);
        img_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        Button bt_rate_si = (Button) dialog.findViewById(R.id.bt_rate_si);
        bt_rate_si.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The market: scheme opens the Play Store app. If no activity handles it, the
                    // ActivityNotFoundException is caught and the same page is opened through its
                    // web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                dialog.dismiss();
            }
        });

        Button bt_rate_no = (Button) dialog.findViewById(R.id.bt_rate_no);
        bt_rate_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = {"support@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dialog_email_no_1)+" ("+getResources().getString(R.string.app_name)+")");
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
     * Its Boolean result is null and onPostExecute does not read it; the task exists to run the
     * parsing and database work off the main thread.
     */
    private class MyTaskNext extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A JSONException anywhere in this loop, such as a missing "MaterialWallpaper"
                // array or a missing "cid", ends the loop early but keeps the items already added,
                // and the steps below still run.
                JSONArray jsonArray = mainJsonMain.getJSONArray("MaterialWallpaper");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject objJson = jsonArray.getJSONObject(i);

                    // category_name packs "@"-separated fields: the name, a language code that is
                    // compared with the quotes language and stored as the category URL, a group,
                    // and a fourth value stored as subs. Fields past the fourth are ignored; for
                    // example "A@en@G@S" is kept only when the quotes language is "en".
                    String arrayvalores[]=objJson.getString("category_name").split("@");

                    g= Globalsvariables.getInstance();
                    String idioma=g.getLanguageQuotes();
                    // Only entries whose second field equals the current quotes language are kept.
                    // Entries in other languages, or with fewer than four fields, are dropped.
                    if (arrayvalores.length < 4) {
                        continue;
                    }
                    if( idioma.equals(arrayvalores[1]) ) {

                        ItemCategory objItem = new ItemCategory();
                        objItem.setCategoryName(arrayvalores[0]);
                        objItem.setCategoryUrl(arrayvalores[1]);
                        objItem.setCategoryGrupo(arrayvalores[2]);
                        objItem.setCategorySubs(arrayvalores[3]);
                        objItem.setCategoryId(objJson.getString("cid"));
                        objItem.setCategoryImage(objJson.getString("category_image"));
                        arrayItemCategory.add(objItem);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Items are regrouped in the order of Config.GRUPO_FRASES and keep their original
            // order inside each group. An item whose group is not listed is dropped here, and a
            // group listed twice would repeat its items.
            ArrayList<ItemCategory> listItemCategory=new ArrayList<ItemCategory>();

            String[]grupo_frases= Config.GRUPO_FRASES;
          for(int x=0; x<grupo_frases.length; x++){
                    for(int i=0; i<arrayItemCategory.size(); i++){
                        if(grupo_frases[x].equals(arrayItemCategory.get(i).getCategoryGrupo())){
                            listItemCategory.add(arrayItemCategory.get(i));
                        }
                    }
            }

            databaseHandlerCate.updateAllData();

            int cantu=0;
            int canti=0;
            // Adds one placeholder for every nine real items. With n = 9m + r (r from 0 to 8), the
            // loop runs 10m + r times and hits m multiples of ten, so each item is placed exactly
            // once and canti never passes the end. For 20 items, cantads is 2 and the loop runs 22
            // times: slots 10 and 20 are null, and the items fill slots 1–9, 11–19 and 21–22.
            // Eight items or fewer get no placeholder.
            int cantads=listItemCategory.size()/9;
            List<ItemCategory> listItemCategoryQ=new ArrayList<>();

            // every tenth slot is a placeholder (null) for an ad
            for(int i=0; i<(listItemCategory.size()+cantads); i++){

                cantu++;
                if(cantu%10 == 0) {

                    listItemCategoryQ.add(null);
                    // The placeholder row is built from "-0-" values, with "-" plus the slot
                    // number as its first argument, for example "-10" for slot 10.
                    databaseHandlerCate.AddtoFavoriteCate(new ItemCategory("-"+Integer.toString(cantu),"-0-","-0-","-0-","-0-","-0-"));
                } else {
                    listItemCategoryQ.add(listItemCategory.get(canti));
                    databaseHandlerCate.AddtoFavoriteCate(listItemCategory.get(canti));
                    canti++;
                }
            }
          // The field keeps the same list object, which now holds the slotted list in place of the
          // filtered items.
          arrayItemCategory.clear();
          arrayItemCategory.addAll(listItemCategoryQ);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean entries) {
            super.onPostExecute(entries);
            progressbar.setVisibility(View.GONE);
            textloading.setVisibility(View.GONE);
            setAdapterToListView();
            // Setting data_create to 1 makes the next onCreateView rebuild from the database
            // instead of downloading again.
            g.setAvailible_internet(1);
            g.setData_create(1);
        }
    }

    private class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            textloading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; onPostExecute treats a null or empty result as a failed
            // connection.
            return JsonUtils.getJSONString(params[0]);
        }
        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json == null || json.length()==0){
                progressbar.setVisibility(View.GONE);
                textloading.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                textview3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
                view_raya.setVisibility(View.VISIBLE);

                // A failed download marks the connection as unavailable and clears the loaded
                // flags, then attaches an empty list so the previous rows disappear from the
                // screen.
                g.setAvailible_internet(0);
                g.setData_categories(0);
                g.setData_recent(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                arrayItemCategory=  new ArrayList<>();
                setAdapterToListView();
                return;
            }else{

                try {
                    mainJsonMain = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON reuses the null-response branch by calling this method again
                    // with null, which shows the error views and returns before any task is
                    // started.
                    onPostExecute(null);
                    return;
                }

                // The filtering and slotting run in a second background task, which reads the
                // mainJsonMain set just above.
                new MyTaskNext().execute();
            }
        }
    }
}

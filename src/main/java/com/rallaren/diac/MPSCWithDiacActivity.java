/*
 * Shows a list of videos fetched from the server and opens the tapped one in MusicPlayerActivity.
 * onCreate sets up a secure window, the toolbar and an empty RecyclerView, then starts the
 * getMPSCWithDiac task. The task fetches a JSON reply over HTTP on a background thread. Back on
 * the UI thread it turns each entry of the reply's data array into a string map and hands the list
 * to a VideolistAdapter. The empty layout is shown whenever that list ends up with no items, and
 * onDestroy cancels the task and dismisses its progress dialog.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.adapter.VideolistAdapter;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MPSCWithDiacActivity  extends AppCompatActivity {

    PreferenceHelper preferenceHelper;
    LinearLayout layEmpty;
    private RecyclerView myRecyclerview;
    /**
     * Built fresh in onPostExecute on each run; holds one map per video with the keys id, title,
     * short_desc, video_lang, thumb_url and video_url.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    /**
     * Kept in a field so onDestroy can cancel the running request and dismiss the dialog it shows.
     */
    getMPSCWithDiac loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);

        // FLAG_SECURE blocks screenshots and display on non-secure screens; the version check
        // guards the call on platforms older than API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow finishes the activity through the navigation listener set below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceHelper = new PreferenceHelper(this);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("MPSC with DIAC");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);

        // Hidden until the fetch completes, so the empty message does not appear before results
        // arrive.
        layEmpty.setVisibility(View.GONE);

        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A new task is created for each onCreate, since an AsyncTask instance can be executed
        // only once.
        loading = new getMPSCWithDiac();
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background request, and dismissing the dialog keeps it from
        // outliving the activity window it belongs to.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }


    class getMPSCWithDiac extends AsyncTask<String, String, String> {

        /**
         * Starts as an unshown dialog, so onPostExecute and onDestroy have an object to dismiss
         * even when onPreExecute returned early without showing one.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCWithDiacActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no network a toast is shown and the dialog is not shown; the return only leaves
            // onPreExecute, so doInBackground still runs.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog = ProgressDialog.show(MPSCWithDiacActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request or reading the body throws, and onPostExecute then
            // receives null.
            String data = null;
            try {

                // The token query parameter comes from ConstantVariable.getAccess; the body is
                // read whole as a string whatever the HTTP status is.
                HttpResponse response = new DefaultHttpClient()
                        .execute(new HttpGet("https://lectures.example/diac/api_v1/get_mpsc_with_diac.php?token=" + ConstantVariable.getAccess(MPSCWithDiacActivity.this)));
                HttpEntity httpEntity = response.getEntity();

                data = EntityUtils.toString(httpEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            getDatalist = new ArrayList<HashMap<String, String>>();
            try {

                // Any parse failure, including a missing or malformed reply, is caught below and
                // leaves the list empty, so the empty layout shows.
                JSONObject object = new JSONObject(result);
                try {
                    // status is read as a string: parseBoolean is true only for "true" in any
                    // letter case, so a value like "1" counts as failure and the server's message
                    // is toasted.
                    if (Boolean.parseBoolean(object.getString("status"))) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // A missing key in any entry throws, which stops the loop and keeps
                            // only the entries added before it.
                            JSONObject object1 = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", object1.getString("id"));
                            map.put("title", object1.getString("title"));
                            map.put("short_desc", object1.getString("short_desc"));
                            map.put("video_lang", object1.getString("video_lang"));
                            map.put("thumb_url", object1.getString("thumb_url"));
                            map.put("video_url", object1.getString("video_url"));
                            getDatalist.add(map);
                        }
                    } else {
                        Toast.makeText(MPSCWithDiacActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    System.out.print(ex.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is set even for an empty list, replacing any earlier adapter.
            final VideolistAdapter adapter = new VideolistAdapter(MPSCWithDiacActivity.this, getDatalist);
            myRecyclerview.setAdapter(adapter);

            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Dismisses either the shown dialog or the unshown default one.
            progressDialog.dismiss();
            adapter.setOnItemListener(new VideolistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    // Passes the entry's video_url, and its title as video_name, which are the two
                    // extras MusicPlayerActivity reads in onCreate.
                    Intent i = new Intent(MPSCWithDiacActivity.this, MusicPlayerActivity.class);
                    i.putExtra("video_url", item.get("video_url"));
                    i.putExtra("video_name", item.get("title"));
                    startActivity(i);
                }
            });
        }
    }

    /**
     * True when an active network is connected or connecting; with no active network the info is
     * null and the result is false.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

    }
}

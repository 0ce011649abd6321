/*
 * Fetches a list of MPSC update videos and opens the chosen one in a player screen. onCreate sets
 * up the secure window and the toolbar, then starts getMPSCDiacUpdates, which sends a GET whose
 * only input is the access token. onPostExecute parses the reply into maps of id, title, short
 * description, language, thumbnail URL and video URL. It shows them through a VideolistAdapter and
 * switches to the empty layout when nothing was parsed. Tapping a row hands its video URL and
 * title to MusicPlayerActivity, and onDestroy cancels the task and closes its dialog.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MPSCDiacUpdatesActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * One map per video, keyed id, title, short_desc, video_lang, thumb_url and video_url;
     * onPostExecute builds a fresh list on every load.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Kept in a field so onDestroy can reach the running task and its dialog.
     */
    getMPSCDiacUpdates loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings; the flag
            // exists only from API 11, hence the version check.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        //Setting up the toolbar for this activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);
        TextView aptitle = (TextView) findViewById(R.id.appTitle);
        aptitle.setText("MPSC UPDATES");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(MPSCDiacUpdatesActivity.this, LinearLayoutManager.VERTICAL, false));
        loading = new getMPSCDiacUpdates();
        // Starts the request; the list is filled only in onPostExecute.
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread and keeps onPostExecute from running
        // afterwards; dismissing here closes the dialog before the window goes away.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Counts a network that is still connecting as available; with no active network,
     * getActiveNetworkInfo returns null and this returns false.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Loads the MPSC update videos
     **/
    class getMPSCDiacUpdates extends AsyncTask<String, String, String> {
        /**
         * Created but not shown, so onDestroy and onPostExecute can dismiss it even when the
         * offline branch never replaces it.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCDiacUpdatesActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast appears; the request still runs, and a failed request
            // returns null, which ends in the empty layout.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(MPSCDiacUpdatesActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            String result = null;
            HttpResponse res = null;
            HttpEntity entity = null;
            HttpGet get = null;
            try {
               // The token travels in the query string rather than in a form body, and no other
               // parameter is sent.
               get = new HttpGet("https://api.example/diac/api_v1/get_mpsc_diac_updates.php?token=" + ConstantVariable.getAccess(MPSCDiacUpdatesActivity.this));
                // Any network or I/O error goes to the catch and leaves result null.
                res = client.execute(get);
                entity = res.getEntity();
                // Decodes the body with the charset the response declares, or the library default
                // if it declares none.
                result = EntityUtils.toString(entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            getDatalist = new ArrayList<>();
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            try {
                // A null or non-JSON result throws here, and the outer catch skips to showing an
                // empty list.
                jsonObject = new JSONObject(result);
                try {
                    // parseBoolean is true only for the text "true" in any letter case; any other
                    // status shows the server's message.
                    if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                        jsonArray = jsonObject.getJSONArray("data");
                        // All six keys are required: if the second video lacks thumb_url, the
                        // inner catch ends the loop with only the first row kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> temp = new HashMap<String, String>();
                            temp.put("id", object.getString("id"));
                            temp.put("title", object.getString("title"));
                            temp.put("short_desc", object.getString("short_desc"));
                            temp.put("video_lang", object.getString("video_lang"));
                            temp.put("thumb_url", object.getString("thumb_url"));
                            temp.put("video_url", object.getString("video_url"));
                            getDatalist.add(temp);
                        }
                    } else {
                        Toast.makeText(MPSCDiacUpdatesActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after every outcome, because both catches fall through, so a failed load
            // still replaces the list with an empty one.
            final VideolistAdapter adapter = new VideolistAdapter(MPSCDiacUpdatesActivity.this, getDatalist);
            myRecyclerview.setAdapter(adapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Closes either the shown dialog or the unshown placeholder.
            progressDialog.dismiss();
            adapter.setOnItemListener(new VideolistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    Intent playmusic = new Intent(MPSCDiacUpdatesActivity.this, MusicPlayerActivity.class);
                    // The player receives only the video URL and the title, under the extra names
                    // video_url and video_name.
                    playmusic.putExtra("video_url", item.get("video_url"));
                    playmusic.putExtra("video_name", item.get("title"));
                    startActivity(playmusic);
                }
            });
        }
    }
}

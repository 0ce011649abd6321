/*
 * Fetches a list of guidance videos from a remote API, shows them in a vertical RecyclerView, and
 * opens a tapped video in ActivityYoutube. onCreate sets up the toolbar, the empty-state view and
 * the list, then starts the getMPSCGuidance task. That task checks connectivity and shows a
 * progress dialog on the UI thread. It then sends a GET request carrying the access token on a
 * background thread, and parses the JSON back on the UI thread into maps that feed
 * MPSCGuidanceAdapter. onDestroy cancels the task and closes its dialog, relying on lGuidance
 * having been assigned in onCreate.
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

import com.rallaren.adapter.MPSCGuidanceAdapter;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MPSCGuidanceActivity extends AppCompatActivity {

    private RecyclerView myRecyclerview;
    PreferenceHelper preferenceHelper;
    LinearLayout layEmpty;
    /**
     * The running fetch task, kept so onDestroy can cancel it and dismiss its dialog.
     */
    getMPSCGuidance lGuidance;

    /**
     * One map per video row, keyed by the JSON field names; replaced with a fresh list each time a
     * response is parsed.
     */
    private ArrayList<HashMap<String, String>> getDatalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);
        // Block screenshots and screen recording
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("MPSC Guidance");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Hidden until the parsed list turns out to be empty.
        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Started last so the RecyclerView and empty view already exist when onPostExecute uses
        // them.
        lGuidance = new getMPSCGuidance();
        lGuidance.execute();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog that
        // onPostExecute would have closed is dismissed here directly.
        lGuidance.cancel(true);
        lGuidance.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network getActiveNetworkInfo returns null and the result is false.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    class getMPSCGuidance extends AsyncTask<String, String, String> {
        /**
         * Created up front so dismiss() in onPostExecute and onDestroy always has an object, even
         * when onPreExecute returns early without showing a dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCGuidanceActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Returning here does not cancel the task, so doInBackground still runs after the
            // offline toast.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaces the placeholder with a visible, indeterminate dialog that this task later
            // dismisses.
            progressDialog = ProgressDialog.show(MPSCGuidanceActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String networkResult = null;
            try {
                // The access token travels as the token query parameter of a GET request.
                String mURL = "https://edu-api.example/diac/api_v1/get_mpsc_guidance.php?token=" + ConstantVariable.getAccess(MPSCGuidanceActivity.this);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(mURL);
                // Any exception here leaves networkResult null, which onPostExecute handles like
                // an unreadable response.
                networkResult = EntityUtils.toString(httpClient.execute(getRequest).getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return networkResult;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or non-JSON response throws in the JSONObject constructor. The outer catch
            // absorbs it, and the still-empty list then brings up the empty view.
            getDatalist = new ArrayList<>();
            String status = "", msg = "";
            JSONArray jsonArray;
            try {
                JSONObject jsonObject = new JSONObject(s);
                try {
                    status = jsonObject.getString("status");
                    // parseBoolean is true only for "true" in any letter case, so a status of "1"
                    // or "yes" takes the message branch.
                    if (Boolean.parseBoolean(status)) {
                        jsonArray = jsonObject.getJSONArray("data");
                        HashMap<String, String> map;
                        // If a row lacks one of the six keys, getString throws and the loop stops.
                        // The rows added before it are still shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObject = jsonArray.getJSONObject(i);
                            map = new HashMap<>();
                            map.put("id", subObject.getString("id"));
                            map.put("video_name", subObject.getString("video_name"));
                            map.put("description", subObject.getString("description"));
                            map.put("video_id", subObject.getString("video_id"));
                            map.put("video_url", subObject.getString("video_url"));
                            map.put("thumbnail", subObject.getString("thumbnail"));
                            getDatalist.add(map);
                        }

                    } else {
                        msg = jsonObject.getString("message");
                        Toast.makeText(MPSCGuidanceActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception je) {
                je.printStackTrace();
            }

            // The adapter is built even when parsing failed, so the screen always ends in either a
            // list or the empty state.
            MPSCGuidanceAdapter mAdapter = new MPSCGuidanceAdapter(MPSCGuidanceActivity.this, getDatalist);
            myRecyclerview.setAdapter(mAdapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Closes the dialog shown in onPreExecute, or the unshown placeholder when the device
            // was offline.
            progressDialog.dismiss();
            mAdapter.setOnItemListener(new MPSCGuidanceAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> map, int subPosition) {
                    // Only video_id and video_name are handed to the player screen; the other
                    // fields stay in the adapter's maps.
                    Intent intent = new Intent(MPSCGuidanceActivity.this, ActivityYoutube.class);
                    intent.putExtra("video_id", map.get("video_id"));
                    intent.putExtra("video_name", map.get("video_name"));
                    startActivity(intent);
                }
            });
        }
    }
}

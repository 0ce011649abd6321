/*
 * Fetches the demo lecture list from a web endpoint and shows it as a vertical list, opening a
 * player screen when an item is tapped. onCreate sets up the toolbar and list, then starts the
 * getDemoLecture task, whose onPreExecute, doInBackground and onPostExecute run in that order: a
 * connectivity check and progress dialog, an HTTP GET that returns the raw body, then JSON parsing
 * into maps that feed VideolistAdapter. The task and its dialog are kept in the loading field so
 * onDestroy can cancel and close them. An empty placeholder layout is shown whenever parsing
 * yields no items.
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

public class DemoLectureActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * Filled only in onPostExecute; each map holds the six string keys id, title, short_desc,
     * video_lang, thumb_url and video_url copied from one JSON item.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Kept so onDestroy can cancel the running request and close its dialog.
     */
    getDemoLecture loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_recycler_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays; the
            // version check limits it to API 11 and above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        //Initializing Toolbar and setting it as the actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceHelper = new PreferenceHelper(DemoLectureActivity.this);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);

        appTitle.setText("Demo Lectures");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        // Hidden until onPostExecute knows whether the list is empty.
        layEmpty.setVisibility(View.GONE);

        //Initializing the lecture list
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myRecyclerview.setLayoutManager(linearLayoutManager);

        loading = new getDemoLecture();
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        // After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so the dialog
        // would not be closed by the task and is dismissed here.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    //getDemoLecture Api Call here
    class getDemoLecture extends AsyncTask<String, String, String> {

        /**
         * Starts as an unshown dialog so dismiss calls stay valid when onPreExecute returns early
         * offline; when online it is replaced by the shown dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(DemoLectureActivity.this, R.style.mAlertDialog);

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            //Show a message instead of the progress dialog when offline
            if (!isConnection()) {

                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();

                return;
            }

            // Empty title, and the true argument makes the dialog indeterminate.
            progressDialog = ProgressDialog.show(DemoLectureActivity.this, "", "Please Wait...", true);

        }

        @Override

        protected String doInBackground(String... strings) {

            // Stays null if the request throws, which onPostExecute then meets as a JSON parse
            // failure.
            String result = null;

            try {

                //getDemoLecture Api End Point URL
                String url = "https://lectures.example/diac/api_v1/get_demo_lecture.php?token=" + ConstantVariable.getAccess(DemoLectureActivity.this);

                HttpClient httpclient = new DefaultHttpClient();
                // Runs synchronously on the background thread; the body is read whole into a
                // string whatever the HTTP status code.
                HttpResponse response = httpclient.execute(new HttpGet(url));
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);

            } catch (Exception e) {

                e.printStackTrace();

            }

            return result;
        }

        @Override

        protected void onPostExecute(String s) {

            // A fresh list each run, so a failed parse still leaves an empty list for the adapter.
            getDatalist = new ArrayList<HashMap<String, String>>();

            try {

                // A null or non-JSON body throws here and is caught by the outer handler, leaving
                // the list empty.
                JSONObject jsonObject = new JSONObject(s);

                try {

                    // status is read as a string and parsed, so only a case-insensitive "true"
                    // counts as success; any other value takes the message branch.
                    boolean status = Boolean.parseBoolean(jsonObject.getString("status"));

                    if (status) {

                        //getDemoLecture Data fill Here

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // A missing key in any item throws into the inner catch, keeping items
                        // added before it and dropping the rest.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //Creating a json object of the current index
                            JSONObject obj = jsonArray.getJSONObject(i);

                            //creating a hashmap to put the data in it
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id", obj.getString("id"));
                            map.put("title", obj.getString("title"));
                            map.put("short_desc", obj.getString("short_desc"));
                            map.put("video_lang", obj.getString("video_lang"));
                            map.put("thumb_url", obj.getString("thumb_url"));
                            map.put("video_url", obj.getString("video_url"));

                            //adding the hashmap to the list
                            getDatalist.add(map);


                        }

                    } else {

                        // A missing message field also throws into the inner catch, so no toast
                        // appears.
                        String message = jsonObject.getString("message");
                        Toast.makeText(DemoLectureActivity.this, message, Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {

                    System.out.print(e.getMessage());

                }

            } catch (Exception e) {

                e.printStackTrace();

            }
            // Placed after both handlers so the adapter and empty state are always set, even after
            // errors.
            VideolistAdapter adapter = new VideolistAdapter(DemoLectureActivity.this, getDatalist);

            myRecyclerview.setAdapter(adapter);

            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);

            } else {
                layEmpty.setVisibility(View.GONE);

            }

            //Close Progress Dialog here
            progressDialog.dismiss();

            // Taps pass the item's video_url and title to MusicPlayerActivity under the video_url
            // and video_name extras.
            adapter.setOnItemListener(new VideolistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {

                    Intent intent = new Intent(DemoLectureActivity.this, MusicPlayerActivity.class);
                    intent.putExtra("video_url", item.get("video_url"));
                    intent.putExtra("video_name", item.get("title"));
                    startActivity(intent);

                }
            });

        }

    }

    //internet connectivity Check here
    protected boolean isConnection() {

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as available; no active network gives false.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

}

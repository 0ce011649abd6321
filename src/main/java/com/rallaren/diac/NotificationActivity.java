/*
 * Lists the user's notifications and opens a section screen when one is tapped. onCreate starts a
 * single gettingNotification task that posts the stored user id. The reply is parsed on the UI
 * thread into maps of id, title, message, image_url, mpsc_type and timestamp. It then either shows
 * the empty view or installs an adapter whose click handler maps mpsc_type 1 to 4 to one activity
 * each. onDestroy cancels the task and dismisses its progress dialog.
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

import com.rallaren.adapter.NotificationAdapter;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView myRecyclerview;
    LinearLayout layEmpty;
    /**
     * Rebuilt from scratch by each reply. It holds only the entries parsed before any error.
     */
    private ArrayList<HashMap<String, String>> getData;
    PreferenceHelper preferenceHelper;
    /**
     * Assigned in onCreate before onDestroy can run, so onDestroy uses it without a null check.
     */
    gettingNotification loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);
        // FLAG_SECURE keeps the notification list out of screenshots and off non-secure displays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        preferenceHelper = new PreferenceHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Notification");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);

          myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        loading = new gettingNotification();
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) stops onPostExecute from running after the activity is gone. Dismissing the
        // dialog detaches it from the closing window.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }
    /**
     * Returns false when there is no active network. It only chooses between a toast and the
     * progress dialog, and the request is sent regardless.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    class gettingNotification extends AsyncTask<String, String, String> {

        /**
         * Unshown placeholder that keeps progressDialog non-null. onPreExecute swaps in a shown
         * dialog when the device is online.
         */
        ProgressDialog progressDialog = new ProgressDialog(NotificationActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(NotificationActivity.this, "", "Please Wait...",
                        true);
            }
        }

        /**
         * Only user_id is sent. Network or encoding errors are printed and leave the result
         * null.
         */
        @Override
        protected String doInBackground(String... text) {
            String result = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("user_id", preferenceHelper.getUserid()));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/diac/api_v1/get_notification.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            getData = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(result);
                try {
                    // Only "true" in any letter case counts as success. Any other status shows the
                    // reply's message in a toast.
                    boolean status = Boolean.parseBoolean(json.getString("status"));
                    if (status) {

                        JSONArray data = json.getJSONArray("data");
                        // A missing key in any item throws out of the loop. Earlier items stay in
                        // getData, and that item and the later ones are lost.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject contact = data.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id" , contact.getString("id"));
                            map.put("title" , contact.getString("title"));
                            map.put("message" , contact.getString("message"));
                            map.put("image_url" , contact.getString("image_url"));
                            map.put("mpsc_type" , contact.getString("mpsc_type"));
                            map.put("timestamp" , contact.getString("timestamp"));
                            getData.add(map);

                        }
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(NotificationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the list is empty, no adapter is set and the RecyclerView keeps whatever it
            // already shows, which is nothing on first load.
            if (getData.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
                final NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationActivity.this, getData, new NotificationAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(HashMap<String, String> item) {

                        // Stays 0 when mpsc_type is missing or not numeric, and 0 matches no
                        // branch, so the tap does nothing. For example, "3" opens
                        // MPSCGuidanceActivity, while "abc" or null leaves 0. A number outside 1
                        // to 4 is also ignored.
                        int mpscTypeInt = 0;
                        try{
                            mpscTypeInt= Integer.parseInt(item.get("mpsc_type"));
                        }catch (Exception e){
                            System.out.print(e.getMessage());
                        }
                        if(mpscTypeInt == 1){
                            Intent goToNext = new Intent(NotificationActivity.this, DemoLectureActivity.class);
                            startActivity(goToNext);
                        }else if(mpscTypeInt == 2){
                            Intent goToNext = new Intent(NotificationActivity.this, MPSCWithDiacActivity.class);
                            startActivity(goToNext);

                        }else if(mpscTypeInt == 3){
                            Intent goToNext = new Intent(NotificationActivity.this, MPSCGuidanceActivity.class);
                            startActivity(goToNext);

                        }else if(mpscTypeInt == 4){
                            Intent goToNext = new Intent(NotificationActivity.this, MPSCUpdatesActivity.class);
                            startActivity(goToNext);

                        }
                    }
                });
                myRecyclerview.setAdapter(notificationAdapter);
            }

            // Runs for every reply, including failures, since all parsing errors are caught above.
            progressDialog.dismiss();
        }
    }

}

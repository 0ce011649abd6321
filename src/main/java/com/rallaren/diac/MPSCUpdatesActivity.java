/*
 * Fetches a list of exam update notices, each with a description, a thumbnail URL and a PDF URL,
 * and opens the PDF of the one the user taps. Unlike the other list screens, it shows no built-in
 * rows. The RecyclerView gets its adapter only when the getMPSCUpdates task finishes. The running
 * task is kept in loading so onDestroy can cancel it and close its wait dialog.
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

import com.rallaren.adapter.MPSCUpdateAdapter;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MPSCUpdatesActivity extends AppCompatActivity {
    private ArrayList<HashMap<String, String>> getDatalist;
    private RecyclerView myRecyclerview;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Created in onCreate. onDestroy uses it to cancel the request and dismiss its dialog.
     */
    getMPSCUpdates loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_recycler_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        final Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceHelper = new PreferenceHelper(this);
        TextView toolbarTitle = (TextView)findViewById(R.id.appTitle);
        toolbarTitle.setText("MPSC Updates");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        layEmpty = (LinearLayout)findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        // No adapter is set here. Until the task finishes, the list is blank and layEmpty stays
        // hidden, even if the reply later turns out to be empty.
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        loading = new getMPSCUpdates();
        loading.execute();

    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the request. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the list is not built for a destroyed activity.
        loading.cancel(true);
        // Safe even when offline, because the field starts as a dialog that was never shown.
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and is connected or connecting. A null
        // NetworkInfo gives false.
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    class getMPSCUpdates extends AsyncTask<String, String, String> {
        /**
         * Starts as a dialog that is never shown, so both dismiss() calls have an object even if
         * onPreExecute shows none.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCUpdatesActivity.this,R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast appears. The request still runs and fails, which leaves
            // an empty list.
            if (isConnection() == false) {
                Toast.makeText(getApplicationContext(),getString(R.string.dialog_no_inter_message),Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(MPSCUpdatesActivity.this, "", "Please Wait...", true);
            }
        }

        protected String doInBackground(String... args) {
            String xml = null;
            try {
                String urlStr = "https://learning-portal.example/diac/api_v1/get_mpsc_updates.php?token="+ ConstantVariable.getAccess(MPSCUpdatesActivity.this);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet get = new HttpGet(urlStr);
                HttpResponse resp = httpClient.execute(get);
                // No charset is given here, so HttpClient uses the charset the response declares.
                // If it declares none, HttpClient falls back to ISO-8859-1.
                xml = EntityUtils.toString(resp.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return xml;
        }

        @Override
        protected void onPostExecute(String string) {
            getDatalist = new ArrayList<HashMap<String, String>>();
            try {
                // A null or non-JSON body throws into the outer catch and leaves the list empty,
                // so layEmpty shows.
                JSONObject jObj = new JSONObject(string);
                try {
                    // Only the text "true", in any letter case, counts as success. Any other
                    // status shows the server's "message".
                    if (Boolean.parseBoolean(jObj.getString("status"))) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // Each item needs all five keys. The first item missing one stops the loop
                        // in the inner catch, and earlier rows stay. thumb_url and pdf_url are
                        // kept for the click handler.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);

                            HashMap<String, String> hMap = new HashMap<String, String>();
                            hMap.put("id", json.getString("id"));
                            hMap.put("title", json.getString("title"));
                            hMap.put("description", json.getString("description"));
                            hMap.put("thumb_url", json.getString("thumb_url"));
                            hMap.put("pdf_url", json.getString("pdf_url"));

                            getDatalist.add(hMap);
                        }
                    } else {
                        Toast.makeText(MPSCUpdatesActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MPSCUpdateAdapter adapter = new MPSCUpdateAdapter(MPSCUpdatesActivity.this, getDatalist);
            myRecyclerview.setAdapter(adapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Runs whether or not parsing succeeded, so the wait dialog always closes.
            progressDialog.dismiss();


            adapter.setOnItemListener(new MPSCUpdateAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    // The PDF reader gets the URL under "pdfUrl" and the title under "title", not
                    // "pageTitle" as on the other screens, along with "thumb_url".
                    String pdfUrl=item.get("pdf_url");
                    Intent i= new Intent(MPSCUpdatesActivity.this,PDFReaderFromPathActivity.class);
                    i.putExtra("pdfUrl",pdfUrl);
                    i.putExtra("title",item.get("title"));
                    i.putExtra("thumb_url",item.get("thumb_url"));
                    startActivity(i);

                }
            });
        }
    }
}

/*
 * Lists PDF entries returned for the parentid stored in PreferenceHelper and opens a tapped entry
 * in PDFReaderFromPathActivity. onCreate sets up the toolbar, uses the pageTitle extra as the
 * title when present, and starts a getMPSCOther task that is held only in a local variable. The
 * task shows a progress dialog and posts parentid and token in the background. Back on the UI
 * thread it parses the JSON into maps for MPSCChildAdapter and shows the empty view when no rows
 * result.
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
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.adapter.MPSCChildAdapter;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MPSCOtherActivity extends AppCompatActivity {

    private RecyclerView myRecyclerview;
    /**
     * Supplies the parentid posted with the request.
     */
    PreferenceHelper preferenceHelper;
    LinearLayout layEmpty;

    /**
     * Rows parsed from the response, one map per entry, recreated on every parse.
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
        // Fallback title, kept when no usable pageTitle extra arrives.
        appTitle.setText("Exams");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            // Without extras, bundle is null and this line throws; the catch leaves the fallback
            // title. A present pageTitle is rendered from HTML markup.
            Bundle bundle = getIntent().getExtras();
            String name = bundle.getString("pageTitle");
            appTitle.setText(Html.fromHtml(name));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        // Hidden until onPostExecute finds the parsed list empty.
        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The activity keeps no other reference to this task.
        getMPSCOther loading = new getMPSCOther();
        loading.execute();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    class getMPSCOther extends AsyncTask<String, String, String> {
        /**
         * Placeholder that keeps dismiss() in onPostExecute valid even when onPreExecute shows no
         * dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCOtherActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Returning early skips only the dialog; doInBackground still runs.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog = ProgressDialog.show(MPSCOtherActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String networkResult = null;
            // Unlike the child-level request, only parentid and the access token are posted,
            // URL-encoded in the body.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(MPSCOtherActivity.this)));
            try {
                String mURL = "https://edu-api.example/diac/api_v1/get_mpsc_other.php";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(mURL);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // UTF-8 is the fallback charset, used when the response declares none.
                networkResult = EntityUtils.toString(httpClient.execute(post).getEntity(), "UTF-8");
            } catch (Exception e) {
                // The catch leaves networkResult null, so onPostExecute receives null.
                e.getStackTrace();
            }
            return networkResult;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or non-JSON response makes the JSONObject constructor throw into the outer
            // catch, which leaves this list empty.
            getDatalist = new ArrayList<>();
            String status = "", msg = "";
            JSONArray jsonArray;
            try {
                JSONObject jsonObject = new JSONObject(s);
                try {
                    status = jsonObject.getString("status");
                    // parseBoolean accepts only "true", ignoring letter case, so any other status
                    // value shows the server message instead.
                    if (Boolean.parseBoolean(status)) {
                        jsonArray = jsonObject.getJSONArray("data");
                        HashMap<String, String> map;
                        // A row missing id, title or pdf_url throws and stops the loop, but the
                        // rows already added are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObject = jsonArray.getJSONObject(i);
                            map = new HashMap<>();
                            map.put("id", subObject.getString("id"));
                            map.put("title", subObject.getString("title"));
                            map.put("pdf_url", subObject.getString("pdf_url"));
                            getDatalist.add(map);
                        }

                    } else {
                        msg = jsonObject.getString("message");
                        Toast.makeText(MPSCOtherActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception je) {
                je.getStackTrace();
            }

            // The adapter is attached even after a failed parse, so the list and the empty view
            // always agree.
            MPSCChildAdapter mAdapter = new MPSCChildAdapter(MPSCOtherActivity.this, getDatalist);
            myRecyclerview.setAdapter(mAdapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Dismisses the dialog from onPreExecute, or the unshown placeholder when offline.
            progressDialog.dismiss();
            mAdapter.setOnItemListener(new MPSCChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> map, int subPosition) {
                    // The reader screen receives the row's PDF URL and title.
                    String pdf_url = map.get("pdf_url");
                    Intent mIntent = new Intent(MPSCOtherActivity.this, PDFReaderFromPathActivity.class);
                    mIntent.putExtra("pdfUrl", pdf_url);
                    mIntent.putExtra("title", map.get("title"));
                    mIntent.putExtra("thumb_url", "");
                    startActivity(mIntent);
                }
            });
        }
    }
}

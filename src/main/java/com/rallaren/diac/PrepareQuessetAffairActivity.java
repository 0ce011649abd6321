/*
 * Loads the items for the parent, child and row ids stored in PreferenceHelper and opens each one
 * either as a PDF or as a timed test. gettingItems posts those three ids with the access token.
 * onPostExecute copies every field of every returned object into a string map, so items carry
 * whatever fields the server sends. A tap calls openItem, which chooses the PDF reader when the
 * item has a non-empty pdf_url and the chapter test otherwise. The ids are read from preferences
 * rather than from the intent, so they must be stored before this screen starts.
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
import java.util.Iterator;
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

/**
 * The items of the selected row ("How to Prepare", "Practice Test Paper", "Current Affairs"): a
 * question set opens the chapter test, an item with a pdf_url opens the PDF reader.
 */
public class PrepareQuessetAffairActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * Each map holds every field of one server object as a string, plus a title fallback.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        // "Exams" remains the title when the intent has no extras, because the exception thrown by
        // the next call is caught.
        appTitle.setText("Exams");
        try {
            appTitle.setText(Html.fromHtml(getIntent().getExtras().getString("pageTitle")));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        new gettingItems().execute();
    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Chooses the destination from the item's fields: a non-empty pdf_url opens
     * PDFReaderFromPathActivity with the URL, title and thumbnail, and anything else starts
     * MPSCChapterTestActivity.
     */
    void openItem(HashMap<String, String> item) {
        String pdf_url = item.get("pdf_url");
        // For example, a missing key or "" for pdf_url both fall through to the test branch.
        if (pdf_url != null && pdf_url.length() > 0) {
            Intent i = new Intent(this, PDFReaderFromPathActivity.class);
            i.putExtra("pdfUrl", pdf_url);
            i.putExtra("title", item.get("title"));
            // A missing thumb_url is sent as "" so that the reader, and the download it can start,
            // receive a non-null value.
            i.putExtra("thumb_url", item.containsKey("thumb_url") ? item.get("thumb_url") : "");
            startActivity(i);
        } else {
            Intent takeTest = new Intent(this, MPSCChapterTestActivity.class);
            // The test extras come from the exam_* fields; a key absent from the item is passed as
            // a null extra.
            takeTest.putExtra("set_id", item.get("id"));
            takeTest.putExtra("set_name", item.get("exam_title"));
            takeTest.putExtra("duration", item.get("exam_duration"));
            takeTest.putExtra("negative_marks", item.get("negative_marks"));
            startActivity(takeTest);
        }
    }

    class gettingItems extends AsyncTask<String, String, String> {
        /**
         * Replaced by the shown dialog when online; otherwise this unshown instance is the one
         * dismissed in onPostExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(PrepareQuessetAffairActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(PrepareQuessetAffairActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // All three ids are read from preferences at request time, so they reflect whatever
            // was stored last.
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairs.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(PrepareQuessetAffairActivity.this)));
            String result = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(ConstantVariable.MPSC_PREPARE_QUESSET_AFFAIR_Url);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Any exception leaves result null, and onPostExecute then shows the empty view.
                result = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            getDatalist = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<String, String>();
                        // Copies every field without a fixed schema; getString gives the text form
                        // of numbers and booleans, so 30 becomes "30".
                        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            temp.put(key, object.getString(key));
                        }
                        // Question-set items carry exam_title rather than title, so this gives
                        // every row a title for the adapter; if both are missing, title maps to
                        // null.
                        if (!temp.containsKey("title")) {
                            temp.put("title", temp.get("exam_title"));
                        }
                        getDatalist.add(temp);
                    }
                } else {
                    Toast.makeText(PrepareQuessetAffairActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            MPSCChildAdapter mAdapter = new MPSCChildAdapter(PrepareQuessetAffairActivity.this, getDatalist);
            myRecyclerview.setAdapter(mAdapter);
            mAdapter.setOnItemListener(new MPSCChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    openItem(item);
                }
            });
            // The empty view appears for zero items, including a failed or false-status response.
            layEmpty.setVisibility(getDatalist.size() == 0 ? View.VISIBLE : View.GONE);
            progressDialog.dismiss();
        }
    }
}

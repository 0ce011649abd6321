/*
 * Shows a grid of subjects, first with eight fixed placeholder titles and then with the list the
 * server returns for the stored parent, child and row ids. onCreate builds the placeholders and
 * starts the gettingSubject task. onPostExecute replaces getDataList and the adapter, shows or
 * hides the empty view, and only then attaches the item click handler. A click stores the chosen
 * subject id, resets the chapter id to "0" through PreferenceHelper, and opens ChapterListActivity
 * with the subject title.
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
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.adapter.SubjectSelectionAdapter;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class SubjectSelectionActivity extends AppCompatActivity {

    SubjectSelectionAdapter mAdapter;
    GridView baseGridView;
    /**
     * Backs the grid; the click handler reads this field at click time, so grid positions map to
     * the server list once onPostExecute has replaced it.
     */
    ArrayList<HashMap<String, String>> getDataList;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Assigned unconditionally in onCreate, so onDestroy uses it without a null check.
     */
    gettingSubject loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject_selection);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Subject");

        // If the intent has no extras, bundle is null and the exception keeps the plain "Subject"
        // title; otherwise the incoming page title is prefixed and passed through Html.fromHtml.
        try {
            Bundle bundle = getIntent().getExtras();
            String pgTitle = bundle.getString("pageTitle");
            appTitle.setText(Html.fromHtml(pgTitle + " - " + "Subject"));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        preferenceHelper = new PreferenceHelper(SubjectSelectionActivity.this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        baseGridView = (GridView) findViewById(R.id.baseGridView);
        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);

        layEmpty.setVisibility(View.GONE);
        String[] titlesArray = {"Hindi", "English", "Math", "Science", "Social Science", "Physics", "Chemistry", "Biology"};

        getDataList = new ArrayList<HashMap<String, String>>();
        // Ids start at 1, so "Hindi" gets "1" and "Social Science" gets "5".
        for (int i = 0; i < titlesArray.length; i++) {
            HashMap<String, String> menuMap = new HashMap<String, String>();
            menuMap.put("id", String.valueOf(i + 1));
            menuMap.put("txt_title", titlesArray[i]);
            getDataList.add(menuMap);
        }
        // These placeholders show while the request runs but cannot be clicked yet, since no item
        // listener is attached until onPostExecute.
        mAdapter = new SubjectSelectionAdapter(SubjectSelectionActivity.this, getDataList, R.layout.row_class_subject_selection);
        baseGridView.setAdapter(mAdapter);

        loading = new gettingSubject();
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        loading.cancel(true);
        // This works even after a start with no network, because the field then still holds the
        // unshown dialog built with the task.
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    class gettingSubject extends AsyncTask<String, String, String> {

        /**
         * Built unshown so the field is never null; onPreExecute replaces it with a shown dialog
         * only when a network is present.
         */
        ProgressDialog progressDialog = new ProgressDialog(SubjectSelectionActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With no network the request is still attempted; only the dialog is skipped and a
            // toast is shown.
            if (isConnection() == false) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(SubjectSelectionActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();

            mNameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            mNameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            mNameValuePairs.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            // The access token from ConstantVariable.getAccess is sent with the three stored ids
            // in one form-encoded post.
            mNameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(SubjectSelectionActivity.this)));
            String chkResponces = null;

            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpPost mHttpPost = new HttpPost("https://edu-portal.example/diac/api_v1/get_mpsc_lecture_subject.php");
                mHttpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

                chkResponces = EntityUtils.toString(mHttpResponse.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return chkResponces;
        }

        @Override
        protected void onPostExecute(String result) {
            // The list is emptied before parsing, so a failure before any row is added leaves it
            // empty and the empty view replaces the placeholders; a failure partway through the
            // array keeps the rows parsed before it.
            getDataList = new ArrayList<HashMap<String, String>>();

            try {
                JSONObject obj = new JSONObject(result);

                try {
                    boolean status = Boolean.parseBoolean(obj.getString("status"));
                    if (status) {
                        JSONArray subArray = obj.getJSONArray("data");

                        for (int i = 0; i < subArray.length(); i++) {
                            JSONObject objSubject = subArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id", objSubject.getString("id"));
                            map.put("txt_title", objSubject.getString("title"));

                            getDataList.add(map);
                        }
                    } else {
                        // The server message appears only when status is not "true"; the grid
                        // still ends up empty below.
                        Toast.makeText(SubjectSelectionActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                // getStackTrace only reads the trace, so nothing is printed or shown for a null or
                // non-JSON response.
                e.getStackTrace();
            }

            mAdapter = new SubjectSelectionAdapter(SubjectSelectionActivity.this, getDataList, R.layout.row_class_subject_selection);
            baseGridView.setAdapter(mAdapter);

            // An empty list, from a failure or an empty data array, shows layEmpty over the
            // now-empty grid.
            if (getDataList.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }

            progressDialog.dismiss();
            baseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> mapData = getDataList.get(i);

                    try {
                        // Converting through int normalises the id, so "07" is stored as "7"; a
                        // non-numeric id throws, skips both preference writes, and the chapter
                        // screen still opens.
                        int subid = Integer.parseInt(mapData.get("id"));
                        preferenceHelper.putSubjectid(String.valueOf(subid));
                        // Picking a subject always resets the stored chapter id to "0".
                        preferenceHelper.putChapterid("0");
                    } catch (Exception e) {
                        System.out.print(e.getMessage());
                    }

                    Intent intent = new Intent(SubjectSelectionActivity.this, ChapterListActivity.class);
                    intent.putExtra("pageTitle", mapData.get("txt_title"));
                    startActivity(intent);
                }
            });
        }
    }

    protected boolean isConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a link is still being set up, so a network
        // that is only connecting counts as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

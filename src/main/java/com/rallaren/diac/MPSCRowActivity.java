/*
 * Lists the sections within one exam, such as papers, syllabus and tests, and sends a tap to the
 * screen for that section. onCreate shows seven built-in rows, then starts the getMPSCRow task.
 * That task posts the parent and child ids saved in PreferenceHelper and replaces the rows with
 * the server's list. The running task is kept in loading so onDestroy can cancel it and close its
 * dialog. A tap saves the row id, resets the subject and chapter ids, and chooses the next
 * activity from a fixed table of row ids.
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

public class MPSCRowActivity extends AppCompatActivity {
    private ArrayList<HashMap<String, String>> getDatalist;
    private RecyclerView myRecyclerview;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Set in onCreate before onDestroy can run. onDestroy uses it to cancel the request and
     * dismiss the dialog.
     */
    getMPSCRow loading;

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
        toolbarTitle.setText("Prelims Exams");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "pageTitle" extra replaces the default title. With no extras, b is null and
        // b.getString throws; the catch keeps "Prelims Exams". Html.fromHtml renders markup, so
        // "&amp;" shows as "&".
        try {
            Bundle b = getIntent().getExtras();
            toolbarTitle.setText(Html.fromHtml(b.getString("pageTitle")));
        }catch (Exception e){
            System.out.print(e.getMessage());
        }


        layEmpty = (LinearLayout)findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The placeholder ids are "0" to "6". This adapter gets no click listener, and none of
        // these ids matches a routing branch below.
        String[] myDataset = {"How to Prepare","Previous Year Question Paper","Syllabus","Practice Test Paper","Class Lectures","Current Affairs","Course Fee Structure"};

        getDatalist = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i  < myDataset.length; i++) {
            HashMap<String, String> hMap = new HashMap<String, String>();
            hMap.put("id",String.valueOf(i));
            hMap.put("title",myDataset[i]);
            getDatalist.add(hMap);
        }


        MPSCChildAdapter adapter = new MPSCChildAdapter(this, getDatalist);
        myRecyclerview.setAdapter(adapter);

        if (getDatalist.size() == 0) {
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            layEmpty.setVisibility(View.GONE);
        }

        loading = new getMPSCRow();
        loading.execute();

    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread. AsyncTask then calls onCancelled instead
        // of onPostExecute, so no adapter is set on a destroyed activity.
        loading.cancel(true);
        // Safe to call even when no dialog was shown, because the field starts as a dialog that
        // was never shown.
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and is connected or connecting. No
        // active network gives false.
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    class getMPSCRow extends AsyncTask<String, String, String> {
        /**
         * Starts as a dialog that is never shown, so the dismiss() calls in onPostExecute and
         * onDestroy always have an object.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCRowActivity.this,R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast appears. The request still runs and fails, which leads to
            // an empty list.
            if (isConnection() == false) {
                Toast.makeText(getApplicationContext(),getString(R.string.dialog_no_inter_message),Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(MPSCRowActivity.this, "", "Please Wait...", true);
            }
        }

        /**
         * Sends a form-encoded POST with parentid, childid and token, and returns the UTF-8 body.
         * If any step throws, it returns null.
         */
        protected String doInBackground(String... args) {
            String xml = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://learning-portal.example/diac/api_v1/get_mpsc_row.php");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Reads the ids that earlier screens stored. A parent tap sets parentid and writes
                // "0" to childid, so this request sees whatever childid was saved after that.
                nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
                nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
                nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(MPSCRowActivity.this)));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse resp = httpClient.execute(post);
                xml = EntityUtils.toString(resp.getEntity(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return xml;
        }

        @Override
        protected void onPostExecute(String string) {
            // A new list drops the built-in rows. If the request fails, the screen shows layEmpty.
            getDatalist = new ArrayList<HashMap<String, String>>();
            try {
                // A null or non-JSON body throws into the outer catch, which leaves the list
                // empty.
                JSONObject jObj = new JSONObject(string);
                try {
                    // Only the text "true", in any letter case, counts as success. Any other
                    // status shows the server's "message" as a toast.
                    if (Boolean.parseBoolean(jObj.getString("status"))) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // An item without "id" or "title" stops the loop in the inner catch. Rows
                        // parsed before it are kept.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);

                            HashMap<String, String> hMap = new HashMap<String, String>();
                            hMap.put("id", json.getString("id"));
                            hMap.put("title", json.getString("title"));

                            getDatalist.add(hMap);
                        }
                    } else {
                        Toast.makeText(MPSCRowActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MPSCChildAdapter adapter = new MPSCChildAdapter(MPSCRowActivity.this, getDatalist);
            myRecyclerview.setAdapter(adapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Runs whether or not parsing succeeded, so the wait dialog always closes.
            progressDialog.dismiss();


            adapter.setOnItemListener(new MPSCChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    int rID=0;
                    try {
                        // If the id is not numeric, rID stays 0 and no preference is written.
                        // Nothing opens, because 0 matches no branch.
                        rID=Integer.parseInt(item.get("id"));
                        // The row id becomes the current row, and the subject and chapter ids
                        // return to "0" so the next screens start fresh from this row.
                        preferenceHelper.putRowid(String.valueOf(rID));
                        preferenceHelper.putSubjectid(String.valueOf(0));
                        preferenceHelper.putChapterid(String.valueOf(0));
                    }catch (Exception e){
                        System.out.print(e.getMessage());
                    }

                    // Each branch maps a fixed set of server row ids to one screen. For example, a
                    // tap on row 21 saves "21" and opens PreviousYearsListActivity. Each branch
                    // passes the row title as "pageTitle".
                    if (rID == 20 || rID == 23 || rID == 25 || rID == 27 || rID == 30 || rID == 34 || rID == 37 || rID == 41 || rID == 44){
                        Intent i = new Intent(MPSCRowActivity.this, PrepareQuessetAffairActivity.class);
                        i.putExtra("pageTitle",item.get("title"));
                        startActivity(i);
                    }else if (rID == 21 || rID == 28 || rID == 35 || rID == 42){
                        Intent i = new Intent(MPSCRowActivity.this, PreviousYearsListActivity.class);
                        i.putExtra("pageTitle",item.get("title"));
                        startActivity(i);
                    }else if (rID == 22 || rID == 29 || rID == 36 || rID == 43){
                        Intent i = new Intent(MPSCRowActivity.this, PDFReaderFromUrlActivity.class);
                        i.putExtra("pageTitle",item.get("title"));
                        startActivity(i);
                    }else if (rID == 24 || rID == 31 || rID == 38 || rID == 45){
                        Intent i = new Intent(MPSCRowActivity.this, SubjectSelectionActivity.class);
                        i.putExtra("pageTitle",item.get("title"));
                        startActivity(i);
                    }else if (rID == 26 || rID == 33 || rID == 40 || rID == 47){
                        Intent i = new Intent(MPSCRowActivity.this, PDFReaderFromUrlActivity.class);
                        i.putExtra("pageTitle",item.get("title"));
                        startActivity(i);

                    }
                }
            });
        }
    }
}

/*
 * Lists the MPSC exams under the stored parent and routes the chosen exam to its next screen.
 * onCreate first fills the list with three fixed titles, with ids 0 to 2, which stay on screen
 * until onPostExecute replaces them. It then starts getMPSCChild, which posts the stored parentid
 * and an access token. When the reply arrives, onPostExecute swaps in the server's id and title
 * pairs, rebuilds the adapter and attaches the click listener. A tap stores the chosen childid,
 * resets the deeper row, subject and chapter ids to 0 in PreferenceHelper, and opens
 * MPSCRowActivity or MPSCInterviewActivity depending on the id.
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

public class MPSCChildActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * Maps with keys id and title for MPSCChildAdapter; it holds the fixed list first, then
     * whatever onPostExecute parsed.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    getMPSCChild loading;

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
        TextView apptitle = (TextView) findViewById(R.id.appTitle);
        // Fallback title, kept when the extras lookup below throws.
        apptitle.setText("Exams");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            Bundle extras = getIntent().getExtras();
            String pageTitle = extras.getString("pageTitle");
            // Html.fromHtml renders any markup in the title passed by the previous screen.
            apptitle.setText(Html.fromHtml(pageTitle));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(MPSCChildActivity.this, LinearLayoutManager.VERTICAL, false));

        // Placeholder rows whose ids are the array positions 0, 1 and 2, none of which the click
        // handler routes. No listener is set on this first adapter, so tapping these rows does
        // nothing.
        String exams[] = {"MPSC Prelims Exam", "MPSC Mains Exam", "MPSC Interview"};
        getDatalist = new ArrayList<>();
        for (int i = 0; i < exams.length; i++) {
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("id", String.valueOf(i));
            temp.put("title", exams[i]);
            getDatalist.add(temp);
        }
        final MPSCChildAdapter mpscRowAdapter = new MPSCChildAdapter(MPSCChildActivity.this, getDatalist);
        myRecyclerview.setAdapter(mpscRowAdapter);
        // With the three fixed rows in place, this takes the else branch and the empty layout
        // stays hidden.
        if (getDatalist.size() == 0) {
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            layEmpty.setVisibility(View.GONE);
        }
        // Starts the server request. Its result replaces the placeholder rows in onPostExecute.
        loading = new getMPSCChild();
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread and keeps onPostExecute from running
        // afterwards; dismissing here closes the dialog before the activity's window goes away.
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
     * Loads the MPSC exam list from the server
     **/
    class getMPSCChild extends AsyncTask<String, String, String> {
        /**
         * Created but not shown, so the field is never null: onDestroy and onPostExecute can
         * dismiss it even when the offline branch leaves it in place.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCChildActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast appears; the request still runs, and its null result
            // leads to an empty list that replaces the fixed rows.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(MPSCChildActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Only two form fields are sent: the stored parentid and the access token.
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(MPSCChildActivity.this)));
            HttpClient client = new DefaultHttpClient();
            HttpPost post = null;
            HttpResponse res = null;
            HttpEntity entity = null;
            String result = null;
            try {
                post = new HttpPost("https://api.example/diac/api_v1/get_mpsc_child.php");
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                res = client.execute(post);
                entity = res.getEntity();
                // Uses UTF-8 when the response declares no charset.
                result = EntityUtils.toString(entity, "UTF-8");
            } catch (Exception ex) {
                // Any network or I/O error leaves result null, which onPostExecute handles as no
                // data.
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Starting from a new list discards the fixed rows even when parsing fails, so a
            // failed load ends on the empty layout.
            getDatalist = new ArrayList<>();
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            try {
                // A null or non-JSON result throws here, and the outer catch goes straight to the
                // empty list.
                jsonObject = new JSONObject(result);
                try {
                    // parseBoolean is true only for the text "true" in any letter case; any other
                    // status shows the server's message.
                    if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                        jsonArray = jsonObject.getJSONArray("data");
                        // A missing id or title in any element throws into the inner catch, which
                        // keeps the rows already added and drops the rest.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> temp = new HashMap<String, String>();
                            temp.put("id", object.getString("id"));
                            temp.put("title", object.getString("title"));
                            getDatalist.add(temp);
                        }
                    } else {
                        Toast.makeText(MPSCChildActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final MPSCChildAdapter mpscRowAdapter = new MPSCChildAdapter(MPSCChildActivity.this, getDatalist);
            myRecyclerview.setAdapter(mpscRowAdapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Closes either the shown dialog or the unshown placeholder.
            progressDialog.dismiss();
            mpscRowAdapter.setOnItemListener(new MPSCChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    // Stays 0 when the id is missing or not a number, and 0 matches no branch
                    // below, so such a tap opens nothing.
                    int getid=0;
                    try {
                        getid=Integer.parseInt(item.get("id"));
                        // Stores the choice for later screens and zeroes the deeper levels, so ids
                        // from an earlier pick do not carry over. If parseInt throws, none of the
                        // four writes happen.
                        preferenceHelper.putChildid(String.valueOf(getid));
                        preferenceHelper.putRowid(String.valueOf(0));
                        preferenceHelper.putSubjectid(String.valueOf(0));
                        preferenceHelper.putChapterid(String.valueOf(0));
                    } catch (Exception e) {
                        System.out.print(e.getMessage());
                    }
                    // Ids 14 and 17, and also 15 and 18, open MPSCRowActivity with the row's
                    // title; 16 opens MPSCInterviewActivity; any other id does nothing. For
                    // example, a row with id "15" stores childid "15" and lands on
                    // MPSCRowActivity.
                    if (getid == 14 || getid == 17) {
                        Intent mpscRow = new Intent(MPSCChildActivity.this, MPSCRowActivity.class);
                        mpscRow.putExtra("pageTitle", item.get("title"));
                        startActivity(mpscRow);
                    } else if (getid == 15 || getid == 18) {
                        Intent mpscRow = new Intent(MPSCChildActivity.this, MPSCRowActivity.class);
                        mpscRow.putExtra("pageTitle", item.get("title"));
                        startActivity(mpscRow);
                    } else if (getid == 16) {
                        Intent mpscinterview = new Intent(MPSCChildActivity.this, MPSCInterviewActivity.class);
                        mpscinterview.putExtra("pageTitle", item.get("title"));
                        startActivity(mpscinterview);
                    }
                }
            });
        }
    }
}

/*
 * Lists the child entries for the parent chosen on the previous screen and moves on to question
 * sets. The getMPSCChild task posts the stored parent id and an access token to a remote endpoint.
 * It parses the JSON reply into id/title maps and binds them to MPSCChildAdapter, showing an
 * empty-state layout when nothing arrives. Tapping an item saves its id as the child id in
 * PreferenceHelper, resets the deeper ids to "0" and opens LiveQuestionSetListActivity with the
 * item's title. onDestroy cancels the task and dismisses its dialog.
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

public class LiveMPSCChildActivity extends AppCompatActivity {

    /**
     * Rebuilt from scratch in each onPostExecute and handed to the adapter.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    private RecyclerView myRecyclerview;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Kept so onDestroy can cancel the request and dismiss its dialog.
     */
    getMPSCChild loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);

        //Block screenshots and screen recording
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceHelper = new PreferenceHelper(this);

        TextView actionBarTitle = ((TextView) findViewById(R.id.appTitle));
        actionBarTitle.setText("Exams");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            Bundle extras = getIntent().getExtras();
            // Html.fromHtml renders any markup in the passed title; missing extras or a missing
            // key throw, are caught, and leave the title as "Exams".
            actionBarTitle.setText(Html.fromHtml(extras.getString("pageTitle")));
        }catch (Exception e){
            System.out.print(e.getMessage());
        }

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        // Stays hidden until the reply has been parsed and the list size is known.
        layEmpty.setVisibility(View.GONE);

        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myRecyclerview.setLayoutManager(manager);

        loading = new getMPSCChild();
        // A new request is made on every onCreate, including after a configuration change.
        loading.execute();

    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background request, and a cancelled AsyncTask does not
        // deliver onPostExecute, so the list is not bound to a destroyed activity.
        loading.cancel(true);
        // Dismisses whatever dialog the task holds, either the shown spinner or the never-shown
        // initial one.
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    class getMPSCChild extends AsyncTask<String, String, String> {
        /**
         * Initialised up front so the field is never null, even when onPreExecute returns before
         * showing a dialog.
         */
        ProgressDialog progressDialog  = new ProgressDialog(LiveMPSCChildActivity.this, R.style.mAlertDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                // Returning only skips the dialog; the AsyncTask still runs doInBackground, whose
                // failed request gives a null body and an empty list.
                return;
            }

            progressDialog = ProgressDialog.show(LiveMPSCChildActivity.this, "", "Please Wait...", true);

        }
        @Override
        protected String doInBackground(String... params) {
            String responseBody = null;
            List<NameValuePair> postData = new ArrayList<>();
            // The parent id was stored by LiveMPSCParentActivity's item tap.
            postData.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            postData.add(new BasicNameValuePair("token", ConstantVariable.getAccess(LiveMPSCChildActivity.this)));
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://education.example/diac/api_v1/get_live_test_child.php");
                // Sent as a form-urlencoded body of parentid and token.
                post.setEntity(new UrlEncodedFormEntity(postData));
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                responseBody = EntityUtils.toString(entity, "UTF-8");
                // Only reached when the request succeeds; on an exception, responseBody stays
                // null.
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String response) {
            getDatalist = new ArrayList<>();
            try {
                // A null or non-JSON body throws here and is caught by the outer handler, leaving
                // the list empty.
                JSONObject obj = new JSONObject(response);
                try {
                    // The status is read as text and parsed case-insensitively, so only "true" in
                    // any letter case counts as success; a JSON boolean true also passes because
                    // getString converts it to text.
                    Boolean status = Boolean.parseBoolean(obj.getString("status"));
                    if (status) {
                        JSONArray objArray = obj.getJSONArray("data");
                        for (int i = 0; i < objArray.length(); i++) {
                            // An item missing id or title throws and stops the loop; items already
                            // added are kept and shown.
                            JSONObject ob = objArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", ob.getString("id"));
                            map.put("title", ob.getString("title"));
                            getDatalist.add(map);
                        }
                    }
                    else {
                        // On a false status, the server's message is shown and the list stays
                        // empty.
                        Toast.makeText(LiveMPSCChildActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // Built even for an empty list so the view is always given an adapter.
            final MPSCChildAdapter mAdapter = new MPSCChildAdapter(LiveMPSCChildActivity.this, getDatalist);

            myRecyclerview.setAdapter(mAdapter);

            if(getDatalist.size()==0){
                layEmpty.setVisibility(View.VISIBLE);
            }
            else {
                layEmpty.setVisibility(View.GONE);
            }

            // Dismisses the shown spinner, or the unshown initial dialog when offline.
            progressDialog.dismiss();

            mAdapter.setOnItemListener(new MPSCChildAdapter.OnItemClickListener() {
                @Override public void onItemClick(final HashMap<String, String> data, int position) {
                    int id = 0;
                    try {
                        // A non-numeric id throws and is caught; the preferences are then left
                        // unchanged, but the next screen still opens.
                        id = Integer.parseInt(data.get("id"));
                        preferenceHelper.putChildid(String.valueOf(id));
                        // Resets the selections below the child level to "0" whenever a new child
                        // is picked.
                        preferenceHelper.putRowid(String.valueOf(0));
                        preferenceHelper.putSubjectid(String.valueOf(0));
                        preferenceHelper.putChapterid(String.valueOf(0));
                    }
                    catch (Exception e){
                        System.out.print(e.getMessage());
                    }
                    // Opened whether or not the id parsed, carrying the tapped title as the next
                    // page title.
                    Intent intent = new Intent(LiveMPSCChildActivity.this, LiveQuestionSetListActivity.class);
                    intent.putExtra("pageTitle",data.get("title"));
                    startActivity(intent);
                }
            });

        }
    }
}

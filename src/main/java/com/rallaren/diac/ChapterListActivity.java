/*
 * Fetches the chapter list for the current selection from a remote endpoint and shows it in a
 * vertical RecyclerView, opening NotesVideoActivity when a chapter is tapped. onCreate builds the
 * toolbar and list, then starts one gettingChapter task. That task posts ids read from
 * PreferenceHelper plus an access token, parses the JSON reply into maps keyed "id" and
 * "txt_title", and binds them through ChapterlistAdapter. The task is kept in a field so onDestroy
 * can cancel it and dismiss its progress dialog. A tap stores the chapter id back into
 * PreferenceHelper before the next screen starts.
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

import com.rallaren.adapter.ChapterlistAdapter;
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

public class ChapterListActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * Replaced with a new list on each onPostExecute; every entry holds exactly the keys "id" and
     * "txt_title".
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Held in a field so onDestroy can reach both the running task and its dialog.
     */
    gettingChapter loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE blocks screenshots and blanks the window in the recent-apps view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper=new PreferenceHelper(this);

        final TextView txtTitle = findViewById(R.id.appTitle);
        txtTitle.setText("Chapter");
        try {
            // getExtras() is null when no extras were passed; the catch then keeps the plain
            // "Chapter" title. The title is rendered with Html.fromHtml, so markup in it is
            // interpreted.
            String PageTitle = getIntent().getExtras().getString("pageTitle");
            txtTitle.setText(Html.fromHtml(PageTitle + " - Chapter"));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layEmpty=findViewById(R.id.layEmpty);
        // Stays hidden until a result is known, so the empty message does not flash while loading.
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        loading = new gettingChapter();
        loading.execute();
    }

    @Override
    protected void onDestroy() {
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the adapter is
        // never bound to a destroyed activity.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }


    class gettingChapter extends AsyncTask<String, String, String> {

        /**
         * Created up front but not shown, so dismiss() has an object even when onPreExecute skips
         * showing a dialog while offline.
         */
        ProgressDialog progressDialog = new ProgressDialog(ChapterListActivity.this,R.style.mAlertDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline only shows a toast; doInBackground still runs and its failure is handled in
            // onPostExecute.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(ChapterListActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> nameValuePairList = new ArrayList<>();
            nameValuePairList.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairList.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairList.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            nameValuePairList.add(new BasicNameValuePair("subjectid", preferenceHelper.getSubjectid()));
            nameValuePairList.add(new BasicNameValuePair("token", ConstantVariable.getAccess(ChapterListActivity.this)));

            // Stays null when the request throws; onPostExecute then fails to parse, leaving an
            // empty list and the empty layout shown.
            String response = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/diac/api_v1/get_mpsc_lecsub_chapter.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = EntityUtils.toString(httpEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // A new list on each run, so a failed parse below leaves it empty rather than holding
            // stale rows.
            getDatalist = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(s);
                try {
                    // The status arrives as a string; parseBoolean gives true only for "true" in
                    // any case, so a value such as "1" takes the message branch.
                    boolean status = Boolean.parseBoolean(jsonObject.getString("status"));
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A missing "id" or "title" throws into the inner catch and ends the loop,
                        // keeping the rows already added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject getStreamList = jsonArray.getJSONObject(i);
                            HashMap<String, String> streamHashMap = new HashMap<>();
                            streamHashMap.put("id", getStreamList.getString("id"));
                            streamHashMap.put("txt_title", getStreamList.getString("title"));
                            getDatalist.add(streamHashMap);
                        }
                    } else {
                        Toast.makeText(ChapterListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            // The adapter is bound even on failure, so the list always reflects this run's result.
            final ChapterlistAdapter chapterlistAdapter = new ChapterlistAdapter(ChapterListActivity.this, getDatalist);
            myRecyclerview.setAdapter(chapterlistAdapter);
            if (getDatalist.size() == 0){
                layEmpty.setVisibility(View.VISIBLE);
            }else {
                layEmpty.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
            chapterlistAdapter.setOnItemListener(new ChapterlistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> map, int position) {
                    try {
                        // Round-tripping through int stores the id normalized, e.g. "07" becomes
                        // "7". A non-numeric id throws, the stored chapter id is left unchanged,
                        // and the next screen still opens.
                        int id = Integer.parseInt(map.get("id"));
                        preferenceHelper.putChapterid(String.valueOf(id));
                    } catch (Exception e) {
                        System.out.print(e.getMessage());
                    }
                    Intent intent=new Intent(ChapterListActivity.this, NotesVideoActivity.class);
                    // The tapped title goes to the next screen under the same "pageTitle" extra
                    // this activity reads in onCreate.
                    intent.putExtra("pageTitle", map.get("txt_title"));
                    startActivity(intent);
                }
            });
        }
    }

    // check network connection
    protected boolean isConnection() {
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline. A connecting network counts as online.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}

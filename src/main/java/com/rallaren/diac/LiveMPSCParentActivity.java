/*
 * Lists the top-level parent entries from a remote endpoint and opens the child list for chosen
 * ones. The getMPSCParent task fetches JSON with a plain GET, parses id, title and description
 * into maps and binds them to MPSCParentAdapter. The empty-state layout is shown when no items
 * arrive. Tapping an item stores its id as the parent id in PreferenceHelper and resets child,
 * row, subject and chapter ids to "0". Only ids 1 and 2 then open LiveMPSCChildActivity, which
 * posts that stored parent id to its own endpoint.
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

import com.rallaren.adapter.MPSCParentAdapter;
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

public class LiveMPSCParentActivity extends AppCompatActivity {

    /**
     * Rebuilt in each onPostExecute and passed to the adapter.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    private RecyclerView myRecyclerview;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Kept so onDestroy can cancel the request and dismiss its dialog.
     */
    getMPSCParent loading;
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
        actionBarTitle.setText("Competitive Exams");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        // Hidden until the reply is parsed and the list size is known.
        layEmpty.setVisibility(View.GONE);

        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myRecyclerview.setLayoutManager(manager);

        loading = new getMPSCParent();
        // A new request is made on every onCreate.
        loading.execute();

    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the request, and a cancelled AsyncTask does not deliver
        // onPostExecute after the activity is gone.
        loading.cancel(true);
        // Dismisses the held dialog, which is the never-shown initial one if onPreExecute found no
        // connection.
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    class getMPSCParent extends AsyncTask<String, String, String> {
        /**
         * Initialised up front so it is never null for onPostExecute or onDestroy.
         */
        ProgressDialog progressDialog  = new ProgressDialog(LiveMPSCParentActivity.this, R.style.mAlertDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                // Returning only skips the spinner; the background request still runs and, if it
                // fails, yields a null body and an empty list.
                return;
            }

            progressDialog = ProgressDialog.show(LiveMPSCParentActivity.this, "", "Please Wait...", true);

        }
        @Override
        protected String doInBackground(String... params) {
            String responseBody = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // A GET with no parameters, so every call returns the same parent list regardless
                // of stored preferences.
                HttpGet get = new HttpGet("https://education.example/diac/api_v1/get_live_test_parent.php");
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                responseBody = EntityUtils.toString(entity, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the request throws, which onPostExecute turns into an empty list.
            return responseBody;
        }

        @Override
        protected void onPostExecute(String response) {
            getDatalist = new ArrayList<>();
            try {
                // A null or malformed body throws here and is caught below, leaving the list
                // empty.
                JSONObject obj = new JSONObject(response);
                try {
                    // Only the text "true", in any letter case, counts as success; a JSON boolean
                    // true is converted to that text by getString.
                    Boolean status = Boolean.parseBoolean(obj.getString("status"));
                    if (status) {
                        JSONArray objArray = obj.getJSONArray("data");
                        for (int i = 0; i < objArray.length(); i++) {
                            // An item missing id, title or description throws and stops the loop;
                            // earlier items stay in the list.
                            JSONObject ob = objArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", ob.getString("id"));
                            map.put("title", ob.getString("title"));
                            // Parents carry a description that child items do not.
                            map.put("description", ob.getString("description"));
                            getDatalist.add(map);
                        }
                    }
                    else {
                        // On a false status, the server's message is shown and the empty layout
                        // appears.
                        Toast.makeText(LiveMPSCParentActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Created even when the list is empty, so the empty layout and an empty list show
            // together.
            final MPSCParentAdapter mAdapter = new MPSCParentAdapter(LiveMPSCParentActivity.this, getDatalist);

            myRecyclerview.setAdapter(mAdapter);

            if(getDatalist.size()==0){
                layEmpty.setVisibility(View.VISIBLE);
            }
            else {
                layEmpty.setVisibility(View.GONE);
            }

            // Dismisses the shown spinner or, when offline, the initial unshown dialog.
            progressDialog.dismiss();

                    mAdapter.setOnItemListener(new MPSCParentAdapter.OnItemClickListener() {
                        @Override public void onItemClick(final HashMap<String, String> data, int position) {

                            int id = 0;
                                try {
                                    // A non-numeric id throws, is caught and leaves id at 0 and
                                    // the preferences unchanged.
                                    id = Integer.parseInt(data.get("id"));
                                    // Stores the parent id that LiveMPSCChildActivity sends with
                                    // its request, and resets every deeper selection to "0".
                                    preferenceHelper.putParentid(String.valueOf(id));
                                    preferenceHelper.putChildid(String.valueOf(0));
                                    preferenceHelper.putRowid(String.valueOf(0));
                                    preferenceHelper.putSubjectid(String.valueOf(0));
                                    preferenceHelper.putChapterid(String.valueOf(0));
                                }
                                catch (Exception e){
                                    System.out.print(e.getMessage());
                                }

                                // Ids 1 and 2 both open the child list with the tapped title; any
                                // other id, including 0 after a failed parse, saves the
                                // preferences and opens nothing.
                                if(id == 1) {
                                    Intent intent = new Intent(LiveMPSCParentActivity.this, LiveMPSCChildActivity.class);
                                    intent.putExtra("pageTitle",data.get("title"));
                                    startActivity(intent);
                                    return;
                                } else if(id == 2) {
                                    Intent intent = new Intent(LiveMPSCParentActivity.this, LiveMPSCChildActivity.class);
                                    intent.putExtra("pageTitle",data.get("title"));
                                    startActivity(intent);
                                    return;
                                }
                        }
                    });

        }
    }
}

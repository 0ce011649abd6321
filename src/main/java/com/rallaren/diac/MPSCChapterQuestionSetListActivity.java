/*
 * Shows the question sets of one chapter as a list and opens a test for the set the user taps.
 * onCreate sets up the secure window, the toolbar and the title, then starts the
 * gettingQuestionSet task. That task posts the ids stored in PreferenceHelper, plus an access
 * token, to the server on a background thread. onPostExecute then parses the JSON reply on the UI
 * thread into getDatalist, hands it to a QuestionsetAdapter and shows or hides the empty layout. A
 * tap forwards that set's id, title, duration and negative marks to MPSCChapterTestActivity, and
 * onDestroy cancels the task and closes its dialog.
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

import com.rallaren.adapter.QuestionsetAdapter;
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

public class MPSCChapterQuestionSetListActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * One map per set, with keys id, exam_title, exam_duration and negative_marks; onPostExecute
     * replaces it with a fresh list on every load.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    /**
     * Kept in a field so onDestroy can reach the running task and its progress dialog.
     */
    gettingQuestionSet loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings; the flag exists
        // only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        //Setting up the toolbar for this activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);
        TextView apptitle = (TextView) findViewById(R.id.appTitle);
        // Fallback title, kept when there are no extras and the lookup below throws.
        apptitle.setText("Quest Set");
        try {
            Bundle extras = getIntent().getExtras();
            // With a pageTitle of "Polity" the toolbar reads "Polity - Question Set";
            // Html.fromHtml renders any markup or entities in the passed title.
            String pageTitle = extras.getString("pageTitle") + " - Question Set";
            apptitle.setText(Html.fromHtml(pageTitle));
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
        // Hidden while the request is pending, so the empty message appears only after a load has
        // finished with no rows.
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(MPSCChapterQuestionSetListActivity.this, LinearLayoutManager.VERTICAL, false));
        loading = new gettingQuestionSet();
        // Starts the request; everything that depends on the reply happens later in onPostExecute
        // on the UI thread.
        loading.execute();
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

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread and keeps onPostExecute from running
        // afterwards; dismissing here closes the dialog before the activity's window goes away.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Loads the question sets of the selected chapter
     **/
    class gettingQuestionSet extends AsyncTask<String, String, String> {
        /**
         * Created but not shown, so the field is never null: onDestroy and onPostExecute can
         * dismiss it even when the offline branch below leaves it in place.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCChapterQuestionSetListActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast appears; doInBackground still runs, and a failed request
            // returns null, which ends in the empty list.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                // The shown, indeterminate dialog replaces the placeholder in the same field, so
                // the later dismiss calls close it.
                progressDialog = ProgressDialog.show(MPSCChapterQuestionSetListActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Form fields for the POST. The ids are drill-down choices stored by earlier screens;
            // for example, MPSCChildActivity writes childid and resets rowid, subjectid and
            // chapterid to 0.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairs.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            nameValuePairs.add(new BasicNameValuePair("subjectid", preferenceHelper.getSubjectid()));
            nameValuePairs.add(new BasicNameValuePair("chapterid", preferenceHelper.getChapterid()));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(MPSCChapterQuestionSetListActivity.this)));
            HttpClient client = new DefaultHttpClient();
            HttpPost post = null;
            HttpResponse res = null;
            HttpEntity entity = null;
            String result = null;
            try {
                post = new HttpPost("https://api.example/diac/api_v1/get_mpsc_chapter_question_set.php");
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Any network or I/O error goes to the catch and leaves result null, which
                // onPostExecute turns into an empty list.
                res = client.execute(post);
                entity = res.getEntity();
                // Decodes the body with the charset the response declares, or the library default
                // if it declares none.
                result = EntityUtils.toString(entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            getDatalist = new ArrayList<>();
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            try {
                // A null or non-JSON result throws here, and the outer catch skips straight to
                // showing an empty list.
                jsonObject = new JSONObject(result);
                try {
                    // parseBoolean is true only for the text "true" in any letter case, so a
                    // status of "1" or "false" takes the message branch.
                    if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                        jsonArray = jsonObject.getJSONArray("data");
                        // A missing key in any element throws into the inner catch and ends the
                        // loop: if the third set lacks exam_duration, the first two rows are kept
                        // and the rest are dropped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> temp = new HashMap<String, String>();
                            temp.put("id", object.getString("id"));
                            temp.put("exam_title", object.getString("exam_title"));
                            temp.put("exam_duration", object.getString("exam_duration"));
                            temp.put("negative_marks", object.getString("negative_marks"));
                            getDatalist.add(temp);
                        }
                    } else {
                        Toast.makeText(MPSCChapterQuestionSetListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after every outcome, because both catches fall through, so the list always
            // shows this load's result, even an empty one.
            final QuestionsetAdapter questionsetAdapter = new QuestionsetAdapter(MPSCChapterQuestionSetListActivity.this, getDatalist);
            myRecyclerview.setAdapter(questionsetAdapter);
            if (getDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Closes either the shown dialog or the unshown placeholder.
            progressDialog.dismiss();
            questionsetAdapter.setOnItemListener(new QuestionsetAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    Intent takeTest = new Intent(MPSCChapterQuestionSetListActivity.this, MPSCChapterTestActivity.class);
                    // All four values pass as the strings the server sent, under the extra names
                    // MPSCChapterTestActivity reads.
                    takeTest.putExtra("set_id", item.get("id"));
                    takeTest.putExtra("set_name", item.get("exam_title"));
                    takeTest.putExtra("duration", item.get("exam_duration"));
                    takeTest.putExtra("negative_marks", item.get("negative_marks"));
                    startActivity(takeTest);
                }
            });
        }
    }
}

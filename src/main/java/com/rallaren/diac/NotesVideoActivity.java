/*
 * Shows a chapter's notes and videos in one list, with two buttons acting as tabs that switch
 * between them. Each tab's data comes from its own AsyncTask. The task posts the stored user,
 * course and chapter ids plus an access token as a form, parses the JSON reply on the UI thread
 * into string maps, and installs a fresh adapter on the shared RecyclerView. Both tasks write the
 * shared allowNotesVideo flag from the reply. Each item click reads that flag to open the PDF
 * reader or player, or PaymentActivity instead. The video tab loads first, a tab whose list is
 * already filled is shown again without refetching, and onDestroy cancels both tasks.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.adapter.NoteslistAdapter;
import com.rallaren.adapter.VideolistAdapter;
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

public class NotesVideoActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    LinearLayout layEmpty;
    Button btnNotes, btnVideo, btnTestSeries;
    /**
     * Filled only in the tasks' onPostExecute. A list is null until that tab's first reply, and
     * empty after a failed or empty reply. In both cases the next click on that tab starts a new
     * request instead of reusing the list.
     */
    private ArrayList<HashMap<String, String>> getNoteDatalist, getVideoDatalist;
    PreferenceHelper preferenceHelper;
    /**
     * Hold the most recently started task of each kind so onDestroy can cancel it. A repeated tab
     * click replaces the reference without cancelling the earlier task.
     */
    gettingVideo videoLoading;
    gettingNotes notesLoading;

    /**
     * Taken from the reply's is_buy_course by whichever task finished last. It stays false until
     * then, and it keeps its previous value when that key is missing or unreadable.
     */
    boolean allowNotesVideo = false;
/**
 * A value of 1 selects notes and any other value selects videos, so starting at 2 makes onCreate
 * fetch the video tab first. The buttons write it, but it is only read in onCreate.
 */
int tabStatus=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_note_video);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays
        // while the activity is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Notes & Video");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNotes = (Button) findViewById(R.id.btnNotes);
        // The selected tab uses the darker #1935a7 and the unselected tab uses #0033ff. The branch
        // below sets these colours again for the chosen starting tab.
        btnNotes.setBackgroundColor(Color.parseColor("#1935a7"));
        btnVideo = (Button) findViewById(R.id.btnVideo);
        btnVideo.setBackgroundColor(Color.parseColor("#0033ff"));
        btnTestSeries = (Button) findViewById(R.id.btnTestSeries);
        btnTestSeries.setBackgroundColor(Color.parseColor("#0033ff"));
        // The test-series button is hidden here, so its listener further down runs only if the
        // button is made visible.
        btnTestSeries.setVisibility(View.GONE);

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);

         myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Only one list is fetched at start. The other tab fetches its own list on its first
        // click.
        if(tabStatus == 1) {
        btnNotes.setBackgroundColor(Color.parseColor("#1935a7"));
        btnVideo.setBackgroundColor(Color.parseColor("#0033ff"));
        notesLoading = new gettingNotes();
        notesLoading.execute();
        } else {
            btnNotes.setBackgroundColor(Color.parseColor("#0033ff"));
            btnVideo.setBackgroundColor(Color.parseColor("#1935a7"));
            videoLoading = new gettingVideo();
            videoLoading.execute();
        }
        btnNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabStatus = 1;
                btnNotes.setBackgroundColor(Color.parseColor("#1935a7"));
                btnVideo.setBackgroundColor(Color.parseColor("#0033ff"));
                // Reuses a list that already has entries and rebuilds the adapter and click
                // handler for it. A null or empty list falls through to a new gettingNotes
                // request, which installs its own adapter when it finishes.
                if (getNoteDatalist != null && getNoteDatalist.size() > 0) {
                    final NoteslistAdapter noteslistAdapter=   new NoteslistAdapter(NotesVideoActivity.this, getNoteDatalist);
                    myRecyclerview.setAdapter(noteslistAdapter);

                    if (getNoteDatalist.size() == 0) {
                        layEmpty.setVisibility(View.VISIBLE);
                    } else {
                        layEmpty.setVisibility(View.GONE);
                    }
                    noteslistAdapter.setOnItemListener(new NoteslistAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(HashMap<String, String> item, int position) {

                            // Uses the flag value current at click time, so a later reply of
                            // either kind changes what an already shown item opens.
                            if (allowNotesVideo) {
                                String pdf_url = item.get("pdf_url");
                                Intent goToNext = new Intent( NotesVideoActivity.this, PDFReaderFromPathActivity.class);
                                goToNext.putExtra("pdfUrl", pdf_url);
                                goToNext.putExtra("thumb_url" , item.get("thumb_url"));
                                startActivity(goToNext);

                            } else {
                                Intent goToNext = new Intent(NotesVideoActivity.this, PaymentActivity.class);
                                startActivity(goToNext);

                            }

                        }
                    });
                } else {
                    notesLoading = new gettingNotes();
                    notesLoading.execute();
                }
            }
        });
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabStatus = 2;
                btnNotes.setBackgroundColor(Color.parseColor("#0033ff"));
                btnVideo.setBackgroundColor(Color.parseColor("#1935a7"));
                // Same caching rule as the notes tab: only a non-empty video list is reused,
                // otherwise gettingVideo is run again.
                if (getVideoDatalist != null && getVideoDatalist.size() > 0) {
                    final VideolistAdapter videolistAdapter = new VideolistAdapter(NotesVideoActivity.this, getVideoDatalist);
                    myRecyclerview.setAdapter(videolistAdapter);

                    if (getVideoDatalist.size() == 0) {
                        layEmpty.setVisibility(View.VISIBLE);
                    } else {
                        layEmpty.setVisibility(View.GONE);
                    }

                    videolistAdapter.setOnItemListener(new VideolistAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(HashMap<String, String> item, int position) {
                            if (allowNotesVideo) {
                                Intent goToNext = new Intent( NotesVideoActivity.this, MusicPlayerActivity.class);
                                goToNext.putExtra("video_url" , item.get("video_url"));
                                goToNext.putExtra("video_name" , item.get("title"));
                                startActivity(goToNext);
                            } else {
                                Intent goToNext = new Intent( NotesVideoActivity.this, PaymentActivity.class);
                                startActivity(goToNext);
                            }
                        }
                    });
                } else {
                    videoLoading = new gettingVideo();
                    videoLoading.execute();
                }
            }
        });
        btnTestSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToNext = new Intent(NotesVideoActivity.this, MPSCChapterQuestionSetListActivity.class);
                startActivity(goToNext);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background work and stops onPostExecute from running for
        // that task. Dismissing the dialog here keeps it from staying attached to the destroyed
        // window.
        if (videoLoading != null) {
            videoLoading.cancel(true);
            videoLoading.progressDialog.dismiss();
        }
        if (notesLoading != null) {
            notesLoading.cancel(true);
            notesLoading.progressDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Returns false when there is no active network. It is consulted only in onPreExecute to
     * choose between a toast and the progress dialog, and doInBackground sends the request either
     * way.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    class gettingVideo extends AsyncTask<String, String, String> {

        /**
         * Created unshown so progressDialog is never null. When the device is online, onPreExecute
         * replaces it with a shown dialog, and dismissing the unshown one in onPostExecute or
         * onDestroy has no visible effect.
         */
        ProgressDialog progressDialog = new ProgressDialog(NotesVideoActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(NotesVideoActivity.this, "", "Please Wait...",
                        true);
            }
        }

        /**
         * Runs off the UI thread. Any network or encoding error is printed and makes the result
         * null.
         */
        @Override
        protected String doInBackground(String... text) {
            String result = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // All seven fields are read from PreferenceHelper when the task runs on its worker
            // thread, so they reflect whatever chapter selection is stored at that moment.
            nameValuePairs.add(new BasicNameValuePair("user_id", preferenceHelper.getUserid()));
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairs.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            nameValuePairs.add(new BasicNameValuePair("subjectid", preferenceHelper.getSubjectid()));
            nameValuePairs.add(new BasicNameValuePair("chapterid", preferenceHelper.getChapterid()));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(NotesVideoActivity.this)));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/diac/api_v1/get_mpsc_chapter_videos.php");

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A new list replaces the previous one before parsing, so a failed reply leaves this
            // tab empty instead of showing older entries.
            getVideoDatalist = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(result);
                try {
                    // Boolean.parseBoolean is true only for "true" in any letter case. For
                    // example, "True" gives true, while "1" or "yes" gives false and leads to the
                    // message toast.
                    boolean status = Boolean.parseBoolean(json.getString("status"));
                    if (status) {
                        try {
                            // Has its own try so that a missing is_buy_course does not stop the
                            // list from being parsed.
                            allowNotesVideo = Boolean.parseBoolean(json.getString("is_buy_course"));
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                        JSONArray data = json.getJSONArray("data");
                        // getString throws when an item lacks one of the six keys. Items added
                        // before that item stay in the list, and that item and the ones after it
                        // are dropped.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject contact = data.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id" , contact.getString("id"));
                            map.put("title" , contact.getString("title"));
                            map.put("video_lang" , contact.getString("video_lang"));
                            map.put("short_desc" , contact.getString("short_desc"));
                            map.put("thumb_url" , contact.getString("thumb_url"));
                            map.put("video_url" , contact.getString("video_url"));
                            getVideoDatalist.add(map);
                        }
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(NotesVideoActivity.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            // The adapter is set even for an empty list so the notes adapter, if it was shown, is
            // replaced.
            final VideolistAdapter videolistAdapter = new VideolistAdapter(NotesVideoActivity.this, getVideoDatalist);
            myRecyclerview.setAdapter(videolistAdapter);
            if (getVideoDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Runs after every reply, including failures, because all parsing errors are caught
            // above.
            progressDialog.dismiss();

            // This handler matches the one installed by the video button when it reuses the cached
            // list, so both paths open the same screens.
            videolistAdapter.setOnItemListener(new VideolistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    if (allowNotesVideo) {
                        Intent goToNext = new Intent( NotesVideoActivity.this, MusicPlayerActivity.class);
                        goToNext.putExtra("video_url" , item.get("video_url"));
                        goToNext.putExtra("video_name" , item.get("title"));
                        startActivity(goToNext);
                    } else {
                        Intent goToNext = new Intent( NotesVideoActivity.this, PaymentActivity.class);
                        startActivity(goToNext);
                    }
                }
            });

        }
    }


    /**
     * Works the same way as gettingVideo but posts to the notes endpoint. Each item stores pdf_url
     * in place of video_lang and video_url, and clicks open the PDF reader.
     */
    class gettingNotes extends AsyncTask<String, String, String> {

        /**
         * Same role as in gettingVideo: a never-shown placeholder so progressDialog is never null.
         */
        ProgressDialog progressDialog = new ProgressDialog(NotesVideoActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(NotesVideoActivity.this, "", "Please Wait...",
                        true);
            }
        }

        /**
         * Sends the same seven form fields as the video request. Errors are printed and leave the
         * result null.
         */
        @Override
        protected String doInBackground(String... text) {
            String result = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("user_id", preferenceHelper.getUserid()));
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairs.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            nameValuePairs.add(new BasicNameValuePair("subjectid", preferenceHelper.getSubjectid()));
            nameValuePairs.add(new BasicNameValuePair("chapterid", preferenceHelper.getChapterid()));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(NotesVideoActivity.this)));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/diac/api_v1/get_mpsc_chapter_notes.php");

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Replacing the list first means a failed reply clears the notes tab, so the next
            // click on that tab requests the list again.
            getNoteDatalist = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(result);
                try {
                    // Same status rule as the video reply: only "true" in any letter case counts
                    // as success.
                    boolean status = Boolean.parseBoolean(json.getString("status"));
                    if (status) {
                        try {
                            allowNotesVideo = Boolean.parseBoolean(json.getString("is_buy_course"));
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject contact = data.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id" , contact.getString("id"));
                            map.put("title" , contact.getString("title"));
                            map.put("short_desc" , contact.getString("short_desc"));
                            map.put("thumb_url" , contact.getString("thumb_url"));
                            // Later passed to the PDF reader under the extra name pdfUrl, together
                            // with thumb_url.
                            map.put("pdf_url" , contact.getString("pdf_url"));
                            getNoteDatalist.add(map);
                        }
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(NotesVideoActivity.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                // A null or non-JSON reply ends up here and leaves getNoteDatalist empty.
                e.getStackTrace();
            }
            final NoteslistAdapter noteslistAdapter = new NoteslistAdapter(NotesVideoActivity.this, getNoteDatalist);
            myRecyclerview.setAdapter(noteslistAdapter);
            if (getNoteDatalist.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
            } else {
                layEmpty.setVisibility(View.GONE);
            }
            // Dismissed after every reply, successful or not.
            progressDialog.dismiss();

            noteslistAdapter.setOnItemListener(new NoteslistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    // Reads the shared flag at click time, whichever task last set it.
                    if (allowNotesVideo) {
                        String pdf_url = item.get("pdf_url");
                        Intent goToNext = new Intent( NotesVideoActivity.this, PDFReaderFromPathActivity.class);
                        goToNext.putExtra("pdfUrl", pdf_url);
                        goToNext.putExtra("thumb_url" , item.get("thumb_url"));
                        startActivity(goToNext);
                    } else {
                        Intent goToNext = new Intent(NotesVideoActivity.this, PaymentActivity.class);
                        startActivity(goToNext);
                    }
                }
            });

        }
    }


}

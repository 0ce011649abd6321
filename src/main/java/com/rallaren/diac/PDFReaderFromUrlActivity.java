/*
 * Fetches a PDF address from a server and shows that PDF in a swipeable pager. onCreate reads the
 * page title and starts gettingPDF. That task posts the stored parentid, childid, rowid and an
 * access token to one of three endpoints, picked by which ids are positive, and takes pdf_url from
 * the JSON reply. RemotePDFViewPager then downloads the file and reports back through this
 * activity's DownloadFile.Listener methods. onSuccess builds the adapter and puts the pager into
 * root. The task and the callbacks share pdfFileUrl, progressDoalog and remotePDFViewPager, so the
 * callbacks rely on onPostExecute having set them first.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PDFReaderFromUrlActivity extends AppCompatActivity implements DownloadFile.Listener {


    LinearLayout root;
    PDFPagerAdapter adapter;
    PreferenceHelper preferenceHelper;
    DownloadFile.Listener listener;
    RemotePDFViewPager remotePDFViewPager;
    /**
     * The download spinner is created only in onPostExecute once a URL is accepted, so it is null
     * before that, which is why onDestroy checks it.
     */
    ProgressDialog progressDoalog;
    /**
     * Starts empty, so the .pdf test in onPostExecute fails unless the reply supplied a URL; the
     * download button sends whatever it holds at click time.
     */
    String pdfFileUrl="";
    gettingPDF loading;
    /**
     * Kept when the intent has no extras; otherwise replaced by the pageTitle extra and forwarded
     * as file_title.
     */
    String title ="Title";
    /**
     * Never reassigned here, so this literal is what DownloadingActivity receives as
     * file_thumb_url.
     */
    String thumb_url ="thumb_url";
    Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays; the
        // check limits it to Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window w = this.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        preferenceHelper = new PreferenceHelper(PDFReaderFromUrlActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = (TextView) findViewById(R.id.appTitle);

        btnDownload = (Button) findViewById(R.id.btnDownload);

        tvTitle.setText("PDF");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     finish();
                                                 }
                                             }
        );

        // With no extras, getExtras returns null and the NullPointerException is caught, leaving
        // title as "Title" and the toolbar text as "PDF".
        try {
            Bundle Bud = getIntent().getExtras();
            title = Bud.getString("pageTitle");
            tvTitle.setText(Html.fromHtml(title));

        }catch (Exception e){
            System.out.print(e.getMessage());
        }

        root = (LinearLayout) findViewById(R.id.remote_pdf_root);
        // The pager is given this activity so that its download events arrive at onSuccess,
        // onFailure and onProgressUpdate.
        listener = PDFReaderFromUrlActivity.this;
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(PDFReaderFromUrlActivity.this,DownloadingActivity.class);
                go.putExtra("file_url",pdfFileUrl);
                go.putExtra("file_title",title);
                go.putExtra("file_type","PDF");
                go.putExtra("file_thumb_url",thumb_url);
                startActivity(go);
            }
        });

        // The task is kept in a field so onDestroy can cancel it and close its dialog.
        loading = new gettingPDF();
        loading.execute();

    }

    @Override
    protected void onDestroy() {
        // After cancel(true), AsyncTask skips onPostExecute, so the task's dialog is closed here
        // instead.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        if (progressDoalog != null) {
            progressDoalog.dismiss();
        }
        super.onDestroy();
        // An adapter exists only after a successful download, so close is skipped otherwise.
        if (adapter!=null){
            adapter.close();
        }
    }

    /**
     * Clears root and adds the pager filling it, then hides the download spinner; onSuccess calls
     * it after onPostExecute has created both.
     */
    public void updateLayout(){
        root.removeAllViewsInLayout();
        root.addView(remotePDFViewPager,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        progressDoalog.dismiss();
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter opens the file by the name taken from the URL; destinationPath is not used.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        updateLayout();
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        // On failure only the spinner is closed, and root keeps its earlier content.
        progressDoalog.dismiss();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

        // Integer division gives whole kilobytes; for example, progress 512000 of total 1024000
        // shows "1000 KB" and "50% complete".
        progressDoalog.setMessage("Total PDF File size  : " + (total / 1024)+" KB\n\n" + "Downloading PDF " + (int) ((float) progress / total * 100.0F)+"% complete");
    }


    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True when an active network is connected or still connecting; only onPreExecute uses it.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    ///*************************************       ASYNC TASK *******************************************

    class gettingPDF extends AsyncTask<String, String, String> {

        /**
         * Starting with an unshown dialog lets onPostExecute and onDestroy call dismiss even when
         * no connection was found.
         */
        ProgressDialog progressDialog = new ProgressDialog(PDFReaderFromUrlActivity.this ,R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Returning here does not stop the task: doInBackground still runs, and its failure
            // ends in onPostExecute.
            if(!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }else{
                progressDialog= ProgressDialog.show(PDFReaderFromUrlActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "";
            String text = "";
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            parms.add(new BasicNameValuePair("parentid",preferenceHelper.getParentid()));
            parms.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            parms.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            parms.add(new BasicNameValuePair("token", ConstantVariable.getAccess(PDFReaderFromUrlActivity.this)));

            // An id that fails to parse, such as an empty or non-numeric string, stays 0 and
            // steers the endpoint choice.
            int parent = 0,child = 0,row = 0;
            try {
                parent = Integer.parseInt(preferenceHelper.getParentid());
            }catch (Exception ex){
                System.out.print(ex.getMessage());
            }
            try {
                child  = Integer.parseInt(preferenceHelper.getChildid());
            }catch (Exception ex){
                System.out.print(ex.getMessage());
            }
            try {
                row = Integer.parseInt(preferenceHelper.getRowid());
            }catch (Exception ex){
                System.out.print(ex.getMessage());
            }
            // Example: parent 4, child 2, row 0 selects the interview endpoint; parent 0 matches
            // no branch and leaves url empty.
            if (parent > 0 && child == 0 && row == 0 ){
                url = "https://portal.example/diac/api_v1/get_mpsc_other.php";
            }else if(parent > 0 && child > 0 && row == 0 ){
                url = "https://portal.example/diac/api_v1/get_mpsc_interview.php";
            }else if(parent > 0 && child > 0 && row > 0 ){
                url = "https://portal.example/diac/api_v1/get_mpsc_syllabus_fee.php";
            }


            // Any exception while sending or reading makes the result null, which the JSON parse
            // in onPostExecute then rejects.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(parms));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                text = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            }catch (Exception e){
                e.printStackTrace();
                text = null;
            }
            return text;
        }

        @Override
        protected void onPostExecute(String s) {

        // The outer catch covers a null or non-JSON body, and the inner one covers missing keys;
        // status passes only when its text is "true", ignoring case.
        try {
            JSONObject jsonObject = new JSONObject(s);
            try {
                if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each entry overwrites pdfFileUrl, so with several entries the last pdf_url
                    // wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        pdfFileUrl = jsonObject2.getString("pdf_url");
                    }
                } else {
                    Toast.makeText(PDFReaderFromUrlActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){
                System.out.print(ex.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
            progressDialog.dismiss();


            // Accepts only a non-empty URL containing ".pdf"; otherwise the toast below is shown.
            if (pdfFileUrl != null && pdfFileUrl.length() > 0 && pdfFileUrl.contains(".pdf")) {

                progressDoalog = new ProgressDialog(PDFReaderFromUrlActivity.this);
                progressDoalog.setMessage("Please wait....");
                progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDoalog.show();
                remotePDFViewPager = (RemotePDFViewPager)findViewById(R.id.pdfViewPager);
                // The pager downloads pdfFileUrl and reports to listener; it joins root only when
                // onSuccess calls updateLayout.
                remotePDFViewPager = new RemotePDFViewPager(PDFReaderFromUrlActivity.this, pdfFileUrl, listener);
                // The download button is made visible only once a URL has been accepted.
                btnDownload.setVisibility(View.VISIBLE);
                remotePDFViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                    }
                });
            } else {
                // Reached on no connection, a failed request, status false, or a URL without
                // ".pdf".
                Toast.makeText(PDFReaderFromUrlActivity.this, "Invalid uploaded PDF file.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

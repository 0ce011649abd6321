/*
 * Downloads a PDF from a URL given by the caller and shows it page by page, with a button that
 * hands the same file to DownloadingActivity. onCreate reads pdfUrl, title and thumb_url from the
 * intent. If the URL contains ".pdf", it shows a spinner and creates a RemotePDFViewPager with
 * this activity as its DownloadFile.Listener. The library then calls onProgressUpdate while
 * fetching and finally onSuccess or onFailure. onSuccess builds a PDFPagerAdapter over the local
 * copy and swaps the pager into the root layout, and onDestroy closes that adapter.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

/**
 * PDFReaderFromUrlActivity's screen for a PDF whose URL the caller passes (extras pdfUrl, title,
 * thumb_url), with no server lookup.
 */
public class PDFReaderFromPathActivity extends AppCompatActivity implements DownloadFile.Listener {

    LinearLayout root;
    PDFPagerAdapter adapter;
    RemotePDFViewPager remotePDFViewPager;
    ProgressDialog progressDoalog;
    /**
     * These defaults apply only when the extras are missing entirely; if extras exist without
     * pdfUrl, pdfFileUrl becomes null, which the ".pdf" check below handles.
     */
    String pdfFileUrl = "";
    String title = "PDF";
    String thumb_url = "";
    Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = (TextView) findViewById(R.id.appTitle);
        tvTitle.setText("PDF");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            Bundle extras = getIntent().getExtras();
            pdfFileUrl = extras.getString("pdfUrl");
            thumb_url = extras.getString("thumb_url");
            // The two-argument getString keeps "PDF" when the title key is absent. Html.fromHtml
            // renders markup in the title, so "&amp;" is displayed as "&".
            title = extras.getString("title", title);
            tvTitle.setText(Html.fromHtml(title));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        root = (LinearLayout) findViewById(R.id.remote_pdf_root);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        // Hidden until a download actually starts, so no download is offered for a URL that fails
        // the check below.
        btnDownload.setVisibility(View.GONE);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(PDFReaderFromPathActivity.this, DownloadingActivity.class);
                go.putExtra("file_url", pdfFileUrl);
                go.putExtra("file_title", title);
                go.putExtra("file_type", "PDF");
                go.putExtra("file_thumb_url", thumb_url);
                startActivity(go);
            }
        });

        // This is a case-sensitive substring test: "a.pdf?x=1" passes, while "a.PDF" is rejected.
        if (pdfFileUrl != null && pdfFileUrl.contains(".pdf")) {
            progressDoalog = new ProgressDialog(PDFReaderFromPathActivity.this);
            progressDoalog.setMessage("Please wait....");
            progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDoalog.show();
            // Constructing the pager starts the download, and the listener callbacks use
            // progressDoalog, so the dialog must exist before this line.
            remotePDFViewPager = new RemotePDFViewPager(PDFReaderFromPathActivity.this, pdfFileUrl, this);
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(PDFReaderFromPathActivity.this, "Invalid uploaded PDF file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is assigned only in onSuccess, so it stays null when the download never
        // completed.
        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        // Clears the placeholder views without requesting a layout pass; the addView call that
        // follows triggers one.
        root.removeAllViewsInLayout();
        root.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDoalog.dismiss();
    }

    @Override
    public void onFailure(Exception e) {
        // The spinner closes and the screen stays empty with no message, while the Download button
        // remains visible.
        e.printStackTrace();
        progressDoalog.dismiss();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // KB uses integer division, and the percent uses float division cast to int. For example,
        // progress 512000 of total 1024000 shows "1000 KB" and "50%". A total of 0 gives NaN or
        // infinity, which the cast turns into 0 or Integer.MAX_VALUE.
        progressDoalog.setMessage("Total PDF File size  : " + (total / 1024) + " KB\n\n" + "Downloading PDF " + (int) ((float) progress / total * 100.0F) + "% complete");
    }
}

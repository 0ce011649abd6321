/*
 * Plays one YouTube video in a WebView by loading YouTube's embed page for the video_id extra,
 * with JavaScript enabled and a WebChromeClient set for the page. The toolbar title starts as
 * "Video" and is replaced by the video_name extra, parsed as HTML, when that extra can be read.
 * The toolbar's up arrow only finishes the screen. FLAG_SECURE keeps the window out of screenshots
 * and screen recordings.
 */
package com.rallaren.diac;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Plays the YouTube video video_id (titled video_name) in a WebView on YouTube's embed page.
 */
public class ActivityYoutube extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Video");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stays empty when the extras are absent, because the lookup below then throws and is
        // caught, which also leaves the title as "Video".
        String video_id = "";
        try {
            Bundle extras = getIntent().getExtras();
            video_id = extras.getString("video_id");
            appTitle.setText(Html.fromHtml(extras.getString("video_name")));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + video_id);
    }
}

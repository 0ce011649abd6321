/*
 * Lists locally stored download records from DatabaseStorage, first deleting records whose
 * creation time is more than two whole days away from now. All work happens in onCreate in a fixed
 * order: prune, reread the records, bind them to DownloadedAdapter and toggle the empty
 * placeholder. Tapping an item opens a PDF viewer or a video player screen chosen by its file
 * type, passing the stored path and file name parts as extras.
 */
package com.rallaren.diac;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.adapter.DownloadedAdapter;
import com.rallaren.db.DatabaseStorage;
import com.rallaren.db.StorageModal;
import com.rallaren.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DownloadedActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * Replaced by a fresh database read after pruning, so deleted records never reach the adapter.
     */
    private ArrayList<StorageModal> getDatalist;
    LinearLayout layEmpty;
    PreferenceHelper preferenceHelper;
    DatabaseStorage databaseStorage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_recycler_view);

        // FLAG_SECURE keeps this list out of screenshots and non-secure displays on API 11 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        //Initializing Toolbar and setting it as the actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        databaseStorage = new DatabaseStorage(DownloadedActivity.this);
        preferenceHelper = new PreferenceHelper(DownloadedActivity.this);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);

        appTitle.setText("Downloaded");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);

        //Initializing the download list
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myRecyclerview.setLayoutManager(linearLayoutManager);

        getDatalist = new ArrayList<>();

        //Remove records of downloads older than two days
        ArrayList<StorageModal>  listdata = databaseStorage.Get_ALLRecords();
        for (int i = 0; i < listdata.size(); i++) {
            try {
                StorageModal modal = listdata.get(i);
                int dbId = modal.getID();
                // The current time is formatted and then reparsed with the same pattern, which
                // drops milliseconds so both dates are compared at second precision.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String date = df.format(Calendar.getInstance().getTime());
                String fileCreatedAt =modal.getFileCreatedAt();

                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String inputString1 = date;
                String inputString2 = fileCreatedAt;

                Date date1 = myFormat.parse(inputString1);
                // fileCreatedAt must match yyyy-MM-dd HH:mm:ss; a null or unparsable value goes to
                // the catch, which logs and keeps that record while the loop continues.
                Date date2 = myFormat.parse(inputString2);
                long diff = date1.getTime() - date2.getTime();

                // Integer division truncates to whole days before abs, so 2 days 23 hours gives 2
                // and is kept while 3 days 1 hour gives 3 and is deleted; abs treats future
                // timestamps the same way.
                long numOfDays = Math.abs(diff / (24 * 60 * 60 * 1000));
                String diffDays = Long.toString(numOfDays);
                if (numOfDays>2) {
                    databaseStorage.Delete_Records(dbId);
                }
                Log.e("HERE", "HERE: " + diffDays);
            }catch (Exception e)
            {
                Log.e("DIDN'T WORK", "exception " + e);
            }
        }




        //Put All Download Detail Here

        getDatalist = databaseStorage.Get_ALLRecords();

        DownloadedAdapter adapter = new DownloadedAdapter(DownloadedActivity.this, getDatalist);

        myRecyclerview.setAdapter(adapter);

        if (getDatalist.size() == 0) {
            layEmpty.setVisibility(View.VISIBLE);

        } else {
            layEmpty.setVisibility(View.GONE);

        }

        adapter.setOnItemListener(new DownloadedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StorageModal item, int position) {
                // Types match ignoring case; a type other than PDF or VIDEO does nothing on tap,
                // and a null type throws.
                if (item.getFileType().equalsIgnoreCase("PDF")) {

                    String pdf_path = item.getPdfVideoPath();

                    Intent intent = new Intent(DownloadedActivity.this, DownloadedPDFFromPathActivity.class);
                    intent.putExtra("pdf_video_path", pdf_path);
                    intent.putExtra("file_name", item.getFileName());
                    intent.putExtra("file_extension", item.getFileExtension());
                    intent.putExtra("file_basename", item.getFileBasename());

                    startActivity(intent);

                } else if (item.getFileType().equalsIgnoreCase("VIDEO")) {

                    // The stored path goes under video_url and the title under video_name, the
                    // same keys DemoLectureActivity passes to its player.
                    String video_url = item.getPdfVideoPath();

                    Intent intent = new Intent(DownloadedActivity.this, DownloadedMusicPlayerActivity.class);
                    intent.putExtra("video_url", video_url);
                    intent.putExtra("video_name", item.getTitle());
                    intent.putExtra("file_name", item.getFileName());
                    intent.putExtra("file_extension", item.getFileExtension());
                    intent.putExtra("file_basename", item.getFileBasename());

                    startActivity(intent);

                }

            }
        });

    }

}

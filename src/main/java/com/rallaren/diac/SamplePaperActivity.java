/*
 * Shows a vertical list of sample papers in a RecyclerView through SamplePaperAdapter and opens
 * PDFReaderFromUrlActivity when an item is tapped. The list is built in onCreate instead of being
 * fetched, and the empty-state layout is shown only when the list has no entries.
 */
package com.rallaren.diac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.adapter.SamplePaperAdapter;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SamplePaperActivity extends AppCompatActivity{

    LinearLayout layEmpty;
    private RecyclerView myRecyclerview;
    private ArrayList<HashMap<String, String>> getDatalist;

    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);
        // FLAG_SECURE keeps this screen's contents out of screenshots and screen recordings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,

                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceHelper = new PreferenceHelper(this);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Sample Paper");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        // The empty layout starts hidden and is shown again below only if the list turns out to be
        // empty.
        layEmpty.setVisibility(View.GONE);

        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Builds ten rows whose only key is "id", holding "0" through "9"; the adapter gets this
        // same list instance.
        getDatalist = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;
        for (int i = 0; i < 10; i++){

            map = new HashMap<String, String>();
            map.put("id", String.valueOf(i));
            getDatalist.add(map);

        }

        final SamplePaperAdapter adapter = new SamplePaperAdapter(SamplePaperActivity.this, getDatalist);
        myRecyclerview.setAdapter(adapter);

        // With the ten entries built above, the else branch runs and the empty layout stays
        // hidden.
        if (getDatalist.size() == 0) {
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            layEmpty.setVisibility(View.GONE);
        }
        adapter.setOnItemListener(new SamplePaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HashMap<String, String> item, int position) {

                // The reader is opened with no extras, so the tapped item and position are not
                // passed on.
                Intent intent = new Intent(SamplePaperActivity.this,PDFReaderFromUrlActivity.class);
                startActivity(intent);

            }
        });

    }
}

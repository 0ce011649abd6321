/*
 * Builds the dashboard menu from the titles array, one map per entry with its index as "id", and
 * shows it through MPSCChildAdapter. A tap stores the entry's title through PreferenceHelper, then
 * uses the stored index to pick the class at the same index in screens and starts it. The last
 * entry, Logout, also calls distorePreferenceHelper and opens LoginActivity as a fresh task,
 * finishing the dashboard.
 */
package com.rallaren.diac;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallaren.adapter.MPSCChildAdapter;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One entry per top-level screen, and Logout. A tap stores the entry's title as the selected menu,
 * which the test screens show as their title.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * Must keep the same length and order as screens, because entry i opens screens[i]; for
     * example "Sample Papers" (index 7) opens SamplePaperActivity.
     */
    static final String[] titles = {"Competitive Exams", "Live Test", "Demo Lectures", "MPSC with DIAC", "DIAC Updates",
            "MPSC Guidance", "MPSC Updates", "Sample Papers", "Downloads", "Notifications", "Profile", "Support",
            "Contact us", "Logout"};
    /**
     * The Logout slot holds LoginActivity, and onItemClick checks for that class to take the
     * logout path.
     */
    static final Class<?>[] screens = {MPSCParentActivity.class, LiveMPSCParentActivity.class, DemoLectureActivity.class,
            MPSCWithDiacActivity.class, MPSCDiacUpdatesActivity.class, MPSCGuidanceActivity.class, MPSCUpdatesActivity.class,
            SamplePaperActivity.class, DownloadedActivity.class, NotificationActivity.class, ProfileEditActivity.class,
            SupportActivity.class, ContactusActivity.class, LoginActivity.class};
    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recycler_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.appTitle)).setText("Dashboard");
        preferenceHelper = new PreferenceHelper(this);

        ArrayList<HashMap<String, String>> getDatalist = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, String> hMap = new HashMap<>();
            // Stores the index as text; onItemClick parses it back to pick the screen, so the
            // lookup goes by the map rather than the adapter position.
            hMap.put("id", String.valueOf(i));
            hMap.put("title", titles[i]);
            getDatalist.add(hMap);
        }
        RecyclerView myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        MPSCChildAdapter adapter = new MPSCChildAdapter(this, getDatalist);
        myRecyclerview.setAdapter(adapter);
        adapter.setOnItemListener(new MPSCChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HashMap<String, String> item, int position) {
                // Stored before the next screen starts, so that screen can read the selection.
                preferenceHelper.putSelectedMenu(item.get("title"));
                Class<?> screen = screens[Integer.parseInt(item.get("id"))];
                Intent i = new Intent(DashboardActivity.this, screen);
                if (screen == LoginActivity.class) {
                    preferenceHelper.distorePreferenceHelper();
                    // CLEAR_TASK together with NEW_TASK drops the back stack, so Back from the
                    // login screen does not return to the dashboard.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                } else {
                    startActivity(i);
                }
            }
        });
    }
}

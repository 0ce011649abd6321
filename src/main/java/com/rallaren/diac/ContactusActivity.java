/*
 * Shows a static contact screen: it inflates its layout and blocks screenshots with FLAG_SECURE on
 * Honeycomb and later. It installs the toolbar as the action bar titled "Contact us" and closes
 * itself when the toolbar's navigation icon is tapped.
 */
package com.rallaren.diac;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class ContactusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtTitle=findViewById(R.id.appTitle);
        txtTitle.setText("Contact us");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whatever activity is below on the back stack rather than to
                // a declared parent.
                finish();
            }
        });
    }

}

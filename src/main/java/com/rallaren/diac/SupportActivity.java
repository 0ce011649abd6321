/*
 * Sends a support message to the support endpoint, together with the stored user id, using a form
 * prefilled with the stored name, email and mobile. The Submit handler copies the fields into the
 * activity's get* strings, checks them in order, and starts a supportTask that reads those strings
 * from its background thread. When the status is "true" the server message is shown and the task
 * is restarted at DashboardActivity; otherwise only the message is shown. onDestroy cancels any
 * running task and dismisses its dialog.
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {
    int userID = 0;
    EditText txtUsername, txtEmailAddress, txtMobileNo, txtMessage;
    String getUsername, getEmailAddress, getMobileNo, getMessage;
    Button btnSubmit;
    /**
     * Supplies the prefilled contact fields and the userid sent with each message.
     */
    PreferenceHelper preferenceHelper;
    /**
     * Null until the first valid submit, hence the null check in onDestroy.
     */
    supportTask sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_feedback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays; the version
            // check limits it to Honeycomb and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        preferenceHelper=new PreferenceHelper(SupportActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Support");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
        txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
        txtMessage = (EditText) findViewById(R.id.txtMessage);

        // An exception from one getter skips the setText calls after it, leaving those fields
        // blank for the user to fill.
        try {
            txtUsername.setText(preferenceHelper.getUsername());
            txtEmailAddress.setText(preferenceHelper.getUseremail());
            txtMobileNo.setText(preferenceHelper.getUsermobile());
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             getUsername = txtUsername.getText().toString();
                                             getEmailAddress = txtEmailAddress.getText().toString();
                                             getMobileNo = txtMobileNo.getText().toString();
                                             getMessage = txtMessage.getText().toString();

                                             // Only the first failing check shows a toast; email
                                             // and mobile are each checked for presence before
                                             // their format is checked by the ConstantVariable
                                             // helpers.
                                             if (getUsername == null || getUsername.length() == 0) {
                                                 Toast.makeText(SupportActivity.this, "Fill full Name", Toast.LENGTH_LONG).show();
                                             } else if (getEmailAddress == null || getEmailAddress.length() == 0) {
                                                 Toast.makeText(SupportActivity.this, "Fill email ID", Toast.LENGTH_LONG).show();
                                             } else if (ConstantVariable.eMailValidation(getEmailAddress) == false) {
                                                 Toast.makeText(SupportActivity.this, "Invalid email ID.", Toast.LENGTH_LONG).show();
                                             } else if (getMobileNo == null || getMobileNo.length() == 0) {
                                                 Toast.makeText(SupportActivity.this, "Fill Mobile Number", Toast.LENGTH_LONG).show();
                                             } else if (ConstantVariable.mobNumberValidation(getMobileNo) == false) {
                                                 Toast.makeText(SupportActivity.this, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
                                             } else if (getMessage == null || getMessage.length() == 0) {
                                                 Toast.makeText(SupportActivity.this, "Fill your Message", Toast.LENGTH_LONG).show();
                                             } else {
                                                 // Each submit creates a new task because an
                                                 // AsyncTask runs only once; an earlier task that is
                                                 // still running can no longer be reached from
                                                 // onDestroy.
                                                 sending = new supportTask();
                                                 sending.execute();
                                             }
                                         }
                                     }
        );
    }

    @Override
    protected void onDestroy() {
        if (sending != null) {
            sending.cancel(true);
            sending.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    class supportTask extends AsyncTask<String, String, String> {

        /**
         * Built unshown so the field is never null; onPreExecute replaces it with a shown dialog
         * only when a network is present.
         */
        ProgressDialog progressDialog = new ProgressDialog(SupportActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With no network the request is still attempted; only the dialog is skipped and a
            // toast is shown.
            if (isConnection() == false) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(SupportActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();

            // userid comes from preferences, while name, email and mobile are the form values as
            // the user left them.
            mNameValuePairs.add(new BasicNameValuePair("userid", preferenceHelper.getUserid()));
            mNameValuePairs.add(new BasicNameValuePair("name", getUsername));
            mNameValuePairs.add(new BasicNameValuePair("email", getEmailAddress));
            mNameValuePairs.add(new BasicNameValuePair("mobile", getMobileNo));
            mNameValuePairs.add(new BasicNameValuePair("message", getMessage));

            String chkResponces = null;

            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpPost mHttpPost = new HttpPost("https://edu-portal.example/diac/api_v1/support.php");
                mHttpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

                // Any failure while building, sending or reading the request leaves chkResponces
                // null.
                chkResponces = EntityUtils.toString(mHttpResponse.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return chkResponces;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result throws here and is only logged by the outer catch, so
                // the user gets no toast in that case.
                JSONObject obj = new JSONObject(result);

                try {
                    // parseBoolean is true only for the text "true", ignoring case, so any other
                    // status goes to the message-only branch.
                    boolean status = Boolean.parseBoolean(obj.getString("status"));
                    if (status) {
                        Toast.makeText(SupportActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(SupportActivity.this,DashboardActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task and
                        // makes DashboardActivity its only one, so Back does not return to this
                        // form.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(SupportActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after both outcomes, including after finish on success, so the dialog is always
            // closed.
            progressDialog.dismiss();
        }
    }

    protected boolean isConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a link is still being set up, so a network
        // that is only connecting counts as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

/*
 * Checks the one-time code the user types against the server and, on success, saves the returned
 * user profile and restarts the task at the dashboard. onCreate reads the mobile number and user
 * id from the launching intent and wires the button. A click copies the typed code into getOTP and
 * starts verifyOTP: its background step posts user_id, mobile and otp as a form, and its UI-thread
 * step parses the JSON reply. mobileNo, userID and getOTP are the state shared between the click
 * handler and the task, so getOTP must be set before execute is called.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Verifies the OTP sent after sign-up (extras mobileNo and userID), stores the user and opens the
 * dashboard.
 */
public class OTPActivity extends AppCompatActivity {
    EditText txtOTP;
    Button btnVerify;
    /**
     * mobileNo and userID come from the intent extras; getOTP is written by the click handler on
     * the UI thread and read by verifyOTP on its background thread.
     */
    String mobileNo, userID, getOTP;
    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays; the
            // version check limits the call to Honeycomb and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        preferenceHelper = new PreferenceHelper(this);
        // If the activity is started without extras, getExtras returns null and the catch absorbs
        // the exception, leaving both ids null for the request.
        try {
            Bundle extras = getIntent().getExtras();
            mobileNo = extras.getString("mobileNo");
            userID = extras.getString("userID");
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        txtOTP = (EditText) findViewById(R.id.txtOTP);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOTP = txtOTP.getText().toString();
                // Only an empty entry is rejected here; length and format are left for the server
                // to judge.
                if (getOTP.length() == 0) {
                    Toast.makeText(OTPActivity.this, "Enter OTP", Toast.LENGTH_LONG).show();
                } else {
                    // A new task is created on every click because an AsyncTask instance can be
                    // executed only once.
                    new verifyOTP().execute();
                }
            }
        });
    }

    class verifyOTP extends AsyncTask<String, String, String> {

        /**
         * This unshown dialog is replaced in onPreExecute when a network is available; otherwise
         * it remains, so onPostExecute always has a dialog object to dismiss.
         */
        ProgressDialog progressDialog = new ProgressDialog(OTPActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no network only a toast is shown; doInBackground still runs, and the failed
            // request reaches onPostExecute as a null result.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(OTPActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
            mNameValuePairs.add(new BasicNameValuePair("user_id", userID));
            mNameValuePairs.add(new BasicNameValuePair("mobile", mobileNo));
            mNameValuePairs.add(new BasicNameValuePair("otp", getOTP));

            // Stays null if any step of the request throws, and that null is what onPostExecute
            // receives.
            String chkResponces = null;
            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpPost mHttpPost = new HttpPost(ConstantVariable.OTP_verify_url);
                mHttpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
                chkResponces = EntityUtils.toString(mHttpResponse.getEntity());
            } catch (Exception e) {
                e.getStackTrace();
            }
            return chkResponces;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result makes this throw, so the catch skips navigation and
                // the user stays on this screen with no message.
                JSONObject obj = new JSONObject(result);
                // The status is read as a string and parsed, so only a value spelling "true" in
                // any case counts as success; for example "1" is treated as a failure.
                if (Boolean.parseBoolean(obj.getString("status"))) {
                    // Only the first element of data is used. Each of the six getString calls
                    // throws if its key is missing, which aborts before anything is stored.
                    JSONObject user = obj.getJSONArray("data").getJSONObject(0);
                    preferenceHelper.putUserInfo(user.getString("id"), user.getString("username"), user.getString("email"),
                            user.getString("mobile"), user.getString("profile_pic"), user.getString("my_referral"));
                    Intent i = new Intent(OTPActivity.this, DashboardActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity of the current
                    // task, so Back from the dashboard cannot return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(OTPActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            // Reached in both the success and failure branches and after a caught exception, so
            // the dialog closes in every case.
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true when an active network exists and is connected or connecting; it does not show
     * that the server itself can be reached.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

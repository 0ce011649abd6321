/*
 * Collects sign-up details, checks them on the UI thread, then posts them with a device identifier
 * and push token to the sign-up endpoint from a background task. The click handler copies the
 * field text into the activity's get* fields, and the inner task reads those fields later in
 * doInBackground, so they must be set before execute is called. onPreExecute shows a progress
 * dialog, doInBackground returns the raw response body or null, and onPostExecute parses the JSON
 * and either opens OTPActivity or shows the server message. onDestroy cancels a running task and
 * dismisses its dialog.
 */
package com.rallaren.diac;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallaren.notification.SharedPrefManager;
import com.rallaren.utils.ConstantVariable;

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

public class SignupActivity extends AppCompatActivity {
    Button btnLogin, btnSignup;
    EditText txtUser, txtMobile, txtPassword, txtZipcode, txtReferral;

    /**
     * A snapshot of the form values, taken on each Signup click and read later from the background
     * thread by the signup task.
     */
    String getUsername, getMobile, getPassword, getZipcode, getRerral;
    /**
     * Stays null until the first valid submit, which is why onDestroy checks it before use.
     */
    signup signingUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays; the version
            // check limits it to Honeycomb and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        txtUser = (EditText) findViewById(R.id.txtUser);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtZipcode = (EditText) findViewById(R.id.txtZipcode);
        txtReferral = (EditText) findViewById(R.id.txtReferral);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSignup = (Button) findViewById(R.id.btnSignup);

        btnSignup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getUsername = txtUser.getText().toString();
                                            getMobile = txtMobile.getText().toString();
                                            getPassword = txtPassword.getText().toString();
                                            getZipcode = txtZipcode.getText().toString();
                                            getRerral = txtReferral.getText().toString();
                                            // The checks run in a fixed order and only the first
                                            // failing one shows a toast; the referral field is
                                            // never checked, so an empty one is sent as an empty
                                            // string.
                                            if (getUsername == null || getUsername.length() == 0) {
                                                Toast.makeText(SignupActivity.this, "Enter Name", Toast.LENGTH_LONG).show();
                                            } else if (getMobile == null || getMobile.length() == 0) {
                                                Toast.makeText(SignupActivity.this, "Enter Mobile Number", Toast.LENGTH_LONG).show();
                                            } else if (ConstantVariable.mobNumberValidation(getMobile) == false) {
                                                Toast.makeText(SignupActivity.this, "Invalid Mobile Number", Toast.LENGTH_LONG).show();
                                            } else if (getPassword == null || getPassword.length() == 0) {
                                                Toast.makeText(SignupActivity.this, "Choose Password", Toast.LENGTH_LONG).show();
                                            } else if (getZipcode == null || getZipcode.length() == 0) {
                                                Toast.makeText(SignupActivity.this, "Enter Area Pin code", Toast.LENGTH_LONG).show();
                                            } else if (getZipcode.length() != 6) {
                                                Toast.makeText(SignupActivity.this, "Invalid Area Pin code", Toast.LENGTH_LONG).show();
                                            } else {
                                                // Each click creates a new task because an AsyncTask
                                                // instance can run only once; the field keeps only
                                                // the latest task, so onDestroy reaches just that
                                                // one.
                                                signingUp = new signup();
                                                signingUp.execute();
                                            }
                                        }
                                    }
        );

        btnLogin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(SignupActivity.this, LoginActivity.class);
                                            startActivity(i);
                                            // finish removes this screen, so Back from the login
                                            // screen does not return here.
                                            finish();
                                        }
                                    }
        );
    }

    @Override
    protected void onDestroy() {
        if (signingUp != null) {
            signingUp.cancel(true);
            // This works even after a start with no network, because the field then still holds
            // the unshown dialog built with the task.
            signingUp.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    class signup extends AsyncTask<String, String, String> {

        /**
         * Built unshown so the field is never null; onPreExecute replaces it with a shown dialog
         * only when a network is present.
         */
        ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With no network the task still goes on to doInBackground; only the dialog is skipped
            // and a toast is shown instead.
            if (isConnection() == false) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(SignupActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            String getTokenStr = "";

            try {
                // If reading the token throws, getTokenStr stays "" and the request is sent with
                // an empty device_token.
                getTokenStr = SharedPrefManager.getInstance(SignupActivity.this).getDeviceToken();

            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();

            mNameValuePairs.add(new BasicNameValuePair("name", getUsername));
            mNameValuePairs.add(new BasicNameValuePair("mobile", getMobile));
            mNameValuePairs.add(new BasicNameValuePair("password", getPassword));
            mNameValuePairs.add(new BasicNameValuePair("pincode", getZipcode));
            // getDeviceIMEI runs here on the background thread and returns null when the
            // phone-state permission is not granted.
            mNameValuePairs.add(new BasicNameValuePair("imei", getDeviceIMEI()));
            mNameValuePairs.add(new BasicNameValuePair("refer_code", getRerral));
            mNameValuePairs.add(new BasicNameValuePair("device_type", "Android"));
            mNameValuePairs.add(new BasicNameValuePair("device_token", getTokenStr));

            String chkResponces = null;

            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpPost mHttpPost = new HttpPost("https://edu-portal.example/diac/api_v1/signup.php");
                mHttpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
                // Any failure while building, sending or reading the request leaves chkResponces
                // null, and onPostExecute treats that as a network problem.
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

                chkResponces = EntityUtils.toString(mHttpResponse.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return chkResponces;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null result makes the JSONObject constructor throw, so control goes to the
                // outer catch, which shows the no-internet toast; malformed non-null text ends
                // there with no message.
                JSONObject obj = new JSONObject(result);

                try {
                    // parseBoolean is true only for the text "true", ignoring case, so a status of
                    // "1" or "yes" counts as failure.
                    boolean status = Boolean.parseBoolean(obj.getString("status"));
                    if (status) {
                        String customerID = obj.getString("user_id");
                        Intent i = new Intent(SignupActivity.this, OTPActivity.class);
                        i.putExtra("mobileNo", getMobile);
                        i.putExtra("userID", customerID);
                        // The sign-up screen is not finished, so Back from the OTP screen returns
                        // to the filled form.
                        startActivity(i);

                    } else {
                        Toast.makeText(SignupActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (result == null) {
                    Toast.makeText(SignupActivity.this, getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after both outcomes and closes either the shown dialog or the unshown one built
            // with the task.
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the telephony device id, or the Android ID when that is null or empty, or null when
     * the permission is not granted.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;

        int permissionCheck = ContextCompat.checkSelfPermission(SignupActivity.this, Manifest.permission.READ_PHONE_STATE);

        // A non-zero value means not PERMISSION_GRANTED; the permission is requested with code 1,
        // and this call returns null without waiting for the answer.
        if (permissionCheck != 0) {
            ActivityCompat.requestPermissions(SignupActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                try {
                    deviceUniqueIdentifier = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Fall back to the Android ID when no device id is available
            try {
                if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
                    deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deviceUniqueIdentifier;
    }

    protected boolean isConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a link is still being set up, so a network
        // that is only connecting counts as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

/*
 * Opens with a check of the stored user id: any value other than "0" sends the user straight to
 * DashboardActivity without showing a layout. Otherwise the login form checks the mobile number
 * and then the password. The login task posts them to the login url with the access value, the
 * device type and the push device token. On a true status the first user record is stored through
 * putUserInfo and the dashboard opens; otherwise the server's message is shown. The Sign up button
 * opens SignupActivity.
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

import com.rallaren.notification.SharedPrefManager;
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
 * The launcher: a stored user goes straight to the dashboard, anyone else logs in here.
 */
public class LoginActivity extends AppCompatActivity {
    Button btnLogin, btnSignup;
    EditText txtMobile, txtPassword;
    /**
     * Read from the fields on each tap, then read again by the login task's background step, which
     * posts these values.
     */
    String getMobile, getPassword;
    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = new PreferenceHelper(this);
        // "0" stands for no stored user; any other id skips the form, and the return stops
        // onCreate before setContentView.
        if (!preferenceHelper.getUserid().equals("0")) {
            startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSignup = (Button) findViewById(R.id.btnSignup);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMobile = txtMobile.getText().toString();
                getPassword = txtPassword.getText().toString();
                // The checks run in order, so only the first problem is reported: an empty mobile
                // number, then one rejected by mobNumberValidation, then an empty password.
                if (getMobile.length() == 0) {
                    Toast.makeText(LoginActivity.this, "Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (!ConstantVariable.mobNumberValidation(getMobile)) {
                    Toast.makeText(LoginActivity.this, "Invalid Mobile Number", Toast.LENGTH_LONG).show();
                } else if (getPassword.length() == 0) {
                    Toast.makeText(LoginActivity.this, "Enter Password", Toast.LENGTH_LONG).show();
                } else {
                    // A new task on each tap, since an AsyncTask instance can execute only once.
                    new login().execute();
                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
    }

    class login extends AsyncTask<String, String, String> {

        /**
         * Created unshown so onPostExecute can dismiss it even when no network was found and
         * nothing was shown.
         */
        ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no network only a toast appears; the task still runs, its request fails, and
            // onPostExecute receives null.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(LoginActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
            mNameValuePairs.add(new BasicNameValuePair("mobile", getMobile));
            mNameValuePairs.add(new BasicNameValuePair("password", getPassword));
            mNameValuePairs.add(new BasicNameValuePair("imei", ConstantVariable.getAccess(LoginActivity.this)));
            mNameValuePairs.add(new BasicNameValuePair("device_type", "Android"));
            // The push device token from SharedPrefManager is sent along with the credentials.
            mNameValuePairs.add(new BasicNameValuePair("device_token", SharedPrefManager.getInstance(LoginActivity.this).getDeviceToken()));

            String chkResponces = null;
            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpPost mHttpPost = new HttpPost(ConstantVariable.Login_url);
                mHttpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
                chkResponces = EntityUtils.toString(mHttpResponse.getEntity());
            } catch (Exception e) {
                // A failed request leaves chkResponces null, which the JSON parse below rejects,
                // so the screen stays as it is.
                e.getStackTrace();
            }
            return chkResponces;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                if (Boolean.parseBoolean(obj.getString("status"))) {
                    // Only the first record of "data" is used; its six fields are stored in the
                    // order putUserInfo takes them.
                    JSONObject user = obj.getJSONArray("data").getJSONObject(0);
                    preferenceHelper.putUserInfo(user.getString("id"), user.getString("username"), user.getString("email"),
                            user.getString("mobile"), user.getString("profile_pic"), user.getString("my_referral"));
                    startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                    // Finishing removes the login screen, so Back from the dashboard does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            // Placed after the try so the dialog closes alike on success, on a false status and on
            // a parse failure.
            progressDialog.dismiss();
        }
    }

    protected boolean isConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // A network that is still connecting counts as present; with no active network this
        // returns false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

/*
 * Fetches the packages offered to the signed-in user, lists them in a RecyclerView, and on a tap
 * charges the chosen package through BillingStandIn.pay and then records the purchase on the
 * server. gettingPackages posts user_id and token to the package list URL and maps each returned
 * object to an id, a title and a description ending in the price. booking posts user_id,
 * package_id and the payment id, and closes the screen when the server confirms. Both tasks send
 * their requests through post and read the user id from PreferenceHelper, so a user must already
 * be stored there.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.adapter.MPSCParentAdapter;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;

import billing.BillingStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the course packages; a tap pays for one through the billing stand-in and, once paid, books
 * it for the user.
 */
public class PaymentActivity extends AppCompatActivity {
    private RecyclerView myRecyclerview;
    /**
     * Replaced with a new list on every package response; the adapter is built over this same list
     * instance.
     */
    private ArrayList<HashMap<String, String>> getDatalist;
    LinearLayout layEmpty;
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);
        ((TextView) findViewById(R.id.appTitle)).setText("Buy a Course");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);
        myRecyclerview = (RecyclerView) findViewById(R.id.myRecyclerview);
        myRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        new gettingPackages().execute();
    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Sends the pairs as a URL-encoded form POST and returns the body as a string, decoded as
     * UTF-8 when the response names no charset. The request blocks, so it must run off the main
     * thread; both callers use it from doInBackground. Any exception (no network, I/O error, bad
     * URL) is caught and turned into a null return, which callers must expect.
     */
    String post(String url, List<NameValuePair> nameValuePairs) {
        String result = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            result = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        return result;
    }

    class gettingPackages extends AsyncTask<String, String, String> {
        /**
         * Replaced by a shown dialog in onPreExecute when online; otherwise this unshown instance
         * is what onPostExecute dismisses.
         */
        ProgressDialog progressDialog = new ProgressDialog(PaymentActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a network only a toast appears; the request still runs, fails in post, and
            // produces an empty list.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", preferenceHelper.getUserid()));
            // The token is computed by ConstantVariable.getAccess from this activity's context and
            // sent with the user id.
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(PaymentActivity.this)));
            return post(ConstantVariable.Package_list_url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // Created before parsing, so a null or malformed reply still leaves an empty, non-null
            // list for the adapter and the empty-view check below.
            getDatalist = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("id", object.getString("id"));
                        temp.put("title", object.getString("title"));
                        // For example, description "Full course" with price "499" becomes "Full
                        // course - Rs. 499". A missing key throws and ends the loop, but items
                        // added before that point are kept.
                        temp.put("description", object.getString("description") + " - Rs. " + object.getString("price"));
                        getDatalist.add(temp);
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            MPSCParentAdapter adapter = new MPSCParentAdapter(PaymentActivity.this, getDatalist);
            myRecyclerview.setAdapter(adapter);
            // Shows the empty view for zero items, which also covers a failed request or a false
            // status.
            layEmpty.setVisibility(getDatalist.size() == 0 ? View.VISIBLE : View.GONE);
            progressDialog.dismiss();
            adapter.setOnItemListener(new MPSCParentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HashMap<String, String> item, int position) {
                    // BillingStandIn.pay runs on the UI thread with the package id and returns a
                    // payment id, with null meaning failure. Only a non-null id leads to the
                    // booking request.
                    String paymentId = BillingStandIn.pay(item.get("id"));
                    if (paymentId == null) {
                        Toast.makeText(PaymentActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
                    } else {
                        // The order matters: doInBackground reads params[0] as the package id and
                        // params[1] as the payment id.
                        new booking().execute(item.get("id"), paymentId);
                    }
                }
            });
        }
    }

    class booking extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(PaymentActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike gettingPackages, no connectivity check is made here; a failed request arrives
            // as a null result.
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", preferenceHelper.getUserid()));
            nameValuePairs.add(new BasicNameValuePair("package_id", params[0]));
            nameValuePairs.add(new BasicNameValuePair("payment_id", params[1]));
            return post(ConstantVariable.Booking_url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so the dialog closes even when the JSON handling below
            // throws.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The server's message is shown whatever the status, but the screen closes only
                // when status parses as true.
                Toast.makeText(PaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                    finish();
                }
            } catch (Exception e) {
                // A null or invalid reply lands here with no toast, and the screen stays open.
                e.getStackTrace();
            }
        }
    }
}

package com.rallaren.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton. Only the context passed on the first getInstance call is kept in a
 * static field; later arguments are ignored. Pass an application context so no activity is held.
 */
public class SharedPrefManager {

    //the constants
    private static final String SHARED_PREF_NAME = "FCMSharedPref_electrician_waker";
    private static final String TAG_TOKEN = "tagtoken";


    //We will use a Shared Preferences to save the device token

    //our context
    private static Context mCtx;

    //our class instance
    private static SharedPrefManager mInstance;

    //private constructor so that we can create the instance of our class only from inside this class
    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    //the method will check if we have the instance
    //if we not have the instance it will create one or it will return the existing instance
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }


    //this method will store the device token in shared preferences
    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        // apply() writes to disk asynchronously, so the returned true does not mean the token is
        // already persisted.
        editor.apply();
        return true;
    }


    //this method will give the stored device token
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null until onNewToken has stored a token.
        return sharedPreferences.getString(TAG_TOKEN, null);
    }


}

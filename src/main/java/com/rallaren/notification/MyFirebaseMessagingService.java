/*
 * Receives push messages from Firebase Cloud Messaging, stores the device's registration token in
 * shared preferences, and turns each data message into a system notification. onMessageReceived
 * converts the message's data map into a JSONObject and passes it to sendPushNotification. That
 * method reads the nested data object and asks MyNotificationManager for a picture or a text
 * notification. Any failure while parsing is logged, and the message is dropped without showing
 * anything.
 */
package com.rallaren.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        // Runs whenever a new token is issued; the token is kept so it can be read back later with
        // getDeviceToken.
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // Parses the string form of the data map; sendPushNotification expects the result
                // to hold a nested "data" object with at least a title and a message, and throws
                // otherwise.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                sendPushNotification(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void sendPushNotification(JSONObject json) {
        //optionally we can display the json into log

        Log.e(TAG, "Notification JSON " + json.toString());
        try {
            //getting the json data
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String message = data.getString("message");
            String imageUrl=null;
            int type=0;
            try {
                // A missing "image" key throws here and is swallowed, so imageUrl stays null and
                // the big text style is chosen below.
                imageUrl=data.getString("image");

            }catch (Exception e){
                System.out.print(e.getMessage());
            }

            // mpsc_type picks the screen opened on tap (1 to 4 in MyNotificationManager); a
            // non-numeric value throws, and the outer catch then drops the whole notification.
            if (data.has("mpsc_type"))
                type =Integer.parseInt(data.getString("mpsc_type"));


            //creating MyNotificationManager object
            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());

            //if there is no image
            if (imageUrl == null || imageUrl.equalsIgnoreCase("null") || imageUrl.length() == 0) {
                //displaying a big text notification
                mNotificationManager.setBigTextStyleNotification(title, message,type);
            } else {
                //if there is an image
                //displaying a big picture notification

                mNotificationManager.setBigPictureStyleNotification(title, message, imageUrl,type);

            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
}

/*
 * Builds and posts the app's notifications, either as expandable text or with a downloaded
 * picture. Both public methods follow the same steps: they pick the target activity from the type
 * code and wrap it in a PendingIntent through a TaskStackBuilder. On Android 8.0 and later they
 * get the channel id from createChannel, then build the notification and post it under a random
 * id. The only state is the Context given to the constructor, which is used for system services,
 * resources and intents.
 */
package com.rallaren.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.rallaren.diac.DemoLectureActivity;
import com.rallaren.diac.MPSCGuidanceActivity;
import com.rallaren.diac.MPSCUpdatesActivity;
import com.rallaren.diac.MPSCWithDiacActivity;
import com.rallaren.diac.NotificationActivity;
import com.rallaren.diac.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class MyNotificationManager {

    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;

    private Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    //the method will show a big text notification
    //parameters are title for message title, message for message text and type selecting the screen that will open
    //when you will tap on the notification
    public void setBigTextStyleNotification(String title, String message,int type) {

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);

        bigStyle.setSummaryText("DIAC");
        bigStyle.bigText(message);
        // Type 0, or any value outside 1 to 4, keeps this default, so a tap opens
        // NotificationActivity.
        Intent resultIntent = new Intent(mCtx, NotificationActivity.class);

        if (type == 1){
            resultIntent = new Intent(mCtx, DemoLectureActivity.class);
        }else if (type == 2){
            resultIntent = new Intent(mCtx, MPSCWithDiacActivity.class);
        }else if (type == 3){
            resultIntent = new Intent(mCtx, MPSCGuidanceActivity.class);
        }else if (type == 4){
            resultIntent = new Intent(mCtx, MPSCUpdatesActivity.class);
        }

        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP brings an
        // existing instance forward by finishing the activities above it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        // Puts the parent activities declared for NotificationActivity under the target, so Back
        // from the opened screen goes through them rather than leaving straight away.
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its contents; FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);


        String CHANNEL_ID = "";
        // Channels exist only from Android 8.0; on older versions the empty id is passed and the
        // compat builder ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           CHANNEL_ID = createChannel();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx,CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.app_icon))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setGroup("DIAC")
                .setStyle(bigStyle);


        Notification builder_notification = mBuilder.build();

        // These defaults and flags control sound, vibration and lights only before Android 8.0;
        // from then on the channel's settings decide, and its low importance means no sound.
        builder_notification.defaults |= Notification.DEFAULT_VIBRATE;

        builder_notification.defaults |= Notification.DEFAULT_SOUND;

        builder_notification.defaults |= Notification.DEFAULT_LIGHTS;

        builder_notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        // nextInt(8999) + 1000 gives an id from 1000 to 9998, so new notifications usually stack
        // instead of replacing each other; a repeated id replaces the earlier notification.
        notificationManager.notify(new Random().nextInt(9999 - 1000) + 1000, builder_notification);


    }

    //the method will show a big notification with an image
    //parameters are title for message title, message for message text, url of the big image and type selecting the screen that will open
    //when you will tap on the notification
    public void setBigPictureStyleNotification(String title, String message, String imageUrl,int type) {

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);

        bigPictureStyle.setSummaryText("DIAC");
        Bitmap bitmap = null;
        try {
            // Downloads the image synchronously on the calling thread, and onMessageReceived
            // already runs off the main thread. If an IOException occurs, or the data is not an
            // image, the bitmap stays null and is passed as is to bigPicture and setLargeIcon.
            URL url = new URL(imageUrl);
            InputStream in = (InputStream) url.getContent();
           bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bigPictureStyle.bigPicture(bitmap);
        Intent resultIntent = new Intent(mCtx, NotificationActivity.class);

        // Same type-to-screen mapping as in setBigTextStyleNotification; a new type has to be
        // added in both places.
        if (type == 1){
            resultIntent = new Intent(mCtx, DemoLectureActivity.class);
        }else if (type == 2){
            resultIntent = new Intent(mCtx, MPSCWithDiacActivity.class);
        }else if (type == 3){
            resultIntent = new Intent(mCtx, MPSCGuidanceActivity.class);
        } else if (type == 4){
            resultIntent = new Intent(mCtx, MPSCUpdatesActivity.class);
        }

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);


        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createChannel();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setGroup("DIAC")
                .setStyle(bigPictureStyle);


        Notification builder_notification = mBuilder.build();

        builder_notification.defaults |= Notification.DEFAULT_VIBRATE;

        builder_notification.defaults |= Notification.DEFAULT_SOUND;

        builder_notification.defaults |= Notification.DEFAULT_LIGHTS;
        builder_notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(new Random().nextInt(9999 - 1000) + 1000, builder_notification);

    }


    /**
     * Registers the single "DIAC" channel and returns its id. Creating a channel that already
     * exists does not change its importance, so a new value here does not reach devices where the
     * channel was already created.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    private synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        String name = mCtx.getResources().getString(R.string.app_name);

        String id = "DIAC";


        // Low importance shows the notification without sound or a heads-up popup.
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);

        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {

            mNotificationManager.createNotificationChannel(mChannel);
        }
        return id;
    }


}

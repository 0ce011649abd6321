/*
 * Robolectric tests that feed data messages and a new token to MyFirebaseMessagingService, then
 * check the posted notification through the shadow NotificationManager, check that the token
 * reaches the stored user after sign-up, and check that SoundService loops its player and ends it
 * on destroy. Before each test, setUp starts the back end, creates a new service instance and
 * installs a JVM-wide content handler so that image URLs give back their raw stream. The helpers
 * wrap a JSON string as the message's "data" entry, insist on exactly one posted notification, and
 * read SoundService's private player by reflection.
 */
package com.rallaren.diac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.rallaren.notification.MyFirebaseMessagingService;
import com.rallaren.services.SoundService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Push messages (notifications, the device token) and the background music, through the
 * services and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // setupService runs the service's create step, so each test works on its own new instance.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // As on Android, URL.getContent() answers the body's InputStream for any type (the JVM would
        // answer an AWT image source for image/png). The factory can be set once per JVM.
        try {
            // The factory ignores the MIME type, so a PNG URL gives its InputStream instead of an
            // image producer.
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test of this JVM
        }
    }

    @Test
    public void textMessagePostsBigTextNotificationOpeningItsSection() {
        // The whole payload is one JSON string under the "data" key; with mpsc_type "4" the tap is
        // expected to open MPSCUpdatesActivity.
        service.onMessageReceived(message("{\"title\":\"New lecture\",\"message\":\"Watch it now\",\"mpsc_type\":\"4\"}"));

        Notification notification = onlyNotification();
        assertEquals("New lecture", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Watch it now", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The pending intent may carry a back stack of intents, so the screen that actually opens
        // is the last one in the array.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MPSCUpdatesActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void imageMessagePostsBigPictureFetchedFromTheServer() {
        // This URL must be fetched through the back end started in setUp; if the fetch fails, no
        // picture is attached and the next assertions fail.
        service.onMessageReceived(message("{\"title\":\"Results\",\"message\":\"See the list\",\"mpsc_type\":\"4\","
                + "\"image\":\"http://files.example/diac/uploads/thumb.png\"}"));

        Notification notification = onlyNotification();
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        // The width of 16 comes from the decoded image file, so any picture of another size would
        // still fail here.
        assertEquals(16, picture.getWidth());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MPSCUpdatesActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void tokenFromTheHostIsSentOnSignup() throws Exception {
        // nanoTime makes the token unique, so a matching device_token cannot come from a user
        // created in an earlier run.
        String token = "token-" + System.nanoTime();
        service.onNewToken(token);

        // nextInt(899999999) gives 0 to 899999998; adding 100000000 gives nine digits, so the
        // mobile number has ten digits starting with 7 and differs between runs, since an already
        // registered number is refused at sign-up.
        String mobile = "7" + (100000000 + new Random().nextInt(899999999));
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.txtUser)).setText("Push User");
        ((EditText) signup.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) signup.findViewById(R.id.txtPassword)).setText("pass123");
        ((EditText) signup.findViewById(R.id.txtZipcode)).setText("411001");
        signup.findViewById(R.id.btnSignup).performClick();
        // Waiting for OTPActivity to start means the sign-up request has finished and the user is
        // stored.
        AppTestSupport.waitForStarted(signup, OTPActivity.class);

        JSONObject user = null;
        JSONArray users = new JSONArray(AppTestSupport.stub("users"));
        // The loop keeps the last user with this mobile number, and it stays null if sign-up
        // stored none.
        for (int i = 0; i < users.length(); i++) {
            if (mobile.equals(users.getJSONObject(i).getString("mobile"))) {
                user = users.getJSONObject(i);
            }
        }
        assertNotNull(user);
        // The token given to onNewToken must have been kept and sent with the sign-up form.
        assertEquals(token, user.getString("device_token"));
    }

    @Test
    public void soundServiceLoopsItsMusicAndReleasesItWhenStopped() throws Exception {
        // Every data source gets a 3000 ms duration and no preparation delay, so the shadow player
        // can be prepared and started without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // startCommand passes flags 0 and start id 1 after create, which is where the music is
        // expected to begin.
        ServiceController<SoundService> controller = Robolectric.buildService(SoundService.class).create().startCommand(0, 1);
        MediaPlayer player = player(controller.get());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Destroying the service must release the player, and the shadow reports END only after
        // release.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static RemoteMessage message(String data) {
        return new RemoteMessage(Collections.singletonMap("data", data));
    }

    /**
     * Robolectric gives each test a new application, so the notification count covers only what
     * this test posted.
     */
    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        assertFalse(all.get(0).contentIntent == null);
        return all.get(0);
    }

    /**
     * getDeclaredField searches SoundService itself for a field named "player", so renaming or
     * moving that field breaks this test.
     */
    private static MediaPlayer player(SoundService service) throws Exception {
        Field field = SoundService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }
}

package com.rallaren.diac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the tests share: the back-end stand-in, waiting on the screens' AsyncTasks, a signed-in user. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startBackend() {
        backend.BackendServer.start();
    }

    /** Runs the main looper (where the AsyncTasks post their results) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time because the requests run off the main thread. The loop
        // keeps idling the main looper until their results are posted, and fails after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; polling then continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 30 s");
    }

    /** Stores the seed user of the back-end stand-in, as a login does. */
    public static void signIn(Context context) {
        new PreferenceHelper(context).putUserInfo("1", "Test Student", "student@example.com", "9876543210", "", "DIAC1");
    }

    /** Waits for the next screen started, passing over the permission requests (no component). */
    public static Intent waitForStarted(Activity from, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            // All the work is in the loop condition: it drains started intents and skips those
            // with no component, so only a screen start ends the wait.
            while ((started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() == null) {
            }
            return started[0] != null;
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    public static int rowCount(RecyclerView list) {
        // Returns -1 while no adapter is set, so a wait for any row count cannot match an unbuilt
        // list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    public static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so the list
        // scrolls there and idles for a layout pass first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The test screens' pager page showing question number n, or null while it is not built. */
    public static View page(ViewGroup pager, int n) {
        // Pages are matched by the question number they show, not by child index, because the
        // pager holds only some pages as children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView no = pager.getChildAt(i).findViewById(R.id.txtQuesNo);
            if (no != null && String.valueOf(n).equals(no.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    public static void choose(View page, int option) {
        ListView options = page.findViewById(R.id.mListview);
        // Uses a fresh row view from the adapter, so the click works even if the ListView has not
        // laid its rows out.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list as the back-end stand-in stores it (attempts, support, bookings, users). */
    public static String stub(String list) {
        try (InputStream in = new URL("http://edu-host.example/_stub/" + list).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turns the checked IOException into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Fails unless the screens sent the endpoint to the back-end stand-in over https, and never over plain http. */
    public static void assertHttps(String endpoint) {
        String requests = stub("requests");
        // The request log records each call as "scheme endpoint", so one substring check per
        // scheme tells the two apart.
        assertTrue(endpoint + " over https", requests.contains("\"https " + endpoint + "\""));
        assertFalse(endpoint + " over http", requests.contains("\"http " + endpoint + "\""));
    }

    /** Leaves a screen while its request still runs: its progress dialog closes with it, and the late result does no harm. */
    public static void leaveWhileLoading(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        synchronized (backend.BackendServer.class) { // the stand-in answers no request meanwhile
            // The screen is destroyed before its request can be answered, so the dialog is checked
            // in its loading state.
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertFalse(screen.getSimpleName() + " dialog left showing", loading.isShowing());
        }
        // About one second (50 × 20 ms) of idling after the lock is released lets the late result
        // reach the destroyed screen. An exception there fails the test.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

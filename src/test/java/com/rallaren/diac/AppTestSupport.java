package com.rallaren.diac;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rallaren.utils.PreferenceHelper;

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
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 30 s");
    }

    /** Stores the seed user of the back-end stand-in, as a login does. */
    public static void signIn(Context context) {
        new PreferenceHelper(context).putUserInfo("1", "Test Student", "student@example.com", "9876543210", "", "DIAC1");
    }
}

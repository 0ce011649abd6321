/*
 * Robolectric tests that drive LoginActivity, SignupActivity, OTPActivity and DashboardActivity
 * against the back end started in setUp. Each outcome is read from the latest toast, from the next
 * started activity, or from the values PreferenceHelper stores. A signed-out state shows as user
 * id "0", and each failed attempt is checked to leave it at "0". The OTP test reads the code that
 * the back end appended to target/backend-sms.log, so sign-up has to run before loggedOtp. The
 * helpers type text into an EditText by id and compare the next started screen with an expected
 * class.
 */
package com.rallaren.diac;

import static com.rallaren.diac.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.rallaren.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start, sign-up, OTP, login and the dashboard, through the screens and the
 * back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInDashboardTest {

    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startGoesToDashboardOnlyWithAStoredUser() {
        // With no stored user, LoginActivity stays open and starts nothing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        AppTestSupport.signIn(RuntimeEnvironment.getApplication());
        // After signIn has stored a user, the same screen finishes itself during setup and starts
        // the dashboard.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertStarted(again, DashboardActivity.class);
    }

    @Test
    public void signUpThenVerifyTheLoggedOtp() throws Exception {
        // A 13-digit millisecond count loses its first four digits, so "1234567890123" gives
        // "567890123" and the mobile number becomes the ten digits "8567890123", a new number on
        // almost every run.
        String mobile = "8" + String.valueOf(System.currentTimeMillis()).substring(4);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.txtUser, "New Student");
        // A five-digit number is refused with a toast that is checked at once, without waiting, so
        // this check runs before any request is sent.
        type(signup, R.id.txtMobile, "12345");
        type(signup, R.id.txtPassword, "pass1234");
        type(signup, R.id.txtZipcode, "411001");
        signup.findViewById(R.id.btnSignup).performClick();
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.txtMobile, mobile);
        signup.findViewById(R.id.btnSignup).performClick();
        Intent toOtp = waitForStarted(signup, OTPActivity.class);
        assertHttps("signup.php");
        assertEquals(mobile, toOtp.getStringExtra("mobileNo"));
        // The user id passed to the OTP screen is kept so it can be compared later with the id
        // that verification stores.
        String userId = toOtp.getStringExtra("userID");

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, toOtp).setup().get();
        // "0000" never matches, because the back end draws OTPs from 1000 to 9999.
        type(otp, R.id.txtOTP, "0000");
        otp.findViewById(R.id.btnVerify).performClick();
        // Verification answers asynchronously, so the test polls for the toast and then checks
        // that no user id was stored.
        AppTestSupport.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", prefs.getUserid());

        type(otp, R.id.txtOTP, loggedOtp(mobile));
        otp.findViewById(R.id.btnVerify).performClick();
        Intent toDashboard = waitForStarted(otp, DashboardActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK removes the sign-up and OTP screens from the task, so Back
        // cannot return to them.
        assertTrue((toDashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(userId, prefs.getUserid());
        assertEquals(mobile, prefs.getUsermobile());
    }

    @Test
    public void loginWithWrongThenRightPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtMobile, "9876543210");
        type(login, R.id.txtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password only shows a toast and leaves the stored user id at "0".
        AppTestSupport.waitUntil(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", prefs.getUserid());

        // The seeded account for this mobile number has id "1", which a successful login must
        // store together with its name.
        type(login, R.id.txtPassword, "secret123");
        login.findViewById(R.id.btnLogin).performClick();
        waitForStarted(login, DashboardActivity.class);
        assertHttps("login.php");
        assertTrue(login.isFinishing());
        assertEquals("1", prefs.getUserid());
        assertEquals("Test Student", prefs.getUsername());
    }

    @Test
    public void dashboardEntryStoresItsTitleAndLogoutClearsTheUser() {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.myRecyclerview);
        // The dashboard must list 14 entries; position 1 and the last position, 13, are tested
        // below.
        assertEquals(14, list.getAdapter().getItemCount());

        click(list, 1);
        assertStarted(dashboard, LiveMPSCParentActivity.class);
        // The title of the tapped entry is stored as the selected menu when its screen opens.
        assertEquals("Live Test", prefs.getSelectedMenu());

        click(list, 13);
        // Reading the title confirms that position 13 is the Logout entry.
        assertEquals("Logout", ((TextView) list.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.txtTitle)).getText().toString());
        assertStarted(dashboard, LoginActivity.class);
        // Logout resets the stored user id to "0", starts LoginActivity and finishes the
        // dashboard.
        assertEquals("0", prefs.getUserid());
        assertTrue(dashboard.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order, and it throws a NullPointerException here when nothing was started.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The OTP the stand-in's SMS gateway logged last for this mobile number. */
    private static String loggedOtp(String mobile) throws Exception {
        // This is the same user.dir/target/backend-sms.log file that the back end appends "mobile
        // otp" lines to.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("user.dir"), "target", "backend-sms.log"), StandardCharsets.UTF_8);
        String otp = null;
        for (String line : lines) {
            // The trailing space stops a shorter number from matching a longer one, and keeping
            // the last match returns the newest OTP; the result is null if none was logged.
            if (line.startsWith(mobile + " ")) {
                otp = line.substring(mobile.length() + 1);
            }
        }
        return otp;
    }
}

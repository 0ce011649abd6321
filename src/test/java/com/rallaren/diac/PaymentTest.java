/*
 * Follows one purchase end to end. A freshly signed-up user opens a chapter's videos and is sent
 * to the payment screen. The first attempt fails because BillingStandIn is unpaid; the user then
 * pays and the back end books the course. After that, the chapter's video and notes rows open the
 * player and the PDF reader. tearDown sets the paid flag back to false after each test.
 */
package com.rallaren.diac;

import static com.rallaren.diac.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.rallaren.utils.PreferenceHelper;

import billing.BillingStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a course through the billing stand-in, and the purchase check that follows it.
 * A fresh user buys, so the seed user stays without a course for the other tests in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Makes the new user the current user and selects the chapter, since the screens read both
     * from preferences.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resets the paid flag even when the test fails, so a later test starts with billing
        // failing.
        BillingStandIn.setPaidForTest(false);
    }

    @Test
    public void unpaidRecordsNothingAndPaidBooksTheCourse() throws Exception {
        // The id returned by sign-up is stored as the current user, so the screens and the booking
        // lookup refer to the same new user.
        String userId = signUpFreshUser();
        prefs.putUserInfo(userId, "Buyer", "", "", "", "");
        prefs.putChapterid("1");
        NotesVideoActivity notesVideo = Robolectric.buildActivity(NotesVideoActivity.class).setup().get();
        RecyclerView videos = notesVideo.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(videos) == 2);
        // Without a bought course, tapping a video opens the payment screen instead of the player.
        click(videos, 0);
        Intent toPayment = waitForStarted(notesVideo, PaymentActivity.class);

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        RecyclerView packages = payment.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(packages) == 2);
        assertEquals("MPSC Prelims Course", ((TextView) packages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle)).getText().toString());

        // While billing is unpaid, the screen shows a failure toast, stays open and books nothing.
        click(packages, 0);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
        assertEquals(null, bookedPackage(userId));

        // Once billing is paid, the same tap finishes the screen and books package "1" for this
        // user.
        BillingStandIn.setPaidForTest(true);
        click(packages, 0);
        AppTestSupport.waitUntil(payment::isFinishing);
        assertEquals("Package bought successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", bookedPackage(userId));

        NotesVideoActivity bought = Robolectric.buildActivity(NotesVideoActivity.class).setup().get();
        RecyclerView list = bought.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(list) == 2);
        click(list, 0);
        assertTrue(waitForStarted(bought, MusicPlayerActivity.class).getStringExtra("video_url").endsWith("/lecture1.wav"));
        bought.findViewById(R.id.btnNotes).performClick();
        // The notes button replaces the list's adapter, so the wait also checks the adapter type
        // before tapping row 0.
        AppTestSupport.waitUntil(() -> rowCount(list) == 2 && list.getAdapter() instanceof com.rallaren.adapter.NoteslistAdapter);
        click(list, 0);
        assertTrue(waitForStarted(bought, PDFReaderFromPathActivity.class).getStringExtra("pdfUrl").endsWith("/EnglishChapter1.pdf"));
    }

    /** Signs a new user up through the sign-up screen and returns the id the stand-in gave it. */
    private static String signUpFreshUser() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.txtUser)).setText("Buyer");
        ((EditText) signup.findViewById(R.id.txtMobile)).setText("7" + String.valueOf(System.currentTimeMillis()).substring(4));
        ((EditText) signup.findViewById(R.id.txtPassword)).setText("pass1234");
        ((EditText) signup.findViewById(R.id.txtZipcode)).setText("411001");
        signup.findViewById(R.id.btnSignup).performClick();
        // Sign-up opens the OTP screen and passes the new user's id in its "userID" extra.
        return waitForStarted(signup, OTPActivity.class).getStringExtra("userID");
    }

    /** The package the stand-in has booked for the user, or null. */
    private static String bookedPackage(String userId) throws Exception {
        // Returns the package of the first booking whose user_id matches, or null if this user has
        // none.
        JSONArray bookings = new JSONArray(stub("bookings"));
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).getString("user_id").equals(userId)) {
                return bookings.getJSONObject(i).getString("package_id");
            }
        }
        return null;
    }
}

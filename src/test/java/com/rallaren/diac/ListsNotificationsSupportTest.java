/*
 * Drives the exam, lecture, update, notification, support and contact screens against the test
 * back end and checks three things: what each row shows, which screen a tap opens, and which id
 * that tap stores in PreferenceHelper. Each test starts with the back end running and a user
 * signed in. The helpers carry most of the work. loaded waits until the progress dialog has closed
 * and row 0 is laid out. text and tap scroll a row into view and idle the main looper before they
 * read or click it. tap takes each started intent off the Robolectric queue, so every check sees
 * only the start caused by its own tap.
 */
package com.rallaren.diac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The exams, a video list, notifications, support and contact us, on the lists
 * and stores of the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsNotificationsSupportTest {

    /**
     * Reads back the ids that a row tap stores; it is built after sign-in, on the same application
     * context the screens use.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        AppTestSupport.signIn(RuntimeEnvironment.getApplication());
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void examsListFromTheServerAndStoreTheChosenIds() throws Exception {
        // setup() runs the whole create-start-resume cycle, so the screen's loading task is
        // already under way when loaded starts waiting.
        MPSCParentActivity parents = Robolectric.buildActivity(MPSCParentActivity.class).setup().get();
        RecyclerView parentList = loaded(parents);
        assertEquals(3, parentList.getAdapter().getItemCount());
        assertEquals("State Services Examination", text(parentList, 0, R.id.txtSubtitle));
        Intent toChildren = tap(parents, parentList, 0);
        assertEquals(MPSCChildActivity.class.getName(), toChildren.getComponent().getClassName());
        // A tap on row 0 stores parent id "1" before the next screen starts, and the child screen
        // then lists that parent's children.
        assertEquals("1", prefs.getParentid());

        // Parent 1 has three of the five children; 16 is the interview list, 14 opens its rows.
        MPSCChildActivity children = Robolectric.buildActivity(MPSCChildActivity.class, toChildren).setup().get();
        RecyclerView childList = loaded(children);
        assertEquals(3, childList.getAdapter().getItemCount());
        // A tap on row 2 stores child id 16 and opens the interview screen instead of the row
        // screen, so the screen chosen depends on the row.
        assertEquals(MPSCInterviewActivity.class.getName(), tap(children, childList, 2).getComponent().getClassName());
        assertEquals("16", prefs.getChildid());
        // This tap overwrites the stored 16 with 14, so the row screen built from toRows loads the
        // rows of child 14.
        Intent toRows = tap(children, childList, 0);
        assertEquals(MPSCRowActivity.class.getName(), toRows.getComponent().getClassName());
        assertEquals("14", prefs.getChildid());

        MPSCRowActivity rows = Robolectric.buildActivity(MPSCRowActivity.class, toRows).setup().get();
        RecyclerView rowList = loaded(rows);
        assertEquals(7, rowList.getAdapter().getItemCount());
        assertEquals("Practice Test Paper", text(rowList, 3, R.id.txtTitle));
        // Rows 3 and 1 store ids 23 and 21 and open different screens, so each row carries its own
        // target.
        assertEquals(PrepareQuessetAffairActivity.class.getName(), tap(rows, rowList, 3).getComponent().getClassName());
        assertEquals("23", prefs.getRowid());
        assertEquals(PreviousYearsListActivity.class.getName(), tap(rows, rowList, 1).getComponent().getClassName());
        assertEquals("21", prefs.getRowid());
        AppTestSupport.assertHttps("get_mpsc_child.php");
        AppTestSupport.leaveWhileLoading(MPSCChildActivity.class, null);
        AppTestSupport.leaveWhileLoading(MPSCRowActivity.class, null);
    }

    @Test
    public void demoLectureOpensThePlayerWithItsUrl() throws Exception {
        DemoLectureActivity lectures = Robolectric.buildActivity(DemoLectureActivity.class).setup().get();
        RecyclerView list = loaded(lectures);
        assertEquals("Demo Lectures", ((TextView) lectures.findViewById(R.id.appTitle)).getText().toString());
        assertEquals("Demo Lecture - Polity", text(list, 1, R.id.txtTitle));
        Intent toPlayer = tap(lectures, list, 1);
        assertEquals(MusicPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals("http://files.example/diac/demo/lecture2.wav", toPlayer.getStringExtra("video_url"));
        assertEquals("Demo Lecture - Polity", toPlayer.getStringExtra("video_name"));

        MPSCDiacUpdatesActivity updates = Robolectric.buildActivity(MPSCDiacUpdatesActivity.class).setup().get();
        assertEquals("New batch starts", text(loaded(updates), 0, R.id.txtTitle));
        AppTestSupport.assertHttps("get_mpsc_diac_updates.php");
        AppTestSupport.leaveWhileLoading(DemoLectureActivity.class, null);
        AppTestSupport.leaveWhileLoading(MPSCWithDiacActivity.class, null);
        AppTestSupport.leaveWhileLoading(MPSCDiacUpdatesActivity.class, null);
        AppTestSupport.leaveWhileLoading(MPSCUpdatesActivity.class, null);
    }

    @Test
    public void notificationTapOpensTheSectionOfItsType() throws Exception {
        // Counts the image-loading threads before the screen opens, so the later check allows at
        // most one new thread while the four rows load their pictures.
        long imageLoaders = picassoDispatchers();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = loaded(notifications);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue("one image loader for all rows", picassoDispatchers() <= imageLoaders + 1);
        assertEquals("MPSC guidance, New guidance video", text(list, 2, R.id.notiTitle));
        // Rows 2 and 3 open different sections, so the target follows each notification's type and
        // not its position.
        assertEquals(MPSCGuidanceActivity.class.getName(), tap(notifications, list, 2).getComponent().getClassName());
        assertEquals(MPSCUpdatesActivity.class.getName(), tap(notifications, list, 3).getComponent().getClassName());
        AppTestSupport.leaveWhileLoading(NotificationActivity.class, null);
    }

    @Test
    public void supportChecksTheMessageAndTheServerStoresIt() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // With the message box empty, the click only shows a toast and sends nothing.
        support.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Fill your Message", ShadowToast.getTextOfLatestToast());

        // System.nanoTime makes the text unique, so the later contains check matches this run's
        // message and not one stored by an earlier run in the same JVM.
        String message = "Please call me back " + System.nanoTime();
        ((EditText) support.findViewById(R.id.txtMessage)).setText(message);
        support.findViewById(R.id.btnSubmit).performClick();
        // The submit finishes off the main thread, so the test polls with peekNextStartedActivity;
        // peek leaves the intent in the queue for the getNextStartedActivity call that follows.
        AppTestSupport.waitUntil(() -> shadowOf(support).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(support).getNextStartedActivity().getComponent().getClassName());
        assertTrue(support.isFinishing());
        AppTestSupport.assertHttps("support.php");
        String stored = AppTestSupport.stub("support");
        // The stored text doubles as the failure message, so a mismatch prints what the server
        // kept; the expected fields are the signed-in user's details followed by this message.
        assertTrue(stored, stored.contains("\"userid\":\"1\",\"name\":\"Test Student\",\"email\":\"student@example.com\","
                + "\"mobile\":\"9876543210\",\"message\":\"" + message + "\""));
    }

    @Test
    public void contactUsOpens() {
        ContactusActivity contact = Robolectric.buildActivity(ContactusActivity.class).setup().get();
        assertEquals("Contact us", ((TextView) contact.findViewById(R.id.appTitle)).getText().toString());
        assertTrue(((TextView) contact.findViewById(R.id.contactText)).getText().toString().contains("Email:"));
    }

    private static long picassoDispatchers() {
        // Thread.getAllStackTraces lists every live thread, so the count includes dispatcher
        // threads left by earlier screens, and the caller compares counts before and after rather
        // than checking an absolute number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** Waits until the screen has shown what the stand-in answered: its AsyncTask closes the progress dialog. */
    private static RecyclerView loaded(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.myRecyclerview);
        // All three parts must hold together: a dialog has been shown, it has since closed, and
        // row 0 is laid out. A screen whose list stays empty never meets this condition.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position); // a row with a picture can push the next ones off screen
        // Idling the main looper runs the layout pass that the scroll queued; without it,
        // findViewHolderForAdapterPosition can return null for a row that was off screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so two taps in a row each report
        // their own screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a tap on row " + position + " opens a screen", next);
        return next;
    }
}

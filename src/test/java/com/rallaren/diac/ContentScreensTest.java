/*
 * Drives the exam screens end to end against the test back end started in setUp. Each test builds
 * a screen, waits for the list its AsyncTask fills, clicks a row and reads the Intent the screen
 * started. It then often builds the next screen from that same Intent, so extras pass through as
 * the app passes them. PreferenceHelper ids set before a screen opens choose which lists it asks
 * for. Scores are checked on the answer-sheet dialog and in the attempts the back end stored.
 * answerOneThenQuitTwiceOffline is also called from LecturesTestsProfileTest for the chapter test.
 */
package com.rallaren.diac;

import static com.rallaren.diac.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Other exams → the PDF reader, a row's lists, the live test, and a
 * guidance video, through the screens and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Reads and writes the same stored preferences the screens use, so ids set here steer what a
     * screen loads, and ids a screen stores can be checked afterwards.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        // The back end must answer before any screen is built, and signing in gives every screen
        // the seed user with id 1, whose stored attempts are checked later.
        AppTestSupport.startBackend();
        AppTestSupport.signIn(RuntimeEnvironment.getApplication());
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void otherExamOpensItsPdfWithDownload() throws Exception {
        // With parent id 3 the other-exams screen loads a list of two rows.
        prefs.putParentid("3");
        MPSCOtherActivity other = Robolectric.buildActivity(MPSCOtherActivity.class).setup().get();
        RecyclerView list = other.findViewById(R.id.myRecyclerview);
        // rowCount returns -1 until the screen sets an adapter, so this waits for both the adapter
        // and the loaded rows.
        AppTestSupport.waitUntil(() -> rowCount(list) == 2);
        click(list, 0);
        // waitForStarted skips permission-request Intents, which have no component, and returns
        // the first screen start.
        Intent toPdf = waitForStarted(other, PDFReaderFromPathActivity.class);
        assertEquals("http://files.example/diac/other/1/paper.pdf", toPdf.getStringExtra("pdfUrl"));

        PDFReaderFromPathActivity reader = Robolectric.buildActivity(PDFReaderFromPathActivity.class, toPdf).setup().get();
        assertEquals("Talathi Bharti", ((TextView) reader.findViewById(R.id.appTitle)).getText().toString());
        LinearLayout root = reader.findViewById(R.id.remote_pdf_root);
        // The reader puts a ViewPager into the root only once the PDF is ready, so this waits for
        // the pager and for its adapter. The sample paper has two pages.
        AppTestSupport.waitUntil(() -> root.getChildAt(0) instanceof ViewPager && ((ViewPager) root.getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager) root.getChildAt(0)).getAdapter().getCount());

        reader.findViewById(R.id.btnDownload).performClick();
        Intent toDownload = waitForStarted(reader, DownloadingActivity.class);
        // The download screen gets the same URL, the reader's title and the type "PDF" as extras.
        assertEquals("http://files.example/diac/other/1/paper.pdf", toDownload.getStringExtra("file_url"));
        assertEquals("Talathi Bharti", toDownload.getStringExtra("file_title"));
        assertEquals("PDF", toDownload.getStringExtra("file_type"));
        // Builds and tears down a screen while the back end holds its reply, checking that the
        // progress dialog closed with it.
        leaveWhileLoading(MPSCInterviewActivity.class, null);
    }

    @Test
    public void rowsOpenTheirListsAndAPracticeSetOpensTheChapterTest() {
        // Parent 1 with child 14 selects the row set whose server rows follow the fixed ones.
        prefs.putParentid("1");
        prefs.putChildid("14");
        MPSCRowActivity rows = Robolectric.buildActivity(MPSCRowActivity.class).setup().get();
        RecyclerView rowList = rows.findViewById(R.id.myRecyclerview);
        // The screen lists fixed rows at once, then the server's rows (ids 20 to 26) when its progress dialog closes.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && rowCount(rowList) == 7);
        // Row 0 is a fixed row and opens the preparation screen with its title as the pageTitle
        // extra.
        click(rowList, 0);
        assertEquals("How to Prepare", waitForStarted(rows, PrepareQuessetAffairActivity.class).getStringExtra("pageTitle"));
        click(rowList, 1);
        Intent toPrevious = waitForStarted(rows, PreviousYearsListActivity.class);
        // Clicking row 1 stored that row's id, 21, before the previous-years screen opened.
        assertEquals("21", prefs.getRowid());

        PreviousYearsListActivity previous = Robolectric.buildActivity(PreviousYearsListActivity.class, toPrevious).setup().get();
        RecyclerView papers = previous.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(papers) == 2);
        click(papers, 0);
        assertEquals("http://files.example/diac/previous/2017/paper.pdf",
                waitForStarted(previous, PDFReaderFromPathActivity.class).getStringExtra("pdfUrl"));

        // Storing row id 23 directly opens the practice list without going back through the rows
        // screen.
        prefs.putRowid("23");
        PrepareQuessetAffairActivity practice = Robolectric.buildActivity(PrepareQuessetAffairActivity.class).setup().get();
        RecyclerView items = practice.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(items) == 3);
        click(items, 0);
        Intent toTest = waitForStarted(practice, MPSCChapterTestActivity.class);
        // Every test setting reaches the chapter test as a string extra: set id 301, its name, a
        // 10-minute duration and a 0.25 negative mark.
        assertEquals("301", toTest.getStringExtra("set_id"));
        assertEquals("Practice Set 1", toTest.getStringExtra("set_name"));
        assertEquals("10", toTest.getStringExtra("duration"));
        assertEquals("0.25", toTest.getStringExtra("negative_marks"));
        // Item 2 carries a PDF, so it opens the reader instead of a test.
        click(items, 2);
        assertEquals("http://files.example/diac/practice/paper.pdf",
                waitForStarted(practice, PDFReaderFromPathActivity.class).getStringExtra("pdfUrl"));
    }

    @Test
    public void liveTestFromParentToAnswerSheetAndStoredAttempt() throws Exception {
        // Parents, children and sets are opened in turn, each screen built from the Intent the one
        // before it started.
        LiveMPSCParentActivity parents = Robolectric.buildActivity(LiveMPSCParentActivity.class).setup().get();
        RecyclerView parentList = parents.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(parentList) == 2);
        click(parentList, 0);
        Intent toChildren = waitForStarted(parents, LiveMPSCChildActivity.class);

        LiveMPSCChildActivity children = Robolectric.buildActivity(LiveMPSCChildActivity.class, toChildren).setup().get();
        RecyclerView childList = children.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(childList) == 2);
        click(childList, 0);
        Intent toSets = waitForStarted(children, LiveQuestionSetListActivity.class);

        LiveQuestionSetListActivity sets = Robolectric.buildActivity(LiveQuestionSetListActivity.class, toSets).setup().get();
        RecyclerView setList = sets.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(setList) == 2);
        click(setList, 0);
        Intent toTest = waitForStarted(sets, LiveMPSCTestActivity.class);
        // The live test gets the set id and the 0.25 negative mark from the set list.
        assertEquals("401", toTest.getStringExtra("set_id"));
        assertEquals("0.25", toTest.getStringExtra("negative_marks"));

        // Set 401: question 1 (2 marks) answered wrong costs 0.25; question 3 (1 mark) answered right.
        LiveMPSCTestActivity test = Robolectric.buildActivity(LiveMPSCTestActivity.class, toTest).setup().get();
        ViewGroup pager = test.findViewById(R.id.mViewpager);
        AppTestSupport.waitUntil(() -> page(pager, 1) != null);
        // Option 0 on the first question is the wrong answer, and option 1 on the second page is
        // the right one. The expected mark is 1 - 0.25 = 0.75.
        choose(page(pager, 1), 0);
        page(pager, 1).findViewById(R.id.btnNext).performClick();
        AppTestSupport.waitUntil(() -> page(pager, 2) != null);
        choose(page(pager, 2), 1);
        page(pager, 2).findViewById(R.id.btnNext).performClick();
        // The sheet is the latest dialog once it shows and holds txtFinalMarks; an earlier
        // progress dialog fails that last check.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtFinalMarks) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtRightQues)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtWrongQues)).getText().toString());
        assertEquals("0.75", ((TextView) sheet.findViewById(R.id.txtFinalMarks)).getText().toString());

        // When several stored attempts share set 401, the last one in the list is checked.
        JSONObject attempt = null;
        JSONArray attempts = new JSONArray(stub("attempts"));
        for (int i = 0; i < attempts.length(); i++) {
            if (attempts.getJSONObject(i).getString("set_id").equals("401")) {
                attempt = attempts.getJSONObject(i);
            }
        }
        assertNotNull(attempt);
        assertEquals("1", attempt.getString("student_id"));
        assertEquals("0.75", attempt.getString("final_marks"));
        // Both the question list and the attempt upload must have gone out over https.
        assertHttps("get_live_question_list.php");
        assertHttps("attempted_question_answer.php");
    }

    @Test
    public void liveTestSaysWhenItsAttemptIsNotSaved() {
        prefs.putUserInfo("99", "Former Student", "former@example.com", "9000000000", "", "DIAC99"); // unknown to the server
        // Set 402 has a 1-minute limit and a 0.5 negative mark.
        Intent toTest = new Intent(RuntimeEnvironment.getApplication(), LiveMPSCTestActivity.class)
                .putExtra("set_id", "402").putExtra("set_name", "Live Test 2")
                .putExtra("duration", "1").putExtra("negative_marks", "0.5");
        LiveMPSCTestActivity test = Robolectric.buildActivity(LiveMPSCTestActivity.class, toTest).setup().get();
        ViewGroup pager = test.findViewById(R.id.mViewpager);
        AppTestSupport.waitUntil(() -> page(pager, 1) != null);
        choose(page(pager, 1), 0);
        page(pager, 1).findViewById(R.id.btnNext).performClick();
        AppTestSupport.waitUntil(() -> page(pager, 2) != null);
        // Skipping the second and last question ends the test, so the sheet opens and the upload
        // is tried.
        page(pager, 2).findViewById(R.id.btnSkip).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtFinalMarks) != null);
        // The back end refuses student 99, and the screen shows the reason from the reply as a
        // toast.
        assertEquals("Unknown student or question set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quittingALiveTestCountsOnceAndEndsItsTimer() {
        // Option 1 is wrong on set 402's first question. Counted once, that gives 0 right, 1 wrong
        // and 0 - 0.5 = -0.5.
        Dialog sheet = answerOneThenQuitTwiceOffline(LiveMPSCTestActivity.class, "402", 1);
        assertEquals("0", ((TextView) sheet.findViewById(R.id.txtRightQues)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtWrongQues)).getText().toString());
        assertEquals("-0.5", ((TextView) sheet.findViewById(R.id.txtFinalMarks)).getText().toString());
    }

    @Test
    public void olderLiveTestCopyCountsOnceEndsItsTimerAndUsesHttps() {
        // The same quit path runs on the second live test screen class. It must give the same
        // single wrong answer and use https for both requests.
        Dialog sheet = answerOneThenQuitTwiceOffline(LiveMPSCTestActivity_June04_2018.class, "402", 1);
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtWrongQues)).getText().toString());
        assertEquals("-0.5", ((TextView) sheet.findViewById(R.id.txtFinalMarks)).getText().toString());
        assertHttps("get_live_question_list.php");
        assertHttps("attempted_question_answer.php");
    }

    @Test
    public void liveScreensCloseTheirDialogWhenLeftWhileLoading() throws InterruptedException {
        // Each of the five live screens is built, left and destroyed while its first request is
        // held.
        leaveWhileLoading(LiveMPSCParentActivity.class, null);
        leaveWhileLoading(LiveMPSCChildActivity.class, null);
        leaveWhileLoading(LiveQuestionSetListActivity.class, null);
        leaveWhileLoading(LiveMPSCTestActivity.class, null);
        leaveWhileLoading(LiveMPSCTestActivity_June04_2018.class, null);
    }

    /**
     * Opens a 90-minute test of the set (its hours show), answers the first question with the option, then
     * offline (no progress dialog while saving) quits twice by back. Returns the answer sheet, once the 90
     * minutes have passed with nothing opened over it.
     */
    static Dialog answerOneThenQuitTwiceOffline(Class<? extends Activity> screen, String setId, int option) {
        // A 90-minute duration is long enough that the timer ends only if quitting stops it, which
        // the wait after quitting checks.
        Intent toTest = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("set_id", setId)
                .putExtra("set_name", "Set " + setId).putExtra("duration", "90").putExtra("negative_marks", "0.5");
        Activity test = Robolectric.buildActivity(screen, toTest).setup().get();
        ViewGroup pager = test.findViewById(R.id.mViewpager);
        AppTestSupport.waitUntil(() -> page(pager, 1) != null);
        // 90 minutes shows as one hour on the counter, so it starts with "01:".
        String counter = ((TextView) test.findViewById(R.id.txtTimeCounter)).getText().toString();
        assertTrue(counter, counter.startsWith("01:"));
        choose(page(pager, 1), option);
        page(pager, 1).findViewById(R.id.btnNext).performClick();
        // With no active network the screen saves offline, so no progress dialog opens over the
        // sheet.
        shadowOf((ConnectivityManager) test.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Each back press asks for confirmation, and the positive button quits. The second quit
        // must not count the answer again, so the attempted count stays 1.
        for (int i = 0; i < 2; i++) {
            test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtFinalMarks) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtAttemptedQues)).getText().toString());
        // Idling past the 90 minutes would let a running timer open its time-out dialog.
        // assertSame proves the sheet is still the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        assertSame(sheet, ShadowDialog.getLatestDialog());
        return sheet;
    }

    @Test
    public void liveTestTimeOutShowsTheTimeOutDialog() {
        Intent toTest = new Intent(RuntimeEnvironment.getApplication(), LiveMPSCTestActivity.class)
                .putExtra("set_id", "402").putExtra("set_name", "Live Test 2")
                .putExtra("duration", "1").putExtra("negative_marks", "0.5");
        // With a 1-minute duration, 61 seconds of idle time on the main looper passes the limit.
        LiveMPSCTestActivity test = Robolectric.buildActivity(LiveMPSCTestActivity.class, toTest).setup().get();
        ViewGroup pager = test.findViewById(R.id.mViewpager);
        AppTestSupport.waitUntil(() -> page(pager, 1) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The time-out is an AlertDialog titled "Time Out!!", which the test reads through its
        // shadow.
        AlertDialog timeOut = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeOut.isShowing());
        assertEquals("Time Out!!", shadowOf(timeOut).getTitle().toString());
    }

    @Test
    public void guidanceVideoOpensYoutubeEmbed() throws Exception {
        MPSCGuidanceActivity guidance = Robolectric.buildActivity(MPSCGuidanceActivity.class).setup().get();
        RecyclerView list = guidance.findViewById(R.id.myRecyclerview);
        // The guidance list holds two videos, and row 0 opens the video screen.
        AppTestSupport.waitUntil(() -> rowCount(list) == 2);
        click(list, 0);
        Intent toVideo = waitForStarted(guidance, ActivityYoutube.class);

        ActivityYoutube video = Robolectric.buildActivity(ActivityYoutube.class, toVideo).setup().get();
        assertEquals("How to start the preparation", ((TextView) video.findViewById(R.id.appTitle)).getText().toString());
        WebView web = video.findViewById(R.id.webView);
        // The video screen loads the row's video as an embed address in its WebView, and the
        // shadow records the last URL loaded.
        assertEquals("https://www.youtube.com/embed/Gd1aB2cD3eF", shadowOf(web).getLastLoadedUrl());
        leaveWhileLoading(MPSCGuidanceActivity.class, null);
    }
}

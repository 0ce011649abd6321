/*
 * Walks the lecture, chapter-test and profile screens against the test back end with parent 1,
 * child 14 and row 24 preselected. Each flow builds a screen, waits for its AsyncTask data,
 * clicks, and reads the started Intent or the ids the screen stored in preferences. The chapter
 * test is scored on its answer sheet and in the stored attempts. The profile test goes through
 * validation, a camera result, a gallery pick and crop, and an upload whose stored picture is
 * compared byte for byte. Two private helpers read titles out of grid cells and laid-out list
 * rows.
 */
package com.rallaren.diac;

import static com.rallaren.diac.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallaren.adapter.SpinnerAdapter;
import com.rallaren.utils.PreferenceHelper;
import com.soundcloud.android.crop.Crop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class lectures, the chapter test, the profile and the SpinnerAdapter, through the
 * screens and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LecturesTestsProfileTest {

    /**
     * Shares preference storage with the screens, so ids set here choose their lists and ids they
     * store can be read back.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        AppTestSupport.signIn(RuntimeEnvironment.getApplication());
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // These three ids select the course every test in this class works in.
        prefs.putParentid("1");
        prefs.putChildid("14");
        prefs.putRowid("24");
    }

    @Test
    public void classLecturesFromSubjectToVideosAndNotes() throws Exception {
        SubjectSelectionActivity subjects = Robolectric.buildActivity(SubjectSelectionActivity.class).setup().get();
        GridView grid = subjects.findViewById(R.id.baseGridView);
        // Waits for both the count and the first subject name, so the assertions below read cells
        // built from the loaded list.
        AppTestSupport.waitUntil(() -> grid.getCount() == 2 && "History".equals(cellText(grid, 0)));
        assertEquals("Geography", cellText(grid, 1));
        assertHttps("get_mpsc_lecture_subject.php");
        // The click passes no view, position 0 and id 0, and the screen reacts at once, so the
        // started Intent can be read without waiting.
        grid.performItemClick(null, 0, 0);
        Intent toChapters = shadowOf(subjects).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), toChapters.getComponent().getClassName());
        // The first subject's id, 1, is stored before the chapter screen opens.
        assertEquals("1", prefs.getSubjectid());

        ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, toChapters).setup().get();
        RecyclerView chapterList = chapters.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(chapterList) == 2);
        assertEquals("Chapter 2 - Key Dates", rowText(chapterList, 1, R.id.txtTitle));
        // Row 1 is known to be laid out, because rowText just read it.
        chapterList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toNotesVideo = shadowOf(chapters).getNextStartedActivity();
        assertEquals(NotesVideoActivity.class.getName(), toNotesVideo.getComponent().getClassName());
        assertEquals("2", prefs.getChapterid());

        NotesVideoActivity notesVideo = Robolectric.buildActivity(NotesVideoActivity.class, toNotesVideo).setup().get();
        RecyclerView list = notesVideo.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(list) == 2);
        assertEquals("Lecture Part 1", rowText(list, 0, R.id.txtTitle));
        assertEquals("Marathi - First part of the lecture", rowText(list, 0, R.id.txtSubtitle));
        // The seed user has bought no course, so a lecture leads to the payment screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(notesVideo).getNextStartedActivity().getComponent().getClassName());

        // Lectures and notes both have two rows, so the wait also checks the first title to tell
        // the reloaded list from the old one.
        notesVideo.findViewById(R.id.btnNotes).performClick();
        AppTestSupport.waitUntil(() -> rowCount(list) == 2 && "Chapter Notes".equals(rowText(list, 0, R.id.txtTitle)));
        assertEquals("One-page revision", rowText(list, 1, R.id.txtSubtitle));

        // Each of the three lecture screens is left while its request is held, and its progress
        // dialog must be closed.
        leaveWhileLoading(SubjectSelectionActivity.class, null);
        leaveWhileLoading(ChapterListActivity.class, null);
        leaveWhileLoading(NotesVideoActivity.class, null);
    }

    @Test
    public void chapterTestMarksWithNegativeMarkingAndPostsTheAttempt() {
        // Subject 1 with chapter 1 selects the two chapter tests.
        prefs.putSubjectid("1");
        prefs.putChapterid("1");
        MPSCChapterQuestionSetListActivity sets = Robolectric.buildActivity(MPSCChapterQuestionSetListActivity.class).setup().get();
        RecyclerView setList = sets.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> rowCount(setList) == 2);
        assertEquals("Chapter Test 1", rowText(setList, 0, R.id.txtTitle));
        setList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toTest = shadowOf(sets).getNextStartedActivity();
        assertEquals(MPSCChapterTestActivity.class.getName(), toTest.getComponent().getClassName());
        assertEquals("0.25", toTest.getStringExtra("negative_marks"));

        MPSCChapterTestActivity test = Robolectric.buildActivity(MPSCChapterTestActivity.class, toTest).setup().get();
        ViewGroup pager = test.findViewById(R.id.mViewpager);
        AppTestSupport.waitUntil(() -> page(pager, 1) != null);

        // Question 1 (2 marks): Next stays disabled until an answer is chosen; Mumbai is right.
        View page1 = page(pager, 1);
        assertEquals("Which city is the capital of Maharashtra?", ((TextView) page1.findViewById(R.id.txtQuestion)).getText().toString());
        Button next1 = page1.findViewById(R.id.btnNext);
        // Next stays disabled until an answer is picked.
        assertFalse(next1.isEnabled());
        choose(page1, 1);
        assertTrue(next1.isEnabled());
        next1.performClick();

        // Question 2: 30 is wrong, so it costs the negative mark 0.25.
        AppTestSupport.waitUntil(() -> page(pager, 2) != null);
        View page2 = page(pager, 2);
        // Option 1 on the second question is the wrong answer.
        choose(page2, 1);
        page2.findViewById(R.id.btnNext).performClick();

        // Question 3 is skipped; after the last question the answer sheet opens.
        AppTestSupport.waitUntil(() -> page(pager, 3) != null);
        // Skipping the third and last question ends the test.
        page(pager, 3).findViewById(R.id.btnSkip).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtFinalMarks) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // The skipped question is not counted, so 2 are attempted: 1 right for 2 marks and 1 wrong
        // at -0.25, giving 1.75.
        assertEquals("2", ((TextView) sheet.findViewById(R.id.txtAttemptedQues)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtRightQues)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtWrongQues)).getText().toString());
        assertEquals("1.75", ((TextView) sheet.findViewById(R.id.txtFinalMarks)).getText().toString());
        // The answer list has one entry for each attempted question, two of the three.
        assertEquals(2, ((ListView) sheet.findViewById(R.id.mQuesListview)).getAdapter().getCount());

        String attempts = stub("attempts");
        // The stored attempts are searched as raw JSON text for set 201 and its mark.
        assertTrue(attempts, attempts.contains("\"set_id\":\"201\"") && attempts.contains("\"final_marks\":\"1.75\""));
        assertHttps("get_mpsc_chapter_question_set.php");
        assertHttps("get_mpsc_chapter_question_list.php");
        assertHttps("attempted_question_answer.php");
    }

    @Test
    public void quittingAChapterTestCountsOnceAndEndsItsTimer() {
        // Option 1 is right on set 201's first question, worth 2. The quit path shows that mark as
        // "2.0".
        android.app.Dialog sheet = ContentScreensTest.answerOneThenQuitTwiceOffline(MPSCChapterTestActivity.class, "201", 1);
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtRightQues)).getText().toString());
        assertEquals("2.0", ((TextView) sheet.findViewById(R.id.txtFinalMarks)).getText().toString());
    }

    @Test
    public void chapterTestScreensCloseTheirDialogWhenLeftWhileLoading() throws InterruptedException {
        // Both chapter-test screens must close their progress dialog when left while loading.
        leaveWhileLoading(MPSCChapterQuestionSetListActivity.class, null);
        leaveWhileLoading(MPSCChapterTestActivity.class, null);
    }

    @Test
    public void profileLoadsValidatesAndUpdates() throws Exception {
        ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.txtFullName);
        EditText email = profile.findViewById(R.id.txtEmail);
        EditText pincode = profile.findViewById(R.id.txtPincode);
        // The fields are empty until the profile request returns, so the wait is on the name.
        AppTestSupport.waitUntil(() -> name.getText().length() > 0);
        assertEquals("Test Student", name.getText().toString());
        assertEquals("student@example.com", email.getText().toString());
        assertEquals("9876543210", ((EditText) profile.findViewById(R.id.txtMobile)).getText().toString());
        // signIn never stored a pincode, so 411001 can only have come from the back end's profile.
        assertEquals("411001", pincode.getText().toString());

        // With no "@" in the address the update is refused before any request.
        email.setText("student.example.com");
        profile.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Invalid Email ID.", ShadowToast.getTextOfLatestToast());

        // A camera cover picture whose thumbnail can't be written (no folder for it) is refused.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "OEA").createNewFile());
        // Turning on the camera feature lets the picture dialog offer the camera.
        shadowOf(profile.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        profile.findViewById(R.id.btnCoverUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera result carries an 8 by 8 bitmap in the "data" extra.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals("unable to select image", ShadowToast.getTextOfLatestToast());

        // A gallery pick goes through the crop screen; the cropped file is shown, then uploaded.
        byte[] picked = pickAndCropPicture(profile);

        // Restoring a valid email lets the update through, and the changed pincode shows it
        // reached the server.
        email.setText("student@example.com");
        pincode.setText("411002");
        profile.findViewById(R.id.btnUpdate).performClick();
        // The screen finishes once the update succeeds, so this waits for the request to complete.
        AppTestSupport.waitUntil(profile::isFinishing);
        // The seed user is the first entry in the stored users.
        JSONObject user = new JSONArray(stub("users")).getJSONObject(0);
        assertEquals("411002", user.getString("pincode"));
        // The stored profile_pic URL must serve exactly the bytes written as the cropped picture.
        try (InputStream in = new URL(user.getString("profile_pic")).openStream()) {
            assertArrayEquals(picked, in.readAllBytes());
        }
        // Leaving the profile while its request is held must close its progress dialog.
        AppTestSupport.leaveWhileLoading(ProfileEditActivity.class, null);
    }

    /**
     * Returns the bytes of the cropped file, so the caller can compare them with what the upload
     * stored.
     */
    private static byte[] pickAndCropPicture(ProfileEditActivity profile) throws Exception {
        File png = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 PNG is written to the cache so the gallery result has a real file to point
            // at.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] picked = Files.readAllBytes(png.toPath());
        ImageView shown = profile.findViewById(R.id.profileuserPic);
        // The avatar is kept so the test can check that the crop result replaced it.
        Drawable avatar = shown.getDrawable();
        profile.findViewById(R.id.uploadPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result is the picked file's URI, which leads the screen to start a crop.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs, so the picked bytes are written to the crop's output path as the
        // cropped result.
        Files.write(new File(output.getPath()).toPath(), picked);
        // The crop result returns the output URI, and the screen then shows that file.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertNotNull(shown.getDrawable());
        assertNotSame(avatar, shown.getDrawable());
        return picked;
    }

    @Test
    public void spinnerAdapterShowsTitlesAndKeepsIdsAsTags() {
        // A bare Activity is enough to host the Spinner and inflate the adapter's rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String[][] data = {{"7", "Pune"}, {"9", "Nagpur"}};
        for (String[] d : data) {
            HashMap<String, String> row = new HashMap<>();
            row.put("id", d[0]);
            row.put("txt_title", d[1]);
            rows.add(row);
        }
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new SpinnerAdapter(activity, rows));
        activity.setContentView(spinner);
        // Selecting position 1, then idling, lays out the selected view so it can be read.
        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        TextView shown = spinner.getSelectedView().findViewById(R.id.txtTitle);
        assertEquals("Nagpur", shown.getText().toString());
        // The adapter puts the row's id in the title's tag and its txt_title in the text.
        assertEquals("9", shown.getTag());
        // The drop-down row for position 0 is built directly from the adapter and carries the same
        // text and tag.
        TextView first = spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.txtTitle);
        assertEquals("Pune", first.getText().toString());
        assertEquals("7", first.getTag());
    }

    private static String cellText(GridView grid, int position) {
        // Builds a fresh cell through the adapter instead of reading a laid-out child, so it works
        // even when the grid has drawn nothing.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.txtTitle)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Only laid-out rows have a holder, so a row scrolled out of view fails here with its
        // position in the message.
        assertNotNull("row " + position + " is laid out", holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}

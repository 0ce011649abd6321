/*
 * Exercises the lecture player, both PDF readers and the downloads list against the test back end,
 * checking both the screens and what they leave in DatabaseStorage and on disk. setUp makes every
 * media source report 65000 ms, so the player's duration label is predictable. A download counts
 * as kept encrypted when the source bytes do not appear as a run inside the stored file. The
 * downloads test goes the other way: it writes files with EncryptDecryptUtils and checks that the
 * screens decrypt them back. assertStillAfterDestroy destroys the player screen, so both player
 * tests call it as their last step.
 */
package com.rallaren.diac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.db.DatabaseStorage;
import com.rallaren.db.StorageModal;
import com.rallaren.fileutils.EncryptDecryptUtils;
import com.rallaren.fileutils.FileUtils;
import com.rallaren.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKey;

/**
 * Playing a lecture, reading a PDF from a URL, downloading (encrypted), and the
 * downloads list with its decrypting reader and player, through the screens and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadsTest {

    /**
     * Shared by the database, the file paths, the encryption key and the cache directory, so every
     * read and write goes through one application's storage.
     */
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(app);
        // Every data source (the lecture's URL, a decrypted temporary file) is a 65 s sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 10));
    }

    @Test
    public void lecturePlaysPausesChangesSpeedAndDownloadsEncrypted() throws Exception {
        Intent intent = new Intent(app, MusicPlayerActivity.class)
                .putExtra("video_url", "http://files.example/diac/demo/lecture1.wav")
                .putExtra("video_name", "Lecture 1");
        ActivityController<MusicPlayerActivity> screen = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        MusicPlayerActivity player = screen.get();
        View controls = player.findViewById(R.id.playerControlLay);
        View start = player.findViewById(R.id.btnStart);
        // The control bar appears once the media is ready. Idling a further 200 ms runs the posted
        // updates that fill in the duration label.
        AppTestSupport.waitUntil(() -> controls.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 65000 ms is 65 s, which is one minute and five seconds, shown as "1:05".
        assertEquals("1:05", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());

        // The first click pauses, which brings the start button back; the second click resumes,
        // which hides it again.
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals("paused", View.VISIBLE, start.getVisibility());
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals("playing again", View.GONE, start.getVisibility());
        // One raise takes the speed from 1X to 1.25X, and one lowering returns it to 1X.
        player.findViewById(R.id.btnFastSpeed).performClick();
        assertEquals("1.25X", ((TextView) player.findViewById(R.id.txtSpeed)).getText().toString());
        player.findViewById(R.id.btnBackSpeed).performClick();
        assertEquals("1X", ((TextView) player.findViewById(R.id.txtSpeed)).getText().toString());
        // This is the most recent wake lock, taken by the player; it must be released on pause and
        // held again on resume.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        screen.pause();
        assertFalse("wake lock let go in the background", wakeLock.isHeld());
        screen.resume();
        assertTrue(wakeLock.isHeld());

        player.findViewById(R.id.btnDownload).performClick();
        Intent toDownload = shadowOf(player).getNextStartedActivity();
        assertEquals(DownloadingActivity.class.getName(), toDownload.getComponent().getClassName());
        DownloadingActivity downloading = Robolectric.buildActivity(DownloadingActivity.class, toDownload).setup().get();
        // The downloading screen finishes itself after saving, so its finishing state marks the
        // end of the download.
        AppTestSupport.waitUntil(downloading::isFinishing);
        assertEquals("Successfully saved.", ShadowToast.getTextOfLatestToast());

        ArrayList<StorageModal> records = new DatabaseStorage(app).Get_ALLRecords();
        // Robolectric gives each test fresh application data, so exactly one record means this
        // download made exactly one entry.
        assertEquals(1, records.size());
        assertEquals("VIDEO", records.get(0).getFileType());
        assertEquals("Lecture 1", records.get(0).getTitle());
        byte[] stored = Files.readAllBytes(new File(records.get(0).getPdfVideoPath()).toPath());
        byte[] source = media("lecture1.wav");
        // ISO-8859-1 maps each byte to one char, so contains here works as a byte-sequence search
        // of the stored file for the plain source.
        assertFalse("kept encrypted", new String(stored, "ISO-8859-1").contains(new String(source, "ISO-8859-1")));
        assertStillAfterDestroy(screen);
    }

    @Test
    public void syllabusPdfFromStoredIdsShowsItsPagesAndDownload() throws Exception {
        SamplePaperActivity papers = Robolectric.buildActivity(SamplePaperActivity.class).setup().get();
        RecyclerView list = papers.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first sample paper opens the URL reader, which shows that row's target.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PDFReaderFromUrlActivity.class.getName(),
                shadowOf(papers).getNextStartedActivity().getComponent().getClassName());

        PreferenceHelper prefs = new PreferenceHelper(app);
        // The reader takes its document from the stored parent, child and row ids rather than from
        // an intent, so these must be set before it is built.
        prefs.putParentid("1");
        prefs.putChildid("14");
        prefs.putRowid("26");
        PDFReaderFromUrlActivity reader = Robolectric.buildActivity(PDFReaderFromUrlActivity.class).setup().get();
        LinearLayout root = reader.findViewById(R.id.remote_pdf_root);
        // The reader adds a ViewPager as the first child of the root only after the fetch; the
        // wait also requires the adapter, because the pages are counted from it.
        AppTestSupport.waitUntil(() -> root.getChildAt(0) instanceof ViewPager
                && ((ViewPager) root.getChildAt(0)).getAdapter() != null);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertPageDrawn(pager);

        View download = reader.findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Intent toDownload = shadowOf(reader).getNextStartedActivity();
        assertEquals(DownloadingActivity.class.getName(), toDownload.getComponent().getClassName());
        // The download intent carries the document's URL and the type "PDF", which the downloading
        // screen stores with the record.
        assertTrue(toDownload.getStringExtra("file_url").endsWith("/paper.pdf"));
        assertEquals("PDF", toDownload.getStringExtra("file_type"));
        AppTestSupport.assertHttps("get_mpsc_syllabus_fee.php");

        prefs.putRowid("25"); // no document for this row: no other document is shown instead
        PDFReaderFromUrlActivity none = Robolectric.buildActivity(PDFReaderFromUrlActivity.class).setup().get();
        // For this row no pager ever appears, so the test waits on the reader's loading task
        // reaching FINISHED instead.
        AppTestSupport.waitUntil(() -> none.loading.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Invalid uploaded PDF file.", ShadowToast.getTextOfLatestToast());
        // The progress dialog is closed on the failure path as well, so the screen is not left
        // blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second reader class is put through the same empty-row case and must fail in the same
        // way.
        PDFReaderFromUrlActivity_July09_2018 old = Robolectric.buildActivity(PDFReaderFromUrlActivity_July09_2018.class).setup().get();
        AppTestSupport.waitUntil(() -> old.loading.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Invalid uploaded PDF file.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.leaveWhileLoading(PDFReaderFromUrlActivity.class, null);
        AppTestSupport.leaveWhileLoading(PDFReaderFromUrlActivity_July09_2018.class, null);
    }

    @Test
    public void downloadsListDropsOldRecordsAndOpensDecryptedPdfAndAudio() throws Exception {
        // Matches the date strings stored in the records. Four days is 4 × 24 × 3600 × 1000 =
        // 345,600,000 ms before now.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String now = format.format(new Date());
        String fourDaysAgo = format.format(new Date(System.currentTimeMillis() - 4L * 24 * 3600 * 1000));
        DatabaseStorage db = new DatabaseStorage(app);
        // The old record points at a path that is never written, so it is only seen through the
        // database.
        db.Add_Records(new StorageModal("Old notes", "", FileUtils.getFilePath(app, "old.pdf"), "PDF", "old.pdf", "pdf", "old", "", fourDaysAgo));
        db.Add_Records(new StorageModal("Chapter 1", "", storeEncrypted("EnglishChapter1.pdf"), "PDF", "EnglishChapter1.pdf", "pdf", "EnglishChapter1", "", now));
        db.Add_Records(new StorageModal("Lecture 1", "", storeEncrypted("lecture1.wav"), "VIDEO", "lecture1.wav", "wav", "lecture1", "", now));

        DownloadedActivity downloads = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.myRecyclerview);
        AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Both counts are two, so the four-day-old record is deleted from the table and not just
        // hidden from the list.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, db.Get_ALLRecords().size());

        // Newest first: the lecture, then the PDF.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1, the PDF, opens the path reader, which must decrypt the stored file to show two
        // pages.
        Intent toPdf = shadowOf(downloads).getNextStartedActivity();
        assertEquals(DownloadedPDFFromPathActivity.class.getName(), toPdf.getComponent().getClassName());
        DownloadedPDFFromPathActivity pdf = Robolectric.buildActivity(DownloadedPDFFromPathActivity.class, toPdf).setup().get();
        ViewPager pager = pdf.findViewById(R.id.pdfViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertPageDrawn(pager);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPlayer = shadowOf(downloads).getNextStartedActivity();
        assertEquals(DownloadedMusicPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        ActivityController<DownloadedMusicPlayerActivity> screen = Robolectric.buildActivity(DownloadedMusicPlayerActivity.class, toPlayer).setup();
        DownloadedMusicPlayerActivity player = screen.get();
        AppTestSupport.waitUntil(() -> player.findViewById(R.id.playerControlLay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.btnStart).getVisibility());
        // The player decrypts into the cache directory under a name that starts with the original
        // file name; exactly one such file must exist, and its bytes must equal the source.
        File[] decrypted = app.getCacheDir().listFiles((dir, name) -> name.startsWith("lecture1"));
        assertEquals(1, decrypted.length);
        assertArrayEquals(media("lecture1.wav"), Files.readAllBytes(decrypted[0].toPath()));
        TextView speed = player.findViewById(R.id.txtSpeed);
        // With a 0.25 step, fast then back returns to 1X; three raises then reach 1.75X, and one
        // lowering gives 1.5X.
        player.findViewById(R.id.btnFastSpeed).performClick();
        player.findViewById(R.id.btnBackSpeed).performClick();
        assertEquals("1X", speed.getText().toString());
        player.findViewById(R.id.btnFastSpeed).performClick();
        player.findViewById(R.id.btnFastSpeed).performClick();
        player.findViewById(R.id.btnFastSpeed).performClick();
        player.findViewById(R.id.btnBackSpeed).performClick();
        assertEquals("1.5X", speed.getText().toString());
        assertStillAfterDestroy(screen);
    }

    /** Once the player screen is destroyed, neither its progress refresh nor its control hiding runs on. */
    private static void assertStillAfterDestroy(ActivityController<?> screen) {
        // The views are held before destroy so they can still be checked afterwards.
        TextView current = screen.get().findViewById(R.id.songCurrentDurationLabel);
        View controls = screen.get().findViewById(R.id.playerControlLay);
        screen.destroy();
        current.setText("");
        controls.setVisibility(View.VISIBLE);
        // The label is blanked and the controls forced visible, then 11 s of queued callbacks are
        // allowed to run; a progress update still posted would rewrite the label, and a hide still
        // posted would hide the controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("", current.getText().toString());
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    private String storeEncrypted(String name) throws Exception {
        // Uses the app's own key and path helper, so the stored file is in the same form a real
        // download would leave and the downloads screens can decrypt it.
        SecretKey key = EncryptDecryptUtils.getInstance(app).getSecretKey();
        String path = FileUtils.getFilePath(app, name);
        FileUtils.saveFile(EncryptDecryptUtils.encode(key, media(name)), path);
        return path;
    }

    private static byte[] media(String name) throws Exception {
        // The path is relative to the working directory the tests run from.
        return Files.readAllBytes(new File("stubs/data/media", name).toPath());
    }

    private static void assertPageDrawn(ViewPager pager) {
        AppTestSupport.waitUntil(() -> {
            // Each poll advances the main looper by 20 ms, so the pager can lay out its first page
            // before the child count is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return pager.getChildCount() > 0;
        });
        ImageView page = (ImageView) pager.getChildAt(0);
        assertNotNull(page.getDrawable());
        // A bitmap with nonzero width shows that the PDF page was actually rendered, not just that
        // an empty view was added.
        assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() > 0);
    }
}

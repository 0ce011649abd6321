/*
 * Downloads a file named in the launching intent, encrypts it where it was saved, and records it
 * in a local database. onCreate reads the extras, checks connectivity, shows a spinner and calls
 * DownloadFile. DownloadFile splits the URL path into name, extension and base name fields, then
 * starts a PRDownloader request whose listeners update or dismiss the dialog. On completion,
 * encrypt reads the saved file, encodes it with the key from EncryptDecryptUtils, writes it back
 * to the same path and stores a StorageModal row. That row uses the title, thumbnail, type, date
 * and name fields set earlier.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.rallaren.db.DatabaseStorage;
import com.rallaren.db.StorageModal;
import com.rallaren.fileutils.EncryptDecryptUtils;
import com.rallaren.fileutils.FileUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKey;

import org.apache.commons.io.FilenameUtils;

public class DownloadingActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used only by encrypt to store the finished download's record.
     */
    DatabaseStorage databaseStorage;
    /**
     * Starts as a styled dialog that is never shown; onCreate replaces it with the shown one, and
     * every listener reads this field, so they act on whichever dialog it holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Set by DownloadFile from the URL path; for the default URL they become
     * "EnglishChapter1.pdf", "pdf" and "EnglishChapter1". If the URL fails to parse they stay
     * empty, and the download is given an empty file name.
     */
    String getFileNameWithExt = "",getFileExtension = "",getFileBaseName = "";
    /**
     * Defaults that onCreate overwrites from the extras; a key missing from the extras yields null
     * rather than the default.
     */
    String title = "Title", thumb_url = "thumb_url", file_type = "", file_url ="http://files.example/tutorials/EnglishChapter1.pdf",todayDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Block screenshots and screen recording
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        databaseStorage = new DatabaseStorage(this);

        progressDialog  = new ProgressDialog(this, R.style.mAlertDialog);

        SimpleDateFormat sd =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Captured once when the activity is created and stored with the record, using a 24-hour,
        // zero-padded pattern.
        todayDate = sd.format(new Date());

        try {
            // If there are no extras, the first getString throws and is caught here, so all four
            // fields keep their defaults.
            Bundle extras = getIntent().getExtras();
            file_url = extras.getString("file_url");
            title = extras.getString("file_title");
            file_type = extras.getString("file_type");
            thumb_url = extras.getString("file_thumb_url");
        }
        catch (Exception e){
            System.out.print(e.getMessage());
        }

        if (!isConnection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            // Returning here leaves the activity open with no dialog and no download started.
            return;
        }

        // Shown before the download starts so the progress listener has a visible dialog to write
        // its message into.
        progressDialog = ProgressDialog.show(DownloadingActivity.this, "", "Please Wait...", true);

        DownloadFile(file_url);

    }

    protected boolean isConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void DownloadFile(final String file_url) {

        try {

            // A malformed URL throws here and skips the name parsing; the download below still
            // runs with whatever names the fields hold.
            URL url = new URL(file_url);

            getFileNameWithExt = FilenameUtils.getName(url.getPath());

            getFileExtension = FilenameUtils.getExtension(url.getPath());

            getFileBaseName = FilenameUtils.getBaseName(url.getPath());

            System.out.println(FilenameUtils.getBaseName(url.getPath()));
            System.out.println(FilenameUtils.getExtension(url.getPath()));
            System.out.println(FilenameUtils.getName(url.getPath()));

        }
        catch (Exception e){
            System.out.print(e.getMessage());
        }

        // Saves into the directory from FileUtils.getDirPath under the parsed file name, which
        // encrypt later uses to find the same file.
        PRDownloader.download(file_url, FileUtils.getDirPath(this), getFileNameWithExt).build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        progressDialog.setIndeterminate(false);
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        progressDialog.setIndeterminate(false);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        // Integer percentage, for example 512 of 2048 bytes gives 51200 / 2048 =
                        // 25.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;

                        String progressBytes = FileUtils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes);

                        progressDialog.setMessage(progressBytes);

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        // encrypt finds the downloaded file by its name. On success the activity
                        // finishes; on failure it stays open after the toast.
                        if(encrypt(getFileNameWithExt)){

                            Toast.makeText(getApplicationContext(), "Successfully saved.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Not saved.", Toast.LENGTH_SHORT).show();
                        }

                        // Runs in both branches; on success finish() has only been requested, so
                        // the dialog is still dismissed here.
                        progressDialog.dismiss();
                    }


                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        // A failed download always closes the activity, unlike a failed
                        // encryption.
                        finish();
                    }
                });


    }

    /**
     * Returns true only if reading, encoding, saving and the database insert all finish without an
     * exception. Any exception is logged and gives false, possibly after the file has already been
     * overwritten.
     */
    private boolean encrypt(String FileNameOnly) {

        try {
            //Read input File and get bytes of it.
            byte[] inputBytes = FileUtils.readFile(FileUtils.getFilePath(this,FileNameOnly));


            //Get the secret key used for encryption.
            EncryptDecryptUtils encryptDecryptUtils = EncryptDecryptUtils.getInstance(this);
            final SecretKey secretKey = encryptDecryptUtils.getSecretKey();

            //Encode the file and write encrypted bytes to output file.
            byte[] encryptedBytes = EncryptDecryptUtils.encode(secretKey, inputBytes);
            // Same path as the one read above, so the encrypted bytes replace the plain downloaded
            // file.
            String FilePath = FileUtils.getFilePath(this,FileNameOnly);
            FileUtils.saveFile(encryptedBytes, FilePath);
            // The eighth argument is always an empty string; the path stored is the encrypted
            // file's path.
            databaseStorage.Add_Records(new StorageModal(title,thumb_url, FilePath, file_type, FileNameOnly, getFileExtension, getFileBaseName,"",todayDate));

        } catch (Exception me) {
            Log.e("encrypt Error: ","File Encryption failed.\nException: " + me.getMessage());
            return false;
        }
        return true;
    }
}

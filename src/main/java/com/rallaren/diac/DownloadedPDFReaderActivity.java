/*
 * Renders the first page of a downloaded, encrypted PDF into an ImageView using Android's
 * PdfRenderer. onCreate secures the window, wires the toolbar's back navigation, reads the file
 * extras and calls openPDF. openPDF decrypts the file into a temporary ParcelFileDescriptor, opens
 * the renderer and draws page 0 into an ARGB_8888 bitmap. showPage closes the current page before
 * opening another, because PdfRenderer allows only one open page at a time. onDestroy closes the
 * page and then the renderer, and an IOException from openPDF is shown in a toast.
 */
package com.rallaren.diac;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.fileutils.EncryptDecryptUtils;
import com.rallaren.fileutils.FileUtils;

import java.io.IOException;

public class DownloadedPDFReaderActivity extends AppCompatActivity {

    /**
     * The constructor builds a dialog, but onPreExecute replaces it with the one from
     * ProgressDialog.show, and that second dialog is the one onPostExecute dismisses.
     */
    class gettingOffer extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        public gettingOffer() {
            progressDialog = new ProgressDialog(DownloadedPDFReaderActivity.this, R.style.mAlertDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(DownloadedPDFReaderActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }

    /**
     * Stays null when openPDF fails or the device is below API 21, which is why onDestroy checks
     * it before closing.
     */
    PdfRenderer pdfRenderer = null;
    /**
     * The one page currently open on the renderer; it must be closed before another page is opened
     * or before the renderer is closed.
     */
    PdfRenderer.Page rendererPage;

    /**
     * Zero-based index of the page openPDF renders, so 0 is the first page.
     */
    int page = 0;
    ImageView pdfview;
    String pdfVideoPath, fileName, fileExtension, fileBasename;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_downloaded_pdf);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText("PDF");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the intent has no extras, the exception is printed and the file fields stay null.
        try {
            Bundle extras = getIntent().getExtras();
            pdfVideoPath = extras.getString("pdf_video_path");
            fileName = extras.getString("file_name");
            fileExtension = extras.getString("file_extension");
            fileBasename = extras.getString("file_basename");
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        pdfview = (ImageView) findViewById(R.id.pdfview);
        // Only IOException is caught here; the error text is shown to the user in a toast.
        try {
            openPDF();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something Wrong: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the renderer also closes the file descriptor it was given.
        if (rendererPage != null) {
            rendererPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        super.onDestroy();
    }

    /**
     * Reads the stored file for the given name and decodes it with the key from
     * EncryptDecryptUtils; on any exception it logs the message and returns null.
     */
    private byte[] decrypt(String fileName)
    {
        byte[] decodedText = null;
        try
        {
            String filePath = FileUtils.getFilePath(this, fileName);
            byte[] bytes = FileUtils.readFile(filePath);
            decodedText = EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(this).getSecretKey(), bytes);
        }
        catch (Exception e)
        {
            Log.e("decrypt Error: ", "File Decryption failed.\nException: " + e.getMessage());
        }
        return decodedText;
    }

    /**
     * Builds a descriptor over a decrypted temporary copy of fileName and, on API 21 and above,
     * renders page number page into pdfview.
     */
    private void openPDF() throws IOException {
        String filePath = FileUtils.getFilePath(this, fileName);
        ParcelFileDescriptor pdfFileDescriptor = FileUtils.getTempParcelFileDescriptor(this, decrypt(fileName),
                fileBasename, fileExtension, filePath);
        FileUtils.createTempFile(this, decrypt(fileName), fileBasename, fileExtension);
        // PdfRenderer exists only from API 21, so on older devices the image view is left empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is the PdfRenderer we use to render the PDF.
            pdfRenderer = new PdfRenderer(pdfFileDescriptor);
            Toast.makeText(DownloadedPDFReaderActivity.this, "pageCount = " + pdfRenderer.getPageCount(), Toast.LENGTH_LONG).show();
            rendererPage = pdfRenderer.openPage(page);
            // Page width and height are in points, so the bitmap gets one pixel per point; an A4
            // page of 595 by 842 points gives a 595 by 842 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rendererPage.getWidth(), rendererPage.getHeight(), Bitmap.Config.ARGB_8888);
            // Passing null for both clip and transform draws the whole page scaled to fill the
            // bitmap.
            rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pdfview.setImageBitmap(bitmap);
        }
    }

    /**
     * Requires openPDF to have created pdfRenderer, and index must lie between 0 and the page
     * count minus one; the previous page is closed first so only one stays open.
     */
    private void showPage(int index) {
        if (rendererPage != null) {
            rendererPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        rendererPage = pdfRenderer.openPage(index);
        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(rendererPage.getWidth(), rendererPage.getHeight(), Bitmap.Config.ARGB_8888);
        rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfview.setImageBitmap(bitmap);
    }
}

// Stand-in for the PdfViewPager library's RemotePDFViewPager (es.voghdev.pdfviewpager.library), which no
// registry here serves: a ViewPager that downloads its PDF's URL into the app's cache directory and reports
// the download to a DownloadFile.Listener on the main thread. Its pages come from a PDFPagerAdapter.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {

    // Progress is reported at most this often, and once at the end.
    private static final long PROGRESS_INTERVAL_NANOS = 100_000_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemotePDFViewPager(Context context, final String pdfUrl, final DownloadFile.Listener listener) {
        super(context);
        final File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl));
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(pdfUrl, destination, listener);
            }
        }, "RemotePDFViewPager").start();
    }

    private void download(final String pdfUrl, final File destination, final DownloadFile.Listener listener) {
        File partial = new File(destination.getPath() + ".temp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(pdfUrl).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + pdfUrl);
            }
            int total = connection.getContentLength();
            int current = 0;
            long lastReport = System.nanoTime();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= PROGRESS_INTERVAL_NANOS) {
                        lastReport = now;
                        reportProgress(listener, current, total);
                    }
                }
            }
            reportProgress(listener, current, total);
            if (destination.exists() && !destination.delete() || !partial.renameTo(destination)) {
                throw new IOException("Cannot write " + destination);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(pdfUrl, destination.getAbsolutePath());
                }
            });
        } catch (final Exception e) {
            partial.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Reported only when the size is known: callers divide by total.
    private void reportProgress(final DownloadFile.Listener listener, final int progress, final int total) {
        if (total <= 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdate(progress, total);
            }
        });
    }
}

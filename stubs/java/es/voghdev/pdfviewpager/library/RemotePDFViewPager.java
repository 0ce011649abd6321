// Stand-in for the PdfViewPager library's RemotePDFViewPager (es.voghdev.pdfviewpager.library), which no
// registry here serves: a ViewPager that downloads its PDF's URL into the app's cache directory (with the
// downloader stand-in, com.downloader) and reports the download to a DownloadFile.Listener on the main thread.
// Its pages come from a PDFPagerAdapter.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemotePDFViewPager(Context context, final String pdfUrl, final DownloadFile.Listener listener) {
        super(context);
        final File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl));
        PRDownloader.download(pdfUrl, destination.getParent(), destination.getName()).build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        listener.onProgressUpdate((int) progress.currentBytes, (int) progress.totalBytes);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        listener.onSuccess(pdfUrl, destination.getAbsolutePath());
                    }

                    @Override
                    public void onError(Error error) {
                        listener.onFailure(new Exception(error.toString()));
                    }
                });
    }
}

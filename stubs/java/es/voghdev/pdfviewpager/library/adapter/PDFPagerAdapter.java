// Stand-in for the PdfViewPager library's PDFPagerAdapter (es.voghdev.pdfviewpager.library.adapter), which no
// registry here serves: pages through a PDF file, one ImageView per page, drawn with pdfbox-android.
// A path that is not absolute names a file in the app's cache directory, where RemotePDFViewPager saves.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {

    private static final String TAG = "PDFPagerAdapter";

    private final Context context;
    private PDDocument document;
    private PDFRenderer renderer;
    private int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        PDFBoxResourceLoader.init(context.getApplicationContext());
        File file = new File(pdfPath);
        if (!file.isAbsolute()) {
            file = new File(context.getCacheDir(), pdfPath);
        }
        try {
            document = PDDocument.load(file);
            renderer = new PDFRenderer(document);
            pageCount = document.getNumberOfPages();
        } catch (IOException e) {
            // An unreadable file shows no pages.
            Log.e(TAG, "Cannot open " + file + ": " + e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            // Every page is drawn again with pdfbox-android each time the pager creates it, with
            // no zoom, while the library's adapter draws through Android's PdfRenderer.
            page.setImageBitmap(renderer.renderImage(position));
        } catch (IOException e) {
            Log.e(TAG, "Cannot draw page " + position + ": " + e.getMessage());
        }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                Log.e(TAG, "Cannot close: " + e.getMessage());
            }
            document = null;
        }
    }
}

// Stand-in for the PdfViewPager library's FileUtil (es.voghdev.pdfviewpager.library.util).
package es.voghdev.pdfviewpager.library.util;

import android.net.Uri;

public class FileUtil {

    // The last segment of the URL's path, e.g. ".../tutorials/EnglishChapter1.pdf" gives "EnglishChapter1.pdf".
    public static String extractFileNameFromURL(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}

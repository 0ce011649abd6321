package com.rallaren.fileutils;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Files of the downloads: they are kept (encrypted) in the app's private downloads directory, and a
 * decrypted copy to show or play goes to a temporary file in the cache directory.
 */
public class FileUtils {

    private static final String DOWNLOADS_DIR = "downloads";

    public static String getDirPath(Context context) {
        File dir = new File(context.getFilesDir(), DOWNLOADS_DIR);
        // Created on every call so callers can write there at once. The result is ignored because
        // the directory often exists already.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getFilePath(Context context, String fileName) {
        return new File(getDirPath(context), fileName).getAbsolutePath();
    }

    public static byte[] readFile(String filePath) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(new File(filePath));
    }

    public static void saveFile(byte[] bytes, String filePath) throws IOException {
        // Creates missing parent directories and replaces any existing file.
        org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(filePath), bytes);
    }

    /**
     * Writes the (decrypted) bytes to a new temporary file in the cache directory, deleted when the app
     * exits.
     */
    public static File createTempFile(Context context, byte[] bytes, String fileBasename, String fileExtension) throws IOException {
        // The prefix must be at least three characters long.
        File file = File.createTempFile(fileBasename + "_tmp", "." + fileExtension, context.getCacheDir());
        // Removal runs only at a normal JVM exit.
        file.deleteOnExit();
        saveFile(bytes, file.getAbsolutePath());
        return file;
    }

    /**
     * A read-only descriptor of a temporary decrypted copy of the download at filePath.
     */
    public static ParcelFileDescriptor getTempParcelFileDescriptor(Context context, byte[] bytes, String fileBasename,
                                                                   String fileExtension, String filePath) throws IOException {
        File file = createTempFile(context, bytes, fileBasename, fileExtension);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * e.g. 512 KB of 2 MB gives "0.50 MB / 2.00 MB".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + " / " + getBytesToMBString(totalBytes);
    }

    private static String getBytesToMBString(long bytes) {
        // Locale.ENGLISH keeps a dot as decimal separator on every device, e.g. 1572864 bytes
        // gives "1.50 MB".
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.00 * 1024.00));
    }
}

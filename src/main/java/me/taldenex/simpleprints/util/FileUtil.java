package me.taldenex.simpleprints.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    // Below this much free space the external storage counts as full.
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * SHA-256 of the UTF-8 text, as lower-case hex. Used for the api_sig of signed requests.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "digest", e);
            return null;
        }
    }

    /**
     * The MediaStore content uri of an image file when MediaStore holds it, else the file's own
     * file uri.
     */
    public static String getImageContentUriString(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)).toString();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // MediaStore refuses a DATA path on insert (for apps targeting Android 10+, and on this
        // host): the app's own file is given as a file uri, which the image pipeline reads too.
        return Uri.fromFile(file).toString();
    }

    /**
     * The file path behind a content uri (MediaStore DATA column) or a file uri.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isFilePathLink(String link) {
        return !TextUtils.isEmpty(link) && link.startsWith(File.separator);
    }

    public static boolean isFullExternalStorage() {
        StatFs statFs = new StatFs(ApplicationUtil.getExternalCacheDir());
        return statFs.getAvailableBytes() < MIN_FREE_BYTES;
    }

    public static void removeCachedFiles() {
        File[] files = new File(ApplicationUtil.getExternalCacheDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    public static File writeBitmapToFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        return writeBitmap(new File(context.getExternalCacheDir(), fileName), bitmap, 100);
    }

    public static File writeBitmapToFileWithLowQuality(Context context, Bitmap bitmap, String fileName) throws IOException {
        return writeBitmap(new File(context.getExternalCacheDir(), fileName), bitmap, 60);
    }

    // A ".png" name is written as PNG, anything else as JPEG.
    private static File writeBitmap(File file, Bitmap bitmap, int quality) throws IOException {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(format, quality, outputStream);
        }
        return file;
    }
}

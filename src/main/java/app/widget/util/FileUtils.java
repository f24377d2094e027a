/*
 * Static file helpers around the app's internal files directory, its cache directory and picture
 * storage. Text is written and read as files under getFilesDir, bitmaps are saved to the cache
 * directory, and image paths and URIs are resolved for camera or gallery use. I/O errors are
 * printed and swallowed, so callers see only a null result or a missing file.
 */
package app.widget.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import app.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUtils {
    // 检测文件是否存在
    public static boolean exists2(Context context, String fileName) {
        // Looks only in internal storage from getFilesDir, the same place that writeText and
        // openReader use.
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * Returns null when the file is absent or cannot be opened; otherwise the caller owns the
     * reader and must close it.
     */
    public static BufferedReader openReader(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                return new BufferedReader(new InputStreamReader(fis));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveBitmap(String fileName, Bitmap bitmap) {
        // Overwrites any file of that name with a JPEG at quality 100; a failed write leaves the
        // error only in the log.
        File file = new File(StorageUtils.getCacheDir(), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Directory for camera photos: the app's external Pictures directory, else its files directory.
     */
    public static File getImageDir() {
        Context context = StorageUtils.getAppContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the internal
        // fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * File path of a picked image: the path of a file URI, the MediaStore DATA column of a content
     * URI, or null.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = StorageUtils.getAppContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without the DATA column throws here, and the catch turns that into a
                // null result.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Content URI through the app's FileProvider, authority "&lt;package&gt;.file_provider".
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file);
    }

    /**
     * Replaces the whole file each time, encoding with the platform default charset, which
     * openReader also decodes with.
     */
    public static void writeText(Context context, String fileName, String content) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            FileOutputStream fis = new FileOutputStream(file);
            try {
                fis.write(content.getBytes());
                fis.flush();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package app.widget.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The text helpers work in the app's internal files directory. saveBitmap writes to StorageUtils'
 * cache directory instead.
 */
public class FileUtils {
    // 检测文件是否存在
    public static boolean exists2(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * Returns null when the file is missing or cannot be opened. The caller must close the reader.
     */
    public static BufferedReader openReader(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                return br;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveBitmap(String fileName, Bitmap bitmap) {
        File file = new File(StorageUtils.getCacheDir(), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // 100 is the highest JPEG quality. An existing file of that name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeText(Context context, String fileName, String content) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            // Overwrites any existing file. getBytes uses the platform default charset.
            FileOutputStream fis = new FileOutputStream(file);
            fis.write(content.getBytes());
            fis.flush();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

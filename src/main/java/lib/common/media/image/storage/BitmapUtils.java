package lib.common.media.image.storage;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as JPEG (quality 100) into the public Pictures directory: a path already
     * inside it is used as is, any other path (such as a downloaded URL's path) is placed under it.
     * Missing parent directories are created and an existing file is overwritten. Returns false
     * when it cannot be written.
     */
    public static boolean saveBitmap(String absolutePath, Bitmap bitmap) {
        if (absolutePath == null || bitmap == null) {
            return false;
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = absolutePath.startsWith(pictures.getAbsolutePath() + "/")
                ? new File(absolutePath) : new File(pictures, absolutePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

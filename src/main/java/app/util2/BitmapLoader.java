/*
 * Reads a file fully into memory and decodes it into a Bitmap, returning null when the file is
 * absent, cannot be read or is not a decodable image.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    /**
     * Capacity is maxMemory divided by 1024, then by 8; for a 256 MB heap that is 268435456 / 1024
     * = 262144, and 262144 / 8 = 32768.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Weighs each entry by its height times its row stride, which is the number of bytes
            // its pixel rows take.
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    };

    public static Bitmap loadBitmap(String path) {
        // A null from readFileBytes covers both a missing file and a read error, and both end in a
        // null bitmap.
        byte[] bytes = readFileBytes(path);
        Bitmap bitmap = null;
        if (bytes != null) {
            // decodeByteArray returns null for bytes it cannot decode as an image.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static byte[] readFileBytes(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        try {
            File file = new File(path);
            // A missing path returns null at once, and the finally block still closes the output
            // stream.
            if (file.exists()) {
                in = new BufferedInputStream(new FileInputStream(file));
                // Copies in 8 KB chunks until read returns -1 at end of file.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    out.flush();
                }
                return out.toByteArray();
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception, such as a permission failure, is printed and falls through to the
            // null return at the end.
            e.printStackTrace();
        } finally {
            try {
                out.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

/*
 * Base64 encode and decode with the NO_WRAP flag, so encoded output carries no line breaks.
 */
package app.util2;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}

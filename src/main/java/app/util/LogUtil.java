/*
 * Logs through android.util.Log; String.valueOf turns a null message into the text "null".
 */
package app.util;

import android.util.Log;

public class LogUtil {

    public static void printError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

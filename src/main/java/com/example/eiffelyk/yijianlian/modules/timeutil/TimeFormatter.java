package com.example.eiffelyk.yijianlian.modules.timeutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat time labels. Times are Unix seconds (the chat list compares them in minutes as seconds/60);
 * values too large for seconds are taken as milliseconds.
 */
public class TimeFormatter {

    /**
     * Message time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String formatTimeDetailed(long time) {
        return format(time, " HH:mm");
    }

    /**
     * Conversation list time: "HH:mm" today, "昨天", "MM-dd" this year, else "yyyy-MM-dd".
     */
    public static String formatTime(long time) {
        return format(time, "");
    }

    private static String format(long time, String timeSuffix) {
        long millis = time < 100000000000L ? time * 1000L : time;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (sameDay(then, now)) {
            pattern = "HH:mm";
        } else {
            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(then, yesterday)) {
                return "昨天" + new SimpleDateFormat(timeSuffix, Locale.getDefault()).format(new Date(millis));
            }
            pattern = (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd") + timeSuffix;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

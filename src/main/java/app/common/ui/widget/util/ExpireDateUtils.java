package app.common.ui.widget.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Expiry date arithmetic for VIP renewal.
 */
public class ExpireDateUtils {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};

    /**
     * New expiry after buying amount units of the Calendar field (6 = DAY_OF_YEAR): counted from
     * the later of now and the current expiry, formatted like expireDate. A null or unreadable
     * expiry counts from now, formatted "yyyy-MM-dd".
     */
    public static String calcRenewDate(String expireDate, int field, int amount) {
        SimpleDateFormat format = null;
        Date expiry = null;
        if (expireDate != null) {
            String text = expireDate.trim();
            for (String pattern : PATTERNS) {
                SimpleDateFormat candidate = new SimpleDateFormat(pattern, Locale.getDefault());
                candidate.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = candidate.parse(text, position);
                if (date != null && position.getIndex() == text.length()) {
                    format = candidate;
                    expiry = date;
                    break;
                }
            }
        }
        if (format == null) {
            format = new SimpleDateFormat(PATTERNS[2], Locale.getDefault());
        }
        Calendar calendar = Calendar.getInstance();
        if (expiry != null && expiry.after(calendar.getTime())) {
            calendar.setTime(expiry);
        }
        calendar.add(field, amount);
        return format.format(calendar.getTime());
    }
}

/*
 * Converts dp or sp to pixels by multiplying by the display density and rounding to the nearest
 * whole pixel; dpToPx and dp are aliases of dp2px.
 */
package app.util;

import android.content.Context;

/**
 * dp/sp to pixel conversions; results are rounded to the nearest whole pixel.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // For example, 3 dp at density 1.5 is 4.5, which Math.round makes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so the result changes with it.
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}

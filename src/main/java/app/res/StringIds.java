/*
 * Compile-time string resource ids for lookups through a Context.
 */
package app.res;

public final class StringIds {
    public static final int app_name = 2131624094;
    public static final int string_car_no_draw = 2131624281;
}

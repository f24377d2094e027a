/*
 * Compile-time drawable resource ids, each a plain int handed to resource lookups; several images
 * come paired with a matching _bottom variant.
 */
package app.res;

public final class DrawableIds {
    public static final int liang_xiang_wu_men = 2131165380;
    public static final int liang_xiang_wu_men_bottom = 2131165381;
    public static final int mpv = 2131165383;
    public static final int mpv_bottom = 2131165384;
    public static final int san_xiang_si_men = 2131165406;
    public static final int san_xiang_si_men_bottom = 2131165407;
    public static final int sdk_function_querybydraw_placeholder = 2131165408;
    public static final int suv = 2131165518;
    public static final int suv_bottom = 2131165519;
}

/*
 * Attribute ids for the DrawPartView styleable: the array lists six attribute resource ids, and
 * each index constant below gives that attribute's slot in the array.
 */
package app.res;

public final class DrawPartViewStyleable {
    public static final int[] DrawPartView = {2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232};
    public static final int DrawPartView_draw_padding_bottom = 0;
    public static final int DrawPartView_draw_padding_left = 1;
    public static final int DrawPartView_draw_padding_right = 2;
    public static final int DrawPartView_draw_padding_top = 3;
    public static final int DrawPartView_draw_paint_color = 4;
    public static final int DrawPartView_draw_paint_size = 5;
}

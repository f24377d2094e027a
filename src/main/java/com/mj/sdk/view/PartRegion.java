/*
 * One rectangle with an index, a state and an area that is worked out when the bounds are set.
 */
package com.mj.sdk.view;

import android.graphics.Rect;

class PartRegion {
    /**
     * 矩形区域
     */
    private  Rect bounds;

    private int state = 0;
    /**
     * Stays 0 until setBounds is called.
     */
    private int area = 0; // 矩形面积

    private  int index;

    public Rect getBounds() {
        return bounds;
    }

    public int getArea() {
        return area;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        // E.g. Rect(10, 20, 30, 50) gives 20 * 30 = 600. The area is taken once here, so later
        // edits to the same Rect do not update it.
        this.area = (bounds.right - bounds.left) * (bounds.bottom - bounds.top);

    }


}

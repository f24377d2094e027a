/*
 * Stand-in for Android-PickerView 3.x's OnItemSelectedListener (not served by any registry here):
 * told the index a WheelView settles on (app.picker.listener.OnItemSelectedListener extends it).
 */
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}

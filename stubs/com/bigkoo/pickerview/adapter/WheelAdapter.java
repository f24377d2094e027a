/*
 * Stand-in for Android-PickerView 3.x's WheelAdapter (not served by any registry here): the items
 * of one WheelView (app.picker.adapter.ArrayWheelAdapter implements it for WheelOptions).
 */
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}

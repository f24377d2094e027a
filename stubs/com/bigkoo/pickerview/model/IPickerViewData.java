/*
 * Stand-in for Android-PickerView 3.x's IPickerViewData (not served by any registry here): an item
 * that gives the text a picker wheel shows for it.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}

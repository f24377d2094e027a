/*
 * Stand-in for Android-PickerView 3.x's WheelView (not served by any registry here): a NumberPicker
 * showing its adapter's items (IPickerViewData text, else toString, plus the label) and reporting
 * the index it is turned to. Text size and centre colour apply on API 29+ (NumberPicker has no
 * setter before); the other styling setters WheelOptions calls are accepted and not drawn.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.model.IPickerViewData;

public class WheelView extends NumberPicker {

    public enum DividerType { FILL, WRAP }

    private WheelAdapter<?> adapter;
    private String label;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value is picked by turning the wheel, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        refresh();
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        refresh();
    }

    /** The current item is kept where it still fits, else moved to the last one. */
    private void refresh() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            texts[i] = label == null ? text : text + label;
        }
        setDisplayedValues(null);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener((picker, oldIndex, newIndex) -> listener.onItemSelected(newIndex));
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setLabel(String label) {
        this.label = label;
        refresh();
    }

    /** In sp, as the library takes it. */
    @Override
    public void setTextSize(float size) {
        if (Build.VERSION.SDK_INT >= 29) {
            super.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        }
    }

    public void setTextColorCenter(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
        }
    }

    // Accepted and not drawn by this stand-in.

    public void setTextColorOut(int color) {
    }

    public void setDividerColor(int color) {
    }

    public void setDividerType(DividerType type) {
    }

    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setTextXOffset(int offset) {
    }

    public void setTypeface(Typeface font) {
    }

    public void isCenterLabel(Boolean centerLabel) {
    }

    public void setIsOptions(boolean options) {
    }
}

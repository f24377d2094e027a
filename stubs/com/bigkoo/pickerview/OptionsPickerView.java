/*
 * Stand-in for Android-PickerView 3.x's OptionsPickerView (not served by any registry here): a
 * dialog at the bottom of the screen with up to three wheels (WheelView); level 2 follows the
 * level-1 choice and level 3 the level-2 choice. Submit reports the chosen indexes to the listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * A dialog of three NumberPicker wheels, placed at the bottom of the screen. Turning wheel one or
 * two refills the levels below from the lists given to setPicker. Submit passes the three current
 * indexes and the pressed button to the listener.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private int submitColor = 0xff057dff;
        private int cancelColor = 0xff057dff;
        private int buttonTextSize = 17;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        /** Text size (sp) of the submit and cancel buttons. */
        public Builder setSubCalSize(int size) {
            buttonTextSize = size;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder builder;
    private final WheelView[] wheels = new WheelView[3];
    private final AlertDialog dialog;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(final Builder builder) {
        this.builder = builder;
        LinearLayout row = new LinearLayout(builder.context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(builder.context, null);
            wheels[i].setTextSize(builder.contentTextSize);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnItemSelectedListener(index -> cascade());
        wheels[1].setOnItemSelectedListener(index -> cascade());
        // The cancel and submit buttons sit in this AlertDialog's button bar. The library's picker
        // is not an AlertDialog: it draws its own title bar with these buttons above the wheels.
        dialog = new AlertDialog.Builder(builder.context)
                .setView(row)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, (d, which) ->
                        builder.listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(),
                                wheels[2].getCurrentItem(), ((AlertDialog) d).getButton(which)))
                .create();
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items2 = options2;
        items3 = options3;
        wheels[0].setAdapter(adapter(options1));
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        wheels[0].setCurrentItem(0);
        wheels[1].setCurrentItem(0);
        wheels[2].setCurrentItem(0);
        cascade();
    }

    /** Refills wheels 2 and 3 for the choices above them; each keeps its index where it still fits. */
    private void cascade() {
        int option1 = wheels[0].getCurrentItem();
        List<T> level2 = items2 != null && option1 < items2.size() ? items2.get(option1) : null;
        wheels[1].setAdapter(adapter(level2));
        int option2 = wheels[1].getCurrentItem();
        List<List<T>> level3 = items3 != null && option1 < items3.size() ? items3.get(option1) : null;
        wheels[2].setAdapter(adapter(level3 != null && option2 < level3.size() ? level3.get(option2) : null));
    }

    private WheelAdapter<T> adapter(List<T> items) {
        final List<T> list = items == null ? Collections.<T>emptyList() : items;
        return new WheelAdapter<T>() {
            @Override
            public int getItemsCount() {
                return list.size();
            }

            @Override
            public T getItem(int index) {
                return list.get(index);
            }

            @Override
            public int indexOf(T o) {
                return list.indexOf(o);
            }
        };
    }

    public void show() {
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        style(dialog.getButton(DialogInterface.BUTTON_POSITIVE), builder.submitColor);
        style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), builder.cancelColor);
    }

    private void style(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
            button.setTextSize(builder.buttonTextSize);
        }
    }
}

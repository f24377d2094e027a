/*
 * A Picker can be made only through PickerBuilder.build(), which wraps the library view built from
 * the collected settings. Each builder setter passes its value to OptionsPickerView.Builder and
 * returns the builder for chaining, except setTitleColor. setPicker and show go straight to the
 * wrapped view.
 */
package app.picker.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.List;

/**
 * Up to three linked option wheels in a dialog; a thin front over OptionsPickerView.
 */
public class Picker<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OptionsPickerView<T> view;

    private Picker(OptionsPickerView<T> view) {
        this.view = view;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        view.setPicker(options1, options2, options3);
    }

    public void show() {
        view.show();
    }

    public static class PickerBuilder {
        private final OptionsPickerView.Builder builder;

        public PickerBuilder(Context context, OnOptionsSelectListener listener) {
            // The method reference adapts the library's select callback to this listener, so the
            // three indices and the view pass through in the same order.
            builder = new OptionsPickerView.Builder(context, listener::onOptionsSelect);
        }

        public PickerBuilder setSubmitText(String text) {
            builder.setSubmitText(text);
            return this;
        }

        public PickerBuilder setCancelText(String text) {
            builder.setCancelText(text);
            return this;
        }

        /**
         * Text size (sp) of the submit and cancel buttons.
         */
        public PickerBuilder setTextSize(int size) {
            builder.setSubCalSize(size);
            return this;
        }

        public PickerBuilder setSubmitColor(int color) {
            builder.setSubmitColor(color);
            return this;
        }

        /**
         * The dialog has no title row, so there is nothing to colour.
         */
        public PickerBuilder setTitleColor(int color) {
            return this;
        }

        public PickerBuilder setContentSize(int size) {
            builder.setContentTextSize(size);
            return this;
        }

        /**
         * PickerBuilder is a static class and cannot see the outer T, so build declares its own
         * type parameter, which the call site chooses.
         */
        public <T> Picker<T> build() {
            return new Picker<>(builder.<T>build());
        }
    }
}

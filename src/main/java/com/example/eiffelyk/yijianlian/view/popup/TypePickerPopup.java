/*
 * Copies each option's name into a string list for a simple ArrayAdapter, so row positions match
 * the given list. A tap reports the position and option to the listener, if one is set, and then
 * closes the popup.
 */
package com.example.eiffelyk.yijianlian.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDictType;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of supplier option names (payment, invoice, delivery, transport type) shown under
 * the tapped row; picking one closes it.
 */
public class TypePickerPopup extends PopupWindow {

    public interface OnTypePickedListener {
        void onTypePicked(int position, YJLModelSuppliersDictType type);
    }

    private OnTypePickedListener listener;

    public TypePickerPopup(Context context, List<YJLModelSuppliersDictType> types) {
        super(context);
        List<String> names = new ArrayList<>();
        for (YJLModelSuppliersDictType type : types) {
            // Names are copied once, but the click reads types live, so the list must keep its
            // order and size while the popup is open.
            names.add(type.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onTypePicked(position, types.get(position));
            }
            dismiss();
        });
        setContentView(listView);
        // Height wraps the rows; width is set only in show.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The background, outside touch and focus together let a tap outside or the back key close
        // the popup.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnTypePickedListener(OnTypePickedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Width copies the anchor's current width, so the anchor must already be laid out; before
        // that it is 0.
        setWidth(anchor.getWidth());
        showAsDropDown(anchor);
    }
}

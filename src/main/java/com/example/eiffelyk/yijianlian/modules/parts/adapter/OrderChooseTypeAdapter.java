/*
 * Binds each string in the list to the tv_type text view of the given row layout, so every row
 * shows one order type as passed in.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;

import java.util.List;

public class OrderChooseTypeAdapter extends BaseRecyclerViewAdapter<String> {
    public OrderChooseTypeAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // The row layout has to contain a TextView with id tv_type.
        TextView tvType = holder.getView(R.id.tv_type);
        tvType.setText(item);
    }
}

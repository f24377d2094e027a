/*
 * Renders a list of type strings into a TextView per row, and styles the row equal to the stored
 * selected type differently from the rest. The selection comes from setSelectedType and is
 * compared on every bind, so it must be set to a non-null value before any row is bound.
 */
package com.example.eiffelyk.yijianlian.modules.fragment.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;

import java.util.List;

public class YJLHomeFragmentQueryTypeAdapter extends BaseRecyclerViewAdapter<String> {
    private String selectedType;

    public YJLHomeFragmentQueryTypeAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = (TextView) helper.getView(R.id.tv_type);
        textView.setText(item);
        if (selectedType.equals(item)) {
            // The matching row gets dark text and a check drawable on the right.
            textView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_171C24));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.b_shopping_choose, 0);
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_777B87));
            // Clearing all four drawables removes a check left on a recycled view by an earlier
            // selected row.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Only stores the value; rows already shown keep their old styling until they are bound again.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }
}

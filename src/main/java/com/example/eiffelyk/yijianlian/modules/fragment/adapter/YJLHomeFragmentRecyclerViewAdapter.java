/*
 * Binds each query record to a row, showing a title built from the record's brand, model and year,
 * and its VIN below.
 */
package com.example.eiffelyk.yijianlian.modules.fragment.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelQueryRecord;

import java.util.List;

public class YJLHomeFragmentRecyclerViewAdapter extends BaseRecyclerViewAdapter<YJLModelQueryRecord> {


    public YJLHomeFragmentRecyclerViewAdapter(int layoutResId, @Nullable List<YJLModelQueryRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, YJLModelQueryRecord item) {
        TextView title = (TextView) helper.getView(R.id.item_fragment_home_vin_title);
        TextView vin = (TextView) helper.getView(R.id.item_fragment_home_vin_connect);
        helper.getView(R.id.item_fragment_home_vin_linear);
        // Joins brand and model directly, then a full-width comma before the year; for fields "A",
        // "B" and "2015" the title reads "AB，2015".
        title.setText(item.brandClass + item.modelName + "，" + item.produceYear);
        vin.setText(item.vin);
    }

}

/*
 * Shows a list of wear-part entries, each row with its name, intro text and an image loaded
 * through Glide, with default_parts shown while it loads.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;

import java.util.List;

public class YJLPartsWearingAdapter extends BaseRecyclerViewAdapter<YJLModelPartsWearing> {

    public YJLPartsWearingAdapter(int layoutResId, @Nullable List<YJLModelPartsWearing> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, YJLModelPartsWearing item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_intro = helper.getView(R.id.tv_intro);
        ImageView iv_image = helper.getView(R.id.iv_image);
        tv_name.setText(item.getName());
        tv_intro.setText(item.getIntro());
        // The item's image value is passed to Glide as it is, unlike the other part lists, which
        // build the URL from the standard name through StorageUtils.
        DrawableTypeRequest<String> request = Glide.with(context).load(item.getImage());
        request.placeholder(R.drawable.default_parts);
        request.into(iv_image);
    }
}

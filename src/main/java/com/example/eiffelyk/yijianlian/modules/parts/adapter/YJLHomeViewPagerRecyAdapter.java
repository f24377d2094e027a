/*
 * Binds one wearing-part model to a grid cell of a home ViewPager page. The name goes into
 * tv_name, and the image address is loaded into iv_image through Glide.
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

public class YJLHomeViewPagerRecyAdapter extends BaseRecyclerViewAdapter<YJLModelPartsWearing> {
    public YJLHomeViewPagerRecyAdapter(int layoutResId, @Nullable List<YJLModelPartsWearing> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, YJLModelPartsWearing item) {
        TextView tvName = holder.getView(R.id.tv_name);
        ImageView ivImage = holder.getView(R.id.iv_image);
        tvName.setText(item.getName());
        // The context comes from the base adapter, and the default_parts drawable is shown while
        // the image loads.
        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(item.getImage());
        requestBuilder.placeholder(R.drawable.default_parts);
        requestBuilder.into(ivImage);
    }
}

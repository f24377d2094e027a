/*
 * Binds each wearing-part child into a grid cell: its name, its intro text and an image that Glide
 * loads from the item's image source. Views are looked up through the holder by id, and all three
 * are set on every call, so a reused cell does not show an earlier item's content.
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
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearingChild;

import java.util.List;

public class YJLPartsWearingGridAdapter extends BaseRecyclerViewAdapter<YJLModelPartsWearingChild> {
    public YJLPartsWearingGridAdapter(int layoutResId, @Nullable List<YJLModelPartsWearingChild> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, YJLModelPartsWearingChild item) {

        ImageView iamge = helper.getView(R.id.iv_image);
        TextView name = helper.getView(R.id.tv_name);
        TextView intro = helper.getView(R.id.tv_intro);
        name.setText(item.getName());
        intro.setText(item.getIntro());
        // The default part drawable stays in the view while the image loads.
        DrawableTypeRequest<String> builder = Glide.with(context).load(item.getImage());
        builder.placeholder(R.drawable.default_parts);
        builder.into(iamge);

    }
}

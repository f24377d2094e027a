/*
 * Fills each item of the chat's optional-features list with an icon and a title, using the layout
 * id and data list given to the base adapter.
 */
package com.example.eiffelyk.yijianlian.modules.chats.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatFeatures;

import java.util.List;

/**
 * 聊天时可选功能的适配器
 */
public class YJLChatFeaturesAdapter extends BaseRecyclerViewAdapter<YJLModelChatFeatures> {

    public YJLChatFeaturesAdapter(int layoutResId, @Nullable List<YJLModelChatFeatures> data) {
        super(layoutResId, data);
    }
    
    @Override
    protected void convert(BaseViewHolder helper, YJLModelChatFeatures item) {
        ImageButton ib_image = helper.getView(R.id.ib_image);
        TextView tv_title = helper.getView(R.id.textView);

        // getUrl returns a drawable resource id, which is set directly on the button instead of
        // being loaded from an address.
        ib_image.setImageResource(item.getUrl());
        tv_title.setText(item.getTitle());
    }
}

/*
 * Shows a grid of images, one for each string source in the list given at construction. getView
 * reuses or inflates a square image row, and bindImage starts a Glide load into that row's image
 * view.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.view.YJLSquareImageView;

import java.util.List;

public class PartsImageAdapter extends BaseListAdapter {

    private List<String> images;

    public PartsImageAdapter(Context context, List<String> items) {
        super(context, items);
        this.images = items;
    }

    /**
     * The launcher icon fills the view while the load runs and again if the load fails.
     */
    private void bindImage(ViewHolder viewHolder, String item){

        DrawableTypeRequest<String> builder = Glide.with(context).load(item);
        builder.placeholder(R.mipmap.ic_launcher);
        builder.error(R.mipmap.ic_launcher);
        builder.into(viewHolder.imageView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_act_yjl_part_goodsdetails_grid, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind, including on a recycled row, starts a fresh load into the same image view.
        bindImage(viewHolder, images.get(position));
        return convertView;
    }

    private class ViewHolder{

        private YJLSquareImageView imageView;

        private ViewHolder(View view){
            imageView = view.findViewById(R.id.item_act_yjl_part_goodsdetails_grid_image);
        }
    }
}

/*
 * Lists replacement parts as rows of brand and OE code, binding each row's two text fields from
 * the item at its position. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsGoodsDetailReplacements;

import java.util.ArrayList;
import java.util.List;

public class PartsReplacementAdapter extends BaseListAdapter {

    private ArrayList<YJLModelPartsGoodsDetailReplacements> replacements;

    public PartsReplacementAdapter(Context context, List items) {
        super(context, items);
        // The cast needs an ArrayList of replacement models; other List types throw
        // ClassCastException here.
        this.replacements = (ArrayList<YJLModelPartsGoodsDetailReplacements>) items;
    }

    /**
     * Both fields are set on every bind, so a recycled row shows only the current item's values.
     */
    private void bindReplacement(ViewHolder viewHolder, YJLModelPartsGoodsDetailReplacements item){
        viewHolder.brandText.setText(item.getBrand());
        viewHolder.oeText.setText(item.getOeCode());
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_activity_yjl_part_goodsdeatils, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindReplacement(viewHolder, replacements.get(i));
        return convertView;
    }

    private class ViewHolder{

        private TextView brandText, oeText;
        private ViewHolder(View view){
            brandText = view.findViewById(R.id.item_act_yjl_part_goodsdetails_list_brand);
            oeText = view.findViewById(R.id.item_act_yjl_part_goodsdetails_list_oeName);
        }
    }
}

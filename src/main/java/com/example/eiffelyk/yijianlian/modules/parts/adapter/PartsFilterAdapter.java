/*
 * Shows filter options as text chips in a grid and styles each chip by its check flag. getView
 * binds rows through a ViewHolder kept in the view tag. refreshItem lets a caller restyle one
 * option after changing its check flag without rebuilding the whole grid. Both paths end in
 * bindFilter, so a chip's look depends only on the model's name and check values.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsFilter;
import com.example.eiffelyk.yijianlian.view.YJLNoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class PartsFilterAdapter extends BaseListAdapter {

    private ArrayList<YJLModelPartsFilter> filters;
    /**
     * The grid this adapter feeds; refreshItem needs it to map an adapter position to an on-screen
     * child.
     */
    private YJLNoScrollGridView gridView;

    public PartsFilterAdapter(Context context, List items, YJLNoScrollGridView gridView) {
        super(context, items);
        this.filters = (ArrayList<YJLModelPartsFilter>) items;
        this.gridView = gridView;
    }

    /**
     * Checked and unchecked chips each set both text color and background, so a recycled chip does
     * not keep the other state's style.
     */
    private void bindFilter(ViewHolder viewHolder, YJLModelPartsFilter item){
        viewHolder.nameText.setText(item.name);
        if(item.check){
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
            viewHolder.nameText.setBackgroundResource(R.drawable.shape_all_corner_organgestroke_2);
        }else {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
            viewHolder.nameText.setBackgroundResource(R.drawable.shape_all_corner_graystroke_2);
        }
    }

    /**
     * Only redraws from the current model state, so the model's check flag has to be changed
     * before this call.
     */
    public void refreshItem(int position){

        int firstPosition = gridView.getFirstVisiblePosition();
        int lastPosition = gridView.getLastVisiblePosition();
        // Off-screen positions are skipped; getView binds them again when they scroll into view.
        if(position < firstPosition || position > lastPosition){
            return ;
        }
        // Children are indexed from the first visible position: with first visible 8 and position
        // 11, child 3 is rebound.
        View itemView = gridView.getChildAt(position-firstPosition);
        // instanceof is also false for a null tag, so a child without a holder is left alone.
        if(itemView.getTag() instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder)itemView.getTag();
            bindFilter(viewHolder, filters.get(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_activity_yjl_part_filter_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindFilter(viewHolder, filters.get(position));
        return convertView;
    }

    private class ViewHolder{

        private TextView nameText;
        private ViewHolder(View view){
            nameText = view.findViewById(R.id.item_activity_yjl_part_select_list_text_addFlag);
        }
    }
}

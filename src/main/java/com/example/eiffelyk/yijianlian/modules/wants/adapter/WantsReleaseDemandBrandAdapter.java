/*
 * Supplies brand names to an adapter-backed list view, one row per brand showing only its name.
 * The data and filter are plugged in from outside: setBrandList replaces the data and refreshes,
 * and setFilter provides whatever filter getFilter hands to the view. Count and items are read
 * from brandList, not from the list ArrayAdapter keeps itself.
 */
package com.example.eiffelyk.yijianlian.modules.wants.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelBrandsHump;

import java.util.List;

public class WantsReleaseDemandBrandAdapter extends ArrayAdapter implements Filterable {

    private Context context;

    private List<YJLModelBrandsHump> brandList;

    private Filter filter;


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested until setBrandList is called.
        return brandList == null ? 0 : brandList.size();
    }

    public WantsReleaseDemandBrandAdapter(@NonNull Context context) {
        super(context, R.layout.item_act_yjl_wants_release_demand_brand);
        this.context = context;
    }

    public void setBrandList(List<YJLModelBrandsHump> brandList) {
        // Keeps the caller's list reference rather than a copy, then tells attached views to
        // redraw.
        this.brandList = brandList;
        notifyDataSetChanged();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Returns null until setFilter has been called.
        return filter;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        if (brandList == null) return null;
        return brandList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        BrandViewHolder viewHolder;
        // Inflates a row only when there is none to reuse; the holder is kept in the tag so
        // recycled rows skip the view lookup.
        if (convertView == null) {

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_act_yjl_wants_release_demand_brand, parent, false);
            viewHolder = new BrandViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BrandViewHolder) convertView.getTag();
        }

        String name = brandList.get(position).getName();
        viewHolder.nameView.setText(name);
        return convertView;

    }

    private class BrandViewHolder {

        TextView nameView;

        private BrandViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}

/*
 * Renders part rows of a sub list with the in-picture number, name, price, OE code, a supplier
 * line and a selected marker. getView reuses or inflates a row, and bindItem sets its fields from
 * the item at that position. For positive supplier counts the formatted text is partly colored: a
 * span tints everything after the first 商 character with COLOR_FF6700. No click handlers are
 * attached to these rows.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSelectList;

import java.util.ArrayList;

public class PartsSelectSubListAdapter extends BaseListAdapter {

    private ArrayList<YJLModelPartsSelectList> items4;

    /**
     * Instantiates a new Parts select sub list adapter.
     *
     * @param context the context
     * @param items   the items
     */
    public PartsSelectSubListAdapter(Context context, ArrayList<YJLModelPartsSelectList> items) {
        super(context, items);
        this.items4 = items;
    }

    private void bindItem(ViewHolder viewHolder, YJLModelPartsSelectList item) {

        viewHolder.numInPicText.setText(item.numInPic);
        viewHolder.goodsNameText.setText(item.name);
        // Only the exact price string "-1.0" is replaced by the fixed placeholder text; other
        // values are shown as given.
        viewHolder.priceText.setText(context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_prise,"-1.0".equals(item.price) ? "暂无" : item.price));
        viewHolder.oeText.setText(item.oeCode);
        int sn = item.suppliers;
        if(sn > 0){
            viewHolder.suppliersText.setVisibility(View.VISIBLE);
            // The count is fed to the supplier format string, so the resource text decides whether
            // and where 商 appears.
            String sup = context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_Suppliers,item.suppliers);
            // The check keeps indexOf from returning -1; without it the span would start at index
            // 0.
            if(sup.contains("商")){
                SpannableStringBuilder builder=new SpannableStringBuilder(sup);
                if (Build.VERSION.SDK_INT >= 23) {
                    // The span runs from just after the first 商 to the end: for a 6-character text
                    // with 商 at index 2, characters 3 to 5 are colored. Context.getColor exists
                    // only from API 23, hence the version check.
                    builder.setSpan(new ForegroundColorSpan(context.getColor(R.color.COLOR_FF6700)), sup.indexOf("商") + 1, sup.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Below API 23 the color comes from Resources.getColor instead.
                    builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_FF6700)), sup.indexOf("商") + 1, sup.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.suppliersText.setText(builder);
            }else {
                viewHolder.suppliersText.setText(sup);
            }
        }else if(sn == 0){

            // Visibility is reset in the 0 and -1 branches, so a recycled row that was made
            // INVISIBLE earlier is shown again.
            viewHolder.suppliersText.setVisibility(View.VISIBLE);
            viewHolder.suppliersText.setText(context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_Suppliers_no));
        }
        else if(sn == -1){
            // -1 keeps the line visible but with empty text.
            viewHolder.suppliersText.setVisibility(View.VISIBLE);
            viewHolder.suppliersText.setText("");

        }else {
            // Other negative counts use INVISIBLE rather than GONE, so the line still takes up its
            // space in the row.
            viewHolder.suppliersText.setVisibility(View.INVISIBLE);
        }

        // The marker follows isSelect on every bind, so a recycled row does not keep a stale mark.
        if(item.isSelect){
            viewHolder.selectedFlag.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectedFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_activity_yjl_part_select_sub_list, parent, false);
            viewHodler = new ViewHolder(convertView);
            convertView.setTag(viewHodler);
        } else {

            viewHodler = (ViewHolder) convertView.getTag();
        }
        bindItem(viewHodler, items4.get(position));
        return convertView;
    }

    private class ViewHolder {

        private TextView goodsNameText, priceText, suppliersText, numInPicText, oeText;
        private TextView selectedFlag;

        private ViewHolder(View view) {

            numInPicText = view.findViewById(R.id.item_activity_yjl_part_supp_list_header_text_goodsNumInImage);
            ImageView headerImage = view.findViewById(R.id.item_activity_yjl_part_supp_list_header_imageView);
            selectedFlag = view.findViewById(R.id.item_activity_yjl_part_select_list_text_addFlag);
            goodsNameText = view.findViewById(R.id.item_activity_yjl_part_supp_list_header_text_goodsName);
            priceText = view.findViewById(R.id.item_activity_yjl_part_supp_list_text_price);
            suppliersText = view.findViewById(R.id.item_activity_yjl_part_supp_list_text_suppliers);
            oeText = view.findViewById(R.id.tv_oe);
        }
    }
}

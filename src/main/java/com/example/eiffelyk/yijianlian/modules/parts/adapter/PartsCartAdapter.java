/*
 * Renders cart entries as list rows that show a quantity and, depending on mode, a second figure
 * to compare it with. getView either reuses a recycled row or inflates a new one and stores a
 * ViewHolder in its tag. bindCart then fills every field of that holder from the item at the same
 * position. The mode given at construction never changes for this adapter and decides, for each
 * row, whether the extra amount line appears and what it shows.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Parts cart adapter.
 */
public class PartsCartAdapter extends BaseListAdapter {

    /**
     * Keeps the same list reference that was handed to the superclass; getView reads rows from it
     * by position.
     */
    private ArrayList<YJLModelPartsCart> carts;
    private int mode;

    /**
     * Instantiates a new Parts cart adapter.
     *
     * @param context the context
     * @param items   the items
     * @param mode    1 shows the maximum stock, 2 shows the latest price
     */
    public PartsCartAdapter(Context context, List items, int mode) {
        super(context, items);
        // The cast needs items to be an ArrayList of cart models; any other List implementation
        // throws ClassCastException here.
        this.carts = (ArrayList<YJLModelPartsCart>)items;
        this.mode = mode;
    }

    /**
     * Every branch below sets the visibility and text it touches, so a recycled row does not keep
     * the brand or amount state of the item it showed before.
     */
    private void bindCart(ViewHolder viewHolder, YJLModelPartsCart item) {

        viewHolder.nameText.setText(item.getStdName());
        viewHolder.propertyText.setText(item.getProperty());
        viewHolder.oeText.setText(context.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, item.getStdOeCode()));
        // The brand line is hidden only when both brand and production place are empty; brand "A"
        // with an empty place still shows the line.
        if(TextUtils.isEmpty(item.getSwBrand()) && TextUtils.isEmpty(item.getSwProductionPlace())){
            viewHolder.brandText.setVisibility(View.GONE);
        }else{
            viewHolder.brandText.setVisibility(View.VISIBLE);
            // With no brand, the place alone is shown and the format string is not used.
            if(TextUtils.isEmpty(item.getSwBrand())){
                viewHolder.brandText.setText(item.getSwProductionPlace());
            }else {
                // With a brand present, a null or empty place is replaced by "" so the format
                // string never receives null.
                viewHolder.brandText.setText(context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge, item.getSwBrand(), TextUtils.isEmpty(item.getSwProductionPlace()) ? "" : item.getSwProductionPlace()));
            }
        }
        // Mode 2 puts the stored price into the quantity line and the newer price into the amount
        // line, with its own tip label.
        if(mode == 2){
            viewHolder.numText.setText(context.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount_2,item.qty,item.getRtPrice()+""));
            viewHolder.amountLayout.setVisibility(View.VISIBLE);
            viewHolder.amountText.setText(item.getRtPriceNew()+"");
            viewHolder.tipText.setText("目前最新价格：");
        }else {
            // Modes other than 2 show only the quantity here; mode 1 then adds the maximum
            // quantity from CartUtils, and any other value, such as 0, hides the amount block.
            viewHolder.numText.setText(context.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount,item.qty));
            if(mode == 1){
                viewHolder.amountLayout.setVisibility(View.VISIBLE);
                viewHolder.amountText.setText(CartUtils.getMaxQty(item));
                viewHolder.tipText.setText("目前最大库存：");
            }else {
                viewHolder.amountLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_dialog_yjl_part, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bindCart runs for fresh and recycled rows alike, which is why it resets every view it
        // uses.
        bindCart(viewHolder, carts.get(position));
        return convertView;
    }

    private class ViewHolder{

        private TextView oeText, nameText, numText, brandText, propertyText, amountText, tipText;
        private LinearLayout amountLayout;

        private ViewHolder(View view){

            oeText = view.findViewById(R.id.item_dialog_yjl_part_text_OE);
            nameText = view.findViewById(R.id.item_dialog_yjl_part_text_name);
            numText = view.findViewById(R.id.item_dialog_yjl_part_text_num);
            brandText = view.findViewById(R.id.item_dialog_yjl_part_text_swbrand);
            propertyText = view.findViewById(R.id.item_dialog_yjl_part_text_property);
            amountLayout = view.findViewById(R.id.item_dialog_yjl_part_layout_amount);
            tipText = view.findViewById(R.id.item_dialog_yjl_part_text_tip);
            amountText = view.findViewById(R.id.item_dialog_yjl_part_text_amount);
        }
    }

}

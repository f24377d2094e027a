/*
 * Renders selectable part rows with an image, a name, a price, a supplier indicator and either an
 * OE or a vehicle line. getView reuses or inflates a row, and bindItem fills it. bindItem also
 * wires the header area and the more button to the SelectListener set through setListener, passing
 * it the row position. The supplier count picks one of four display states, and isSelect shows or
 * hides a selected marker. Clicks are only reported to the listener; this adapter changes no model
 * state itself.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSelectList;

import app.util.StorageUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PartsSelectListAdapter extends BaseListAdapter {

    /**
     * Chooses between the vehicle line and the OE line plus more button; false is its starting
     * value.
     */
    private boolean showVehicle = false;
    /**
     * Same ArrayList reference that was given to the superclass; rows are read from it by
     * position.
     */
    private ArrayList<YJLModelPartsSelectList> items3;

    /**
     * Instantiates a new Parts select list adapter.
     *
     * @param context the context
     * @param items   the items
     */
    public PartsSelectListAdapter(Context context, ArrayList<YJLModelPartsSelectList> items) {
        super(context, items);
        this.items3 = items;
    }

    /**
     * position is final so the click handlers below can capture it; because the handlers are
     * replaced on every bind, a recycled row reports the position it now shows.
     */
    private void bindItem(final int position, ViewHolder viewHolder, YJLModelPartsSelectList item) {


        // The image source is a preview URL that StorageUtils builds from the item name, with the
        // default part drawable shown while it loads.
        DrawableTypeRequest<String> builder = Glide.with(context).load(StorageUtils.getPreviewUrl(item.name));
        builder.placeholder(R.drawable.default_parts);
        builder.into(viewHolder.headerImage);

        viewHolder.goodsNameText.setText(item.name);

        // Only a price string exactly equal to "-1.0" is swapped for a fixed placeholder text; any
        // other value, such as "-1" or "", is shown as given.
        viewHolder.priceText.setText(context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_prise,"-1.0".equals(item.price) ? "暂无" : item.price));
        int sn = item.suppliers;
        // A positive count shows the supplier icon with the count, so 3 becomes "x3", and hides
        // the text line.
        if (sn > 0){
            viewHolder.suppliersText.setVisibility(View.GONE);
            viewHolder.supplierIcon.setVisibility(View.VISIBLE);
            viewHolder.supplierNumberText.setVisibility(View.VISIBLE);
            viewHolder.supplierIcon.setImageResource(R.drawable.label_supplier);
            viewHolder.supplierNumberText.setText(String.format(Locale.getDefault(), "x%s",String.valueOf(item.suppliers)));

        }else if(sn == 0){
            // Zero shows the no-supplier icon together with the no-supplier text and hides the
            // count.
            viewHolder.suppliersText.setVisibility(View.VISIBLE);
            viewHolder.supplierIcon.setVisibility(View.VISIBLE);
            viewHolder.supplierNumberText.setVisibility(View.GONE);
            viewHolder.supplierIcon.setImageResource(R.drawable.label_supplier_no);
            viewHolder.suppliersText.setText(context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_Suppliers_no));
        }
        else if(sn == -1){
            // -1 shows only the unknown-supplier icon.
            viewHolder.suppliersText.setVisibility(View.GONE);
            viewHolder.supplierIcon.setVisibility(View.VISIBLE);
            viewHolder.supplierNumberText.setVisibility(View.GONE);
            viewHolder.supplierIcon.setImageResource(R.drawable.label_supplier_unknown);
        }else {
            // Any other negative count, such as -2, hides the icon and both texts.
            viewHolder.suppliersText.setVisibility(View.GONE);
            viewHolder.supplierIcon.setVisibility(View.GONE);
            viewHolder.supplierNumberText.setVisibility(View.GONE);
        }
        // The selected marker follows isSelect on every bind, so a recycled row does not keep
        // another item's mark.
        if(item.isSelect){
            viewHolder.selectedFlag.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectedFlag.setVisibility(View.GONE);
        }
        // The vehicle line stays visible in both branches; only its text and the more button
        // differ.
        if(showVehicle){
            viewHolder.vehicleText.setVisibility(View.VISIBLE);
            viewHolder.vehicleText.setText(String.format(Locale.getDefault(), "车型：%s",item.vehicle));
            viewHolder.moreText.setVisibility(View.GONE);
        }else {
            viewHolder.vehicleText.setVisibility(View.VISIBLE);
            viewHolder.vehicleText.setText(String.format(Locale.getDefault(), "OE：%s",item.oeCode));
            viewHolder.moreText.setVisibility(View.VISIBLE);
            // The listener field is read at click time, so setListener must have been called
            // before a click arrives.
            viewHolder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMoreClick(position);
                }
            });
        }
        // The header area reports its clicks the same way for every row, whatever the value of
        // showVehicle.
        viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHeaderClick(position);
            }
        });

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_activity_yjl_part_select_list, parent, false);
            viewHodler = new ViewHolder(convertView);
            convertView.setTag(viewHodler);
        } else {

            viewHodler = (ViewHolder) convertView.getTag();
        }
        bindItem(position, viewHodler, items3.get(position));
        return convertView;
    }

    private class ViewHolder {

        private TextView goodsNameText, priceText, suppliersText, moreText, supplierNumberText, vehicleText;
        private ImageView headerImage, selectedFlag;
        private ImageView supplierIcon;
        private RelativeLayout headerLayout;

        private ViewHolder(View view) {

            headerLayout = view.findViewById(R.id.item_activity_yjl_part_supp_list_header);
            moreText = view.findViewById(R.id.item_activity_yjl_part_supp_list_text_more);
            headerImage = view.findViewById(R.id.item_activity_yjl_part_supp_list_header_imageView);
            selectedFlag = view.findViewById(R.id.item_activity_yjl_part_select_list_text_addFlag);
            goodsNameText = view.findViewById(R.id.item_activity_yjl_part_supp_list_header_text_goodsName);
            priceText = view.findViewById(R.id.item_activity_yjl_part_supp_list_text_price);
            suppliersText = view.findViewById(R.id.item_activity_yjl_part_supp_list_text_suppliers);
            vehicleText = view.findViewById(R.id.tv_vehicle);
            supplierNumberText = view.findViewById(R.id.tv_supplier_number);
            supplierIcon = view.findViewById(R.id.iv_supplier);
        }
    }

    /**
     * Both callbacks receive the adapter position of the row whose more button or header area was
     * clicked.
     */
    public interface SelectListener{
        void onMoreClick(int position);
        void onHeaderClick(int position);
    }

    /**
     * Assigned only through setListener and null until then.
     */
    private SelectListener listener;

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }
}

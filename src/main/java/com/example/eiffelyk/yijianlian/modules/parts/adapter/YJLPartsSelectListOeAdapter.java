/*
 * Renders OE query results as rows with an image, name, OE code, a 4S price and a supplier badge
 * whose form depends on the seller count. An added marker is shown or hidden from each item's
 * select flag. Items are only read here and never changed.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;

import app.util.StorageUtils;

import java.util.List;
import java.util.Locale;

public class YJLPartsSelectListOeAdapter extends BaseRecyclerViewAdapter<YJLModelPartsQueryOENew> {

    public YJLPartsSelectListOeAdapter(int layoutResId, @Nullable List<YJLModelPartsQueryOENew> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, YJLModelPartsQueryOENew item) {
        ImageView iv_image = helper.getView(R.id.iv_image);
        ImageView iv_is_add = helper.getView(R.id.iv_is_add);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_vehicle = helper.getView(R.id.tv_vehicle);
        TextView tv_price = helper.getView(R.id.tv_price);
        TextView tv_suppliers = helper.getView(R.id.tv_suppliers);
        ImageView iv_supplier = helper.getView(R.id.iv_supplier);
        TextView tv_supplier_number = helper.getView(R.id.tv_supplier_number);

        // Like the other part lists, the preview comes from the standard name through
        // StorageUtils, with default_parts shown while loading.
        DrawableTypeRequest<String> request = Glide.with(context).load(StorageUtils.getPreviewUrl(item.getStdName()));
        request.placeholder(R.drawable.default_parts);
        request.into(iv_image);

        // GONE removes the marker's space entirely, so unselected rows collapse around it.
        iv_is_add.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);

        tv_name.setText(item.getStdName());
        tv_vehicle.setText(String.format(Locale.getDefault(), "OE：%s", item.getOeCode()));
        // Only the exact string "-1.0" is replaced by "暂无". Any other value, such as "-1", is put
        // into the price template as it is.
        tv_price.setText(context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_prise,
                "-1.0".equals(item.getPrice4s()) ? "暂无" : item.getPrice4s()));
        // Seller count 4 shows the supplier icon and "x4". A count of 0 shows the no-supplier text
        // and icon. A count of -1 shows only the unknown icon. Any other negative count hides all
        // three views. Each branch sets the visibility of every badge view, so a recycled row
        // keeps nothing from its last item.
        if (item.getSellersCount() > 0) {
            tv_suppliers.setVisibility(View.GONE);
            iv_supplier.setVisibility(View.VISIBLE);
            iv_supplier.setImageResource(R.drawable.label_supplier);
            tv_supplier_number.setVisibility(View.VISIBLE);
            tv_supplier_number.setText(String.format(Locale.getDefault(), "x%s", String.valueOf(item.getSellersCount())));
        } else if (item.getSellersCount() == 0) {
            tv_suppliers.setVisibility(View.VISIBLE);
            tv_suppliers.setText(context.getResources().getString(R.string.item_activity_yjl_part_select_list_text_Suppliers_no));
            iv_supplier.setVisibility(View.VISIBLE);
            iv_supplier.setImageResource(R.drawable.label_supplier_no);
            tv_supplier_number.setVisibility(View.GONE);
        } else if (item.getSellersCount() == -1) {
            tv_suppliers.setVisibility(View.GONE);
            iv_supplier.setVisibility(View.VISIBLE);
            iv_supplier.setImageResource(R.drawable.label_supplier_unknown);
            tv_supplier_number.setVisibility(View.GONE);
        } else {
            tv_suppliers.setVisibility(View.GONE);
            iv_supplier.setVisibility(View.GONE);
            tv_supplier_number.setVisibility(View.GONE);
        }
    }
}

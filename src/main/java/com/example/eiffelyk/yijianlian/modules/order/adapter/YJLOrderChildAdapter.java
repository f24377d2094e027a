/*
 * Binds one order detail per row through the base adapter's convert callback, with the same
 * display rules as the detail rows of YJLOrderAdapter. Each row shows an image loaded by standard
 * name with a placeholder, the part number, an optional property and brand line, the price, and
 * the quantity with any terminated count.
 */
package com.example.eiffelyk.yijianlian.modules.order.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItemDetails;

import app.util.StorageUtils;
import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;

import java.util.List;
import java.util.Locale;

public class YJLOrderChildAdapter extends BaseRecyclerViewAdapter<YJLModelOrderItemDetails> {
    public YJLOrderChildAdapter(int layoutResId, @Nullable List<YJLModelOrderItemDetails> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, YJLModelOrderItemDetails itemDetails) {
        View view = holder.findView(R.id.view);
        ImageView image = holder.findView(R.id.iv_image);
        TextView name = holder.findView(R.id.tv_name);
        TextView oe = holder.findView(R.id.tv_oe);
        TextView swProduction = holder.findView(R.id.tv_sw_brand);
        TextView price = holder.findView(R.id.tv_price);
        TextView number = holder.findView(R.id.tv_number);
        TextView tvProperty = holder.findView(R.id.tv_property);

        // The row at position 0 hides the view with id view, and every later row shows it.
        if (holder.getItemPosition() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Glide loads the URL built from the standard name and shows default_parts until the image
        // arrives; context is inherited from the base adapter.
        DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(context).load(StorageUtils.getImageUrl(itemDetails.getStdName()));
        request.placeholder(R.drawable.default_parts);
        request.into(image);
        name.setText(itemDetails.getStdName());
        SpanTexts.SpanBuilder temp = SpanTexts.of("件号：");
        temp.append(itemDetails.getStdOeCode());
        temp.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_171C24));
        oe.setText(temp.build());

        /**
         * 成色
         */
        if (!TextUtils.isEmpty(itemDetails.getProperty()) && !"完好".equals(itemDetails.getProperty())) {
            tvProperty.setVisibility(View.VISIBLE);
            tvProperty.setText(itemDetails.getProperty());
        } else {
            // A missing property or the value 完好 hides the text but keeps its space.
            tvProperty.setVisibility(View.INVISIBLE);
        }
        /**
         * 品牌
         */
        if (TextUtils.isEmpty(itemDetails.getSwBrand()) && TextUtils.isEmpty(itemDetails.getSwProductionPlace())) {
            swProduction.setVisibility(View.GONE);
        } else {
            swProduction.setVisibility(View.VISIBLE);
            // Brand and place are separated by four spaces only when both exist; one alone is
            // shown without padding, and both empty hide the view.
            swProduction.setText(String.format(
                    Locale.getDefault(),
                    "%s%s",
                    TextUtils.isEmpty(itemDetails.getSwBrand()) ? "" : itemDetails.getSwBrand() + "    ",
                    TextUtils.isEmpty(itemDetails.getSwProductionPlace()) ? "" : itemDetails.getSwProductionPlace()
            ));
        }
        price.setText(CartHelper.formatPrice(itemDetails.getPrice()));
        // termQty is parsed as a number, so it must not be null or non-numeric. Above zero, the
        // terminated count is appended in color, as in x 4(终止:1); otherwise only x 4 is shown.
        if (Double.parseDouble(itemDetails.getTermQty()) > 0) {
            SpanTexts.SpanBuilder sb = SpanTexts.of("x " + itemDetails.getQty());
            sb.append(String.format(Locale.getDefault(), "(终止:%s)", itemDetails.getTermQty()));
            sb.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
            number.setText(sb.build());
        } else {
            number.setText(String.format(Locale.getDefault(), "x %s", itemDetails.getQty()));
        }
    }
}

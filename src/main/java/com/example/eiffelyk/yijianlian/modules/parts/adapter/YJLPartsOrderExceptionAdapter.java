/*
 * Binds each cart line that failed an order check to one row showing its image, name, part-number
 * label, condition, brand and origin, unit price, quantity and a reason text chosen by the line's
 * code. The constructor passes no list, so rows appear only once setNewData supplies one. convert
 * is the per-row hook overridden from BaseRecyclerViewAdapter, and it reads the item without
 * changing it.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCarts;

import app.util.StorageUtils;
import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;

import java.util.List;
import java.util.Locale;

public class YJLPartsOrderExceptionAdapter extends BaseRecyclerViewAdapter<YJLModelPartsShopCarts> {


    /**
     * The base adapter gets a null list here, so the list stays empty until setNewData is called.
     */
    public YJLPartsOrderExceptionAdapter(int layoutResId) {
        super(layoutResId, null);
    }


    /**
     * Only forwards to the base class. A null list is allowed, as the annotation declares.
     */
    @Override
    public void setNewData(@Nullable List<YJLModelPartsShopCarts> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, YJLModelPartsShopCarts item) {
        View view_line = helper.getView(R.id.view_line);
        ImageView iv_image = helper.getView(R.id.iv_image);
        TextView tv_property = helper.getView(R.id.tv_property);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_oe = helper.getView(R.id.tv_oe);
        TextView tv_sw_brand = helper.getView(R.id.tv_sw_brand);
        TextView tv_price = helper.getView(R.id.tv_price);
        TextView tv_new_price = helper.getView(R.id.tv_new_price);
        TextView tv_number = helper.getView(R.id.tv_number);
        // The first row has no divider above it. Every other row sets the divider back to visible,
        // because a recycled view may still have it hidden.
        if (helper.getPosition() == 0) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        // The preview URL comes from StorageUtils using the standard name, and Glide shows
        // default_parts while the image loads.
        DrawableTypeRequest<String> request = Glide.with(context).load(StorageUtils.getPreviewUrl(item.getStdName()));
        request.placeholder(R.drawable.default_parts);
        request.into(iv_image);
        tv_name.setText(item.getStdName());
        // The label is the "件号：" prefix followed by the standard OE code, styled through SpanTexts
        // with the COLOR_171C24 colour.
        SpanTexts.SpanBuilder oeText = SpanTexts.of("件号：");
        oeText.append(item.getStdOeCode());
        oeText.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_171C24));
        tv_oe.setText(oeText.build());
        // INVISIBLE keeps the tag's space in the layout, so rows line up whether or not a
        // condition is shown. The tag is hidden when the condition is empty or equals "完好".
        if (TextUtils.isEmpty(item.getProperty()) || "完好".equals(item.getProperty())) {
            tv_property.setVisibility(View.INVISIBLE);
        } else {
            tv_property.setVisibility(View.VISIBLE);
            tv_property.setText(item.getProperty());
        }
        // The line is removed only when both brand and origin are empty. Brand "A" with origin "B"
        // gives "A    B", origin alone gives "B", and brand alone gives "A" plus four trailing
        // spaces.
        if (TextUtils.isEmpty(item.getSwBrand()) && TextUtils.isEmpty(item.getSwProductionPlace())) {
            tv_sw_brand.setVisibility(View.GONE);
        } else {
            tv_sw_brand.setVisibility(View.VISIBLE);
            tv_sw_brand.setText(String.format(Locale.getDefault(), "%s%s",
                    TextUtils.isEmpty(item.getSwBrand()) ? "" : item.getSwBrand() + "    ",
                    TextUtils.isEmpty(item.getSwProductionPlace()) ? "" : item.getSwProductionPlace()));
        }
        // The price is turned into a string first, so CartHelper formats it together with the unit
        // name.
        tv_price.setText(CartHelper.formatPriceWithUnit(String.valueOf(item.getRtPrice()), item.getSwUnitName()));
        // A quantity of 3 is shown as "x 3".
        tv_number.setText(String.format(Locale.getDefault(), "x %d", item.getQty()));
        // With no code the reason text is cleared, so a recycled row does not keep the text of
        // an earlier item.
        if (!TextUtils.isEmpty(item.getCode())) {
            // Known codes map to fixed texts built from the item's fields. For example,
            // "not-enough" with a minimum of 5 gives "至少购买5个", and "price-change" prefixes the new
            // price with "¥".
            switch (item.getCode()) {
                case "not-enough": {
                    tv_new_price.setText(String.format(Locale.getDefault(), "至少购买%s个", item.getSwMinBuyQty()));
                    break;
                }
                case "stocks-lack": {
                    tv_new_price.setText("最新库存：" + item.getNewRtQty());
                    break;
                }
                case "price-zero": {
                    tv_new_price.setText("不能购买价格为0的商品");
                    break;
                }
                case "price-change": {
                    tv_new_price.setText("最新价格：¥" + item.getNewRtPrice());
                    break;
                }
                case "sku-no-auth": {
                    tv_new_price.setText("未上架到电商");
                    break;
                }
                case "sku-out": {
                    tv_new_price.setText("已下架");
                    break;
                }
                // Any code not listed above shows the item's own message text.
                default: {
                    tv_new_price.setText(item.getMessage());
                    break;
                }
            }
        } else {
            tv_new_price.setText("");
        }
    }

}

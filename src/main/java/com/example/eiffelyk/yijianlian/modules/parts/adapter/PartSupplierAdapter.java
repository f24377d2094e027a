/*
 * Binds supplier offers for a part into list rows and passes row taps on to listeners set by the
 * host. getView reuses row views through a ViewHolder kept in each view's tag. It hands each row's
 * holder and goods item to bindGoods, which picks the price and stock labels from the item's
 * relation and stock state and sets the limits of the row's cart control. Buy-button taps and cart
 * changes go to OnItemActionListener; chat and phone taps go to OnContactListener with the row
 * position. Each tap reads the listener field when it happens, so listeners can be set at any
 * time, and while a field is null its taps do nothing.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSuppGoods;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;

import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PartSupplierAdapter extends BaseListAdapter {

    /**
     * Holds the same list reference that was passed to the constructor, and getView reads it by
     * position.
     */
    private ArrayList<YJLModelPartsSuppGoods> goodsList;

    public PartSupplierAdapter(Context context, List list) {
        super(context, list);
        // The unchecked cast fails at runtime unless the list is really an ArrayList, and its
        // elements must be YJLModelPartsSuppGoods for bindGoods to work.
        this.goodsList = (ArrayList<YJLModelPartsSuppGoods>) list;
    }

    /**
     * 聊天按钮
     */
    private void onChatClick(int which, View view) {
        // Does nothing until setContactListener has been given a non-null listener.
        if (contactListener != null) {
            contactListener.onChatClick(which);
        }
    }

    /**
     * Receives chat and phone taps from every row; while it is null, taps on those icons are
     * ignored.
     */
    private OnContactListener contactListener;

    public void setContactListener(OnContactListener contactListener) {
        this.contactListener = contactListener;
    }

    public interface OnContactListener {
        /**
         * 点击拨打电话按钮
         *
         * @param which 跟列表中的角标对应
         */
        void onPhoneClick(int which);

        /**
         * 点击聊天按钮
         *
         * @param which 跟列表中的角标对应
         */
        void onChatClick(int which);
    }

    private void onPhoneClick(int which, View view) {
        if (contactListener != null) {
            contactListener.onPhoneClick(which);
        }
    }

    /**
     * 供应商单品点击事件接口
     */
    public interface OnItemActionListener {

        void onAddToCart(View view, int position, int num, int minNumber);

    }

    /**
     * Receives buy-button taps and cart amount changes from every row; while it is null, they are
     * dropped.
     */
    private OnItemActionListener itemActionListener;

    public void setOnItemActionListener(OnItemActionListener actionListener) {
        this.itemActionListener = actionListener;
    }

    /**
     * 把单品数据绑定到列表项
     */
    private void bindGoods(final int position, ViewHolder holder, final YJLModelPartsSuppGoods goods) {
        holder.companyNameText.setText(goods.companyName);
        holder.oeText.setText(context.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, goods.stdOeCode));
        // Hidden on every bind, so a recycled row never shows a leftover label from the item it
        // showed before.
        holder.minNumberText.setVisibility(View.GONE);
        String spotQty = goods.getSpotQty();
        String bookQty = goods.getBookQty();
        String swMinBuyQty = goods.getSwMinBuyQty();//最小起订量
        // Quantity strings are parsed as decimals and floored, so "12.7" gives 12 and an empty
        // string gives 0; a non-numeric string makes parseDouble throw.
        final int spotQtyInt = TextUtils.isEmpty(spotQty) ? 0 : (int) Math.floor(Double.parseDouble(spotQty));
        final int bookQtyInt = TextUtils.isEmpty(bookQty) ? 0 : (int) Math.floor(Double.parseDouble(bookQty));
        // The minimum order quantity is at least 1: an empty value or one below 1 becomes 1, so
        // "0.5" gives 1 and "2.9" gives 2.
        final int minBuyQtyInt = TextUtils.isEmpty(swMinBuyQty) ? 1 : (int) Math.floor(Double.parseDouble(swMinBuyQty) < 1 ? 1 : Double.parseDouble(swMinBuyQty));
        String swUnitName = goods.getSwUnitName();
        // Relation "m" rows show the platform price and stock as a whole number, hide the buy
        // button, cart and order-library line, and show the own-label icon instead.
        if ("m".equals(goods.getRelation())) {
            SpanTexts.SpanBuilder priceBuilder = SpanTexts.of("平台价：");
            priceBuilder.append("¥ " + String.format(Locale.getDefault(), "%.2f", goods.price) + (TextUtils.isEmpty(swUnitName) ? "" : "/" + swUnitName));
            priceBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
            holder.priceText.setText(priceBuilder.build());
            // stockQty is floored for display, so 8.6 shows as 8, and the same value becomes the
            // cap of the hidden cart.
            int totalInt = (int) Math.floor(goods.stockQty);
            SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("库存数：");
            stockBuilder.append(String.valueOf(totalInt));
            stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
            holder.stockText.setText(stockBuilder.build());
            holder.orderLibraryText.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);
            holder.shoppingCart.setVisibility(View.GONE);
            holder.ownLabelIcon.setVisibility(View.VISIBLE);
            holder.shoppingCart.setMaxAmount(totalInt);
        } else {
            // Other relations start with the purchase controls shown and the own-label icon
            // hidden; lines further down hide the cart again.
            holder.orderLibraryText.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.shoppingCart.setVisibility(View.VISIBLE);
            holder.ownLabelIcon.setVisibility(View.GONE);
            SpanTexts.SpanBuilder priceBuilder = SpanTexts.of("订货价：");
            priceBuilder.append("¥ " + String.format(Locale.getDefault(), "%.2f", goods.price) + (TextUtils.isEmpty(swUnitName) ? "" : "/" + swUnitName));
            priceBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
            holder.priceText.setText(priceBuilder.build());
            // With enough stock, relation "s" shows only the word for in stock, while other
            // relations show stockQty as a raw double, such as 5.0.
            if (goods.isStockEnough()) {
                // 现货充足
                if ("s".equals(goods.getRelation())) {
                    SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("库存数：");
                    stockBuilder.append("有货");
                    stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    holder.stockText.setText(stockBuilder.build());
                } else {
                    SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("库存数：");
                    stockBuilder.append(String.valueOf(goods.stockQty));
                    stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    holder.stockText.setText(stockBuilder.build());
                }
                holder.orderLibraryText.setVisibility(View.GONE);
                // With enough stock, buying depends only on a positive price, and the cart has no
                // upper limit.
                if (goods.price > 0) {
                    holder.buyButton.setEnabled(true);
                } else {
                    holder.buyButton.setEnabled(false);
                }
                holder.shoppingCart.setMaxAmount(Integer.MAX_VALUE);
            } else {
                // With short stock, the row shows the raw spot-quantity string, and shows the
                // order-library line only when the floored book quantity is above 0.
                SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("现货库：");
                stockBuilder.append(spotQty);
                stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                holder.stockText.setText(stockBuilder.build());
                if (!TextUtils.isEmpty(bookQty) && bookQtyInt > 0) {
                    holder.orderLibraryText.setVisibility(View.VISIBLE);
                    SpanTexts.SpanBuilder bookBuilder = SpanTexts.of("订货库：");
                    bookBuilder.append(bookQty);
                    bookBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    holder.orderLibraryText.setText(bookBuilder.build());
                } else {
                    holder.orderLibraryText.setVisibility(View.GONE);
                }
                // Buying needs a positive price and enough floored stock to cover the minimum:
                // spot "3" plus book "2.5" gives 3 + 2 = 5, which is below a minimum of 6, so the
                // button is disabled.
                if (goods.price > 0 && (spotQtyInt + bookQtyInt) >= minBuyQtyInt) {
                    holder.buyButton.setEnabled(true);
                } else {
                    holder.buyButton.setEnabled(false);
                }
                // The cart cap is spot stock plus book stock, each floored on its own.
                holder.shoppingCart.setMaxAmount(spotQtyInt + bookQtyInt);
            }
            // Applied to every row that is not "m"; such a row ends with the buy button shown and
            // the cart hidden, whatever the branches above set.
            holder.shoppingCart.setMinAmount(minBuyQtyInt);
            holder.shoppingCart.setMoney(goods.price);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.shoppingCart.setVisibility(View.GONE);
        }
        // An empty property or the word for intact hides the tip; any other property text is shown
        // as the tip.
        if (goods.property.equals("") || goods.property.equals("完好")) {
            holder.tipsText.setVisibility(View.GONE);
        } else {
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(goods.property);
        }
        if (TextUtils.isEmpty(goods.swBrand) && TextUtils.isEmpty(goods.swProductionPlace)) {
            holder.suppliersText.setVisibility(View.GONE);
        } else {
            holder.suppliersText.setVisibility(View.VISIBLE);
            // Brand and place of origin go through a format string resource; when the brand is
            // empty, the text is replaced by the origin alone.
            String oetext = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge, goods.swBrand, goods.swProductionPlace);
            holder.suppliersText.setText(oetext);
            if (TextUtils.isEmpty(goods.swBrand)) {
                holder.suppliersText.setText(goods.swProductionPlace);
            }
        }
        if (goods.isUnverified()) {
            holder.authText.setVisibility(View.VISIBLE);
        } else {
            holder.authText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(goods.getInsurCertType())) {
            holder.insCertTypeText.setVisibility(View.GONE);
        } else {
            holder.insCertTypeText.setVisibility(View.VISIBLE);
            holder.insCertTypeText.setText(goods.getInsurCertType());
        }

        // Listeners are reset on every bind, so a recycled row reports its current position and
        // minimum rather than those of the item it showed before.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PartSupplierAdapter.this.itemActionListener != null) {
                    // A buy tap sends 0 as the quantity along with the computed minimum order
                    // quantity.
                    PartSupplierAdapter.this.itemActionListener.onAddToCart(v, position, 0, minBuyQtyInt);
                }
            }
        });
        holder.shoppingCart.setOnAmountChangedListener(new YJLShoppingCart.OnCartChangeListener() {
            @Override
            public void onAmountChanged(YJLShoppingCart shopCart, int num) {
                if (PartSupplierAdapter.this.itemActionListener != null) {
                    // A cart change sends the item's amount field and the cart's new count.
                    PartSupplierAdapter.this.itemActionListener.onAddToCart(shopCart, position, goods.amount, num);
                }
            }
        });
        // The lambdas capture this bind's position, so chat and phone taps report the row
        // currently shown.
        holder.chatIcon.setOnClickListener(view -> onChatClick(position, view));
        holder.phoneIcon.setOnClickListener(view -> onPhoneClick(position, view));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when there is no view to reuse, and stores its holder as the tag so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_act_yjl_part_supp_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position comes from the list view and has to fall within goodsList, or get throws.
        bindGoods(position, holder, goodsList.get(position));
        return convertView;
    }

    /**
     * Caches a row's child views; its fields are filled once for each inflated row and reused on
     * every later bind.
     */
    private class ViewHolder {
        private TextView companyNameText;   //商家名称
        private TextView oeText;            //OE号
        private TextView priceText;         //价格
        private TextView stockText;         //库存数（总）
        private TextView orderLibraryText;  //订货库数量
        private TextView suppliersText;     //品牌、产地
        private TextView tipsText;          //提示文字
        private Button buyButton;           //购买按钮
        private ImageView chatIcon;         //聊天图标
        private ImageView phoneIcon;        //电话图标
        private YJLShoppingCart shoppingCart;
        private ImageView ownLabelIcon;//自营图标
        private TextView minNumberText;
        private TextView authText;
        private TextView insCertTypeText;//insur_cert_type

        private ViewHolder(View convertView) {
            companyNameText = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_header_text_goodsName);
            oeText = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_text_oe);
            priceText = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_text_price);
            stockText = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_text_num);
            suppliersText = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_text_suppliers);
            tipsText = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_text_tips);
            buyButton = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_button);
            shoppingCart = convertView.findViewById(R.id.item_activity_yjl_part_supp_list_shoppingCart);
            chatIcon = convertView.findViewById(R.id.iv_chat);
            phoneIcon = convertView.findViewById(R.id.iv_phone);
            orderLibraryText = convertView.findViewById(R.id.tv_order_library);
            ownLabelIcon = convertView.findViewById(R.id.iv_own_label);
            minNumberText = convertView.findViewById(R.id.tv_min_number);
            authText = convertView.findViewById(R.id.tv_auth);
            insCertTypeText = convertView.findViewById(R.id.tv_ins_cert_type);
        }

    }
}

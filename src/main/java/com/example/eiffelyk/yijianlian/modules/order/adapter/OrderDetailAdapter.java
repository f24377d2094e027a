/*
 * Shows one order's parts in a list, using four row layouts picked by each item's showType (0 to
 * 3), and shows seller, order code, remarks, payment and delivery data from a single
 * YJLModelOrderDetail. getView inflates the layout once for each recycled view, keeps a holder in
 * the view's tag, and calls the holder's bindData on every call. Header and mid rows show part
 * data, and the header row also shows the seller. The "only" and footer rows also show the order
 * summary. Those two share focusedPosition and one TextWatcher, which write remark edits back into
 * orderDetail. Row clicks go to the OnItemClickListener given to setOnItemClickListener.
 */
package com.example.eiffelyk.yijianlian.modules.order.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderDetail;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderDetailItem;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情适配器
 */
public class OrderDetailAdapter extends BaseListAdapter<YJLModelPartsCart> {

    /**
     * The same list given to the base class, read by position in getItemViewType and getView; each
     * element is treated as a YJLModelOrderDetailItem.
     */
    private ArrayList<YJLModelOrderDetailItem> detailItems;
    /**
     * Kept beside the base class's context; used for string resources, and the dial action uses
     * it.
     */
    private Context mContext;
    /**
     * Order-wide data read by every holder for seller, order code, remarks, payment, totals and
     * delivery; remark edits are written back into this one object.
     */
    private YJLModelOrderDetail orderDetail;

    /**
     * items must be an ArrayList, or the cast throws ClassCastException here at construction; its
     * elements are not checked until they are read as YJLModelOrderDetailItem.
     */
    public OrderDetailAdapter(Context context, List items, YJLModelOrderDetail orderDetail) {
        super(context, items);
        this.mContext = context;
        this.detailItems = (ArrayList<YJLModelOrderDetailItem>) items;
        this.orderDetail = orderDetail;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0, 1, 2, 3), so that
     * ListView keeps a separate pool of recycled views for each layout.
     */
    @Override
    public int getViewTypeCount() {
        // 四种VIEW
        return 4;
    }


    /**
     * The item's showType picks the layout directly, so it must lie in 0 to 3 to stay within
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return detailItems.get(position).getShowType();
    }

    /**
     * Uses the usual recycle pattern: inflate and build a holder only when convertView is null,
     * and otherwise reuse the holder stored in its tag. Binding then runs every time, so a
     * recycled view is fully overwritten with the new position's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 当前界面的布局
        View view = convertView;
        // The type is worked out before the holder is cast. ListView only passes back a
        // convertView from the same type's pool, so the tag cast in each case matches the layout
        // inflated for that type.
        int type = getItemViewType(position);
        // BindViewHolder类，每个Item布局对应一个该对象
        BindViewHolder bindViewHolder = null;
        // Type 0 is the combined single-row layout, 1 the header, 2 the middle and 3 the footer.
        // For any other value no holder is made and the view is returned as it came in, which may
        // be null.
        switch (type) {
            case 0:
                if (view == null) {
                    view = inflater.inflate(R.layout.item_act_yjl_order_detail_type_only, parent, false);
                    bindViewHolder = new OnlyHolder(view);
                    view.setTag(bindViewHolder);
                } else {
                    bindViewHolder = (OnlyHolder) view.getTag();
                }
                break;
            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.item_act_yjl_part_order_check_type_header, parent, false);
                    bindViewHolder = new HeaderHolder(view);
                    view.setTag(bindViewHolder);
                } else {
                    bindViewHolder = (HeaderHolder) view.getTag();
                }
                break;
            case 2:
                if (view == null) {
                    view = inflater.inflate(R.layout.item_act_yjl_part_order_check_type_mid, parent, false);
                    bindViewHolder = new MidHolder(view);
                    view.setTag(bindViewHolder);
                } else {
                    bindViewHolder = (MidHolder) view.getTag();
                }
                break;
            case 3:
                if (view == null) {
                    view = inflater.inflate(R.layout.item_act_yjl_order_detail_type_fooder, parent, false);
                    bindViewHolder = new FooterHolder(view);
                    view.setTag(bindViewHolder);
                } else {
                    bindViewHolder = (FooterHolder) view.getTag();
                }
                break;
        }
        // bindViewHolder stays null only for an unknown type, so binding is skipped in that case.
        if (bindViewHolder != null) {
            // The holder writes into views that may still show an earlier row. Every visibility
            // and text set in bindData is therefore set in both branches of each condition.
            bindViewHolder.bindData(detailItems.get(position), position);
        }
        return view;
    }

    /*************************事件 lis**************************/
    private TextWatcher remarkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes nothing until a touch has recorded a row position. After that, every text
            // change replaces the order-level remarks, so each row that shows remarks shows the
            // same text.
            if (focusedPosition !=-1) {
                Log.w("MyAdapter", "onTextCha " + focusedPosition);
                orderDetail.setRemarks(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * -1 means no remark field has been touched. The touch handlers set it from the EditText's
     * tag, and bindData reads it to give focus back to the same row after its view is recycled.
     */
    private int focusedPosition = -1; // 用于记录正在编辑的item的index

    /**
     * 事件
     */
    public interface OnItemClickListener {
        /**
         * Receives the clicked row view and the adapter position captured when that row was bound.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called; every click handler checks for null
     * first, so clicks are ignored until a listener is set.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
    }


    /*************************事件 ViewHolder**************************/
    private abstract class BindViewHolder {
        public BindViewHolder() {
        }

        /**
         * 数据 源数据
         *
         * @param item 当前项数据
         */
        public abstract void bindData(YJLModelOrderDetailItem item, int position);

    }

    /**
     * Type 0 row: one layout that holds part details, seller and call button, remark field,
     * payment and invoice text, a per-item total, the order number and, for some statuses,
     * delivery data.
     */
    private class OnlyHolder extends BindViewHolder {
        // 品牌 品牌/生产地
        private TextView brandPlace;
        private TextView property;
        private RelativeLayout itemLayout;

        //配件 店铺号码
        private ImageView phoneImage;
        private TextView shopName;

        private TextView oeCode;
        private TextView name;
        private TextView price;
        private TextView num;

        private EditText remarkEdit;

        // 更多信息 其他信息
        private LinearLayout otherInfoLayout;
        private TextView otherInfoTip;
        private ImageView otherInfoArrow;

        // 计算
        private TextView totalPriceHint;
        private TextView totalPrice;
        private TextView totalNum;

        // 开单数量  订单编号
        private TextView orderNumTop;
        private LinearLayout orderNumLayout;
        private TextView orderNum;

        //物流信息
        private View logisticsView;
        private LinearLayout logisticsLayout;
        private TextView logisticsText;

        /**
         * Looks up each child view once, so bindData does not repeat findViewById for every row
         * shown.
         */
        private OnlyHolder(View view) {
            super();
            brandPlace = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_swBrand_swProductionPlace);
            property = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_property);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_item);

            phoneImage = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_image_phone);
            shopName = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_shopName);

            oeCode = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_OE);
            name = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_name);
            price = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_price);
            num = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_num);

            remarkEdit = (EditText) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_edit);

            otherInfoLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_info);
            otherInfoTip = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_info_tip);
            otherInfoArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_info_right);

            totalPrice = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_all_price);
            totalNum = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_all_num);

            orderNumTop = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_orderNume_top);
            orderNumLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_orderNume_linear);
            orderNum = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_orderNume);
            totalPriceHint = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_all_price_hint);

            logisticsView = view.findViewById(R.id.view_logistics_info);
            logisticsLayout = (LinearLayout) view.findViewById(R.id.ll_logistics_info);
            logisticsText = (TextView) view.findViewById(R.id.tv_logistics_info);

        }

        @Override
        public void bindData(YJLModelOrderDetailItem item, final int position) {
            // The arrow is hidden and the other-info area and remark field are disabled, so this
            // row shows these values but does not let the user change them here.
            otherInfoArrow.setVisibility(View.GONE); // 隐藏箭头 不可点击
            otherInfoLayout.setEnabled(false);
            remarkEdit.setEnabled(false);

            // The order number block is made visible on every bind and filled from the order, not
            // from the item.
            orderNumTop.setVisibility(View.VISIBLE);
            orderNumLayout.setVisibility(View.VISIBLE);
            orderNum.setText(orderDetail.getOrderCode()); // 设置订单编号


            // 配件属性 配件属性为空时,不显示
            if ("".equals(item.getProperty()) || "完好".equals(item.getProperty())) {
                property.setVisibility(View.GONE);
            } else {
                property.setText(item.getProperty());
                property.setVisibility(View.VISIBLE);
            }

            // 品牌/生产地 品牌/生产地 为空时,不显示,显示生产地

            if (TextUtils.isEmpty(item.getSwBrand())
                    && TextUtils.isEmpty(item.getSwProductionPlace())) {
                brandPlace.setVisibility(View.GONE);
            } else {
                brandPlace.setVisibility(View.VISIBLE);
                String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge,
                        item.getSwBrand(), TextUtils.isEmpty(item.getSwProductionPlace()) ? "" : item.getSwProductionPlace());
                brandPlace.setText(brandPlaceStr);
                if (TextUtils.isEmpty(item.getSwBrand())) {
                    brandPlace.setText(item.getSwProductionPlace());
                }
            }

            // The hint text is set again on each bind, even though it is the same resource every
            // time.
            totalPriceHint.setText(context.getResources().getString(R.string.act_yjl_part_cart_text_all_price));

            // The number is read from orderDetail when the button is tapped, not when the row is
            // bound, so it follows the current order data.
            phoneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AndroidUtils.dialPhone(mContext, orderDetail.getSellerPhone());
                }
            });

            shopName.setText(orderDetail.getSellerName());
            oeCode.setText(mContext.getResources().getString
                    (R.string.item_activity_yjl_part_supp_list_header_text_OE, item.getStdOeCode()));// OE码
            name.setText(item.getStdName());
            // Price and quantity are passed as format arguments to string resources, so their
            // layout comes from the resource strings.
            price.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, item.getPrice()));// 原价
            num.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, item.getQty()));// 数量

            // On ACTION_UP the row's position is read back from the tag that bindData stores.
            // Returning false leaves the touch to the EditText itself, so focus and cursor
            // handling still happen.
            remarkEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        EditText editText = (EditText) v;
                        focusedPosition = (int) editText.getTag();
                    }
                    return false;
                }
            });
            // Adding the watcher on focus and removing it on blur keeps the setText in bindData
            // from writing into orderDetail through a field that does not have focus.
            remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    if (hasFocus) {
                        editText.addTextChangedListener(remarkWatcher);
                    } else {
                        editText.removeTextChangedListener(remarkWatcher);
                    }
                }
            });
            // The listener does nothing, and the layout is disabled above, so taps on the
            // other-info area have no effect.
            otherInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The text is set before the cursor move and the focus step, so setSelection below
            // uses the new text length.
            remarkEdit.setText(orderDetail.getRemarks());
            // Payment type and invoice type are joined with four spaces (the footer row uses two).
            otherInfoTip.setText(orderDetail.getPaymentType() + "    " + orderDetail.getInvoiceType());
            remarkEdit.setSelection(remarkEdit.length());
            // Shows only this item's price times quantity, built by string concatenation. Price 12
            // with quantity 3 shows the product 36, in the format of the product's numeric type.
            // The footer row instead shows the order's stored total.
            totalPrice.setText("" + item.getPrice()* item.getQty());
            // Also shows this item's quantity, not the order total quantity.
            totalNum.setText(mContext.getResources().getString(R.string.item_act_yjl_part_order_check_type_fooder_text_all_num, item.getQty()));
            // The tag must hold the current position before any touch, because the touch handler
            // casts it straight to int.
            remarkEdit.setTag(position);
            // After recycling, only the row whose position matches the last touched one asks for
            // focus again; every other row drops focus, which also detaches the watcher.
            if (focusedPosition != -1 && position == focusedPosition) {
                remarkEdit.requestFocus();
            } else {
                remarkEdit.clearFocus();
            }

            // The position captured here is the one passed to bindData, so a click reports the row
            // this view was last bound to.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            //交货信息
            if (orderDetail.getStatus() == 3 || orderDetail.getStatus() == 4) {
                // With all six delivery fields empty, the divider and block are hidden instead of
                // showing an empty text.
                if (TextUtils.isEmpty(orderDetail.getDeliveryType())
                        && TextUtils.isEmpty(orderDetail.getTransportType())
                        && TextUtils.isEmpty(orderDetail.getTransportCompany())
                        && TextUtils.isEmpty(orderDetail.getTransportNo())
                        && TextUtils.isEmpty(orderDetail.getDeliverMan())
                        && TextUtils.isEmpty(orderDetail.getDeliverPhone())
                ) {
                    logisticsView.setVisibility(View.GONE);
                    logisticsLayout.setVisibility(View.GONE);
                } else {
                    logisticsView.setVisibility(View.VISIBLE);
                    logisticsLayout.setVisibility(View.VISIBLE);

                    // The text has three groups: delivery/transport type, company/number and
                    // man/phone. A newline goes between each non-empty group and the next
                    // non-empty group. For example, with delivery type A, company B and nothing
                    // else, the text is "A   \nB   ".
                    logisticsText.setText(

                            (TextUtils.isEmpty(orderDetail.getDeliveryType()) ? "" : orderDetail.getDeliveryType() + "   ")
                                    + (TextUtils.isEmpty(orderDetail.getTransportType()) ? "" : orderDetail.getTransportType())
                                    + (TextUtils.isEmpty(orderDetail.getDeliveryType()) && TextUtils.isEmpty(orderDetail.getTransportType())
                                    || TextUtils.isEmpty(orderDetail.getTransportCompany()) && TextUtils.isEmpty(orderDetail.getTransportNo()) ? "" : "\n")
                                    + (TextUtils.isEmpty(orderDetail.getTransportCompany()) ? "" : orderDetail.getTransportCompany() + "   ")
                                    + (TextUtils.isEmpty(orderDetail.getTransportNo()) ? "" : orderDetail.getTransportNo())
                                    + (TextUtils.isEmpty(orderDetail.getDeliveryType()) && TextUtils.isEmpty(orderDetail.getTransportType())
                                    && TextUtils.isEmpty(orderDetail.getTransportCompany()) && TextUtils.isEmpty(orderDetail.getTransportNo())
                                    || TextUtils.isEmpty(orderDetail.getDeliverMan()) && TextUtils.isEmpty(orderDetail.getDeliverPhone()) ? "" : "\n")
                                    + (TextUtils.isEmpty(orderDetail.getDeliverMan()) ? "" : orderDetail.getDeliverMan() + "   ")
                                    + (TextUtils.isEmpty(orderDetail.getDeliverPhone()) ? "" : orderDetail.getDeliverPhone())

                    );

                }

            } else {
                logisticsView.setVisibility(View.GONE);
                logisticsLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Type 1 row: part details plus seller name and call button, with no remarks, totals or
     * delivery block.
     */
    private class HeaderHolder extends BindViewHolder {
        // 品牌 品牌/生产地
        private TextView brandPlace;
        private TextView property;
        private RelativeLayout itemLayout;

        //配件 店铺号码
        private ImageView phoneImage;
        private TextView shopName;

        private TextView oeCode;
        private TextView name;
        private TextView price;
        private TextView num;


        /**
         * Looks up the header layout's views once for each inflated row.
         */
        private HeaderHolder(View view) {
            super();
            property = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_property);
            brandPlace = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_swBrand_swProductionPlace);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_item);

            phoneImage = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_image_phone);
            shopName = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_shopName);

            oeCode = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_OE);
            name = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_name);
            price = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_price);
            num = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_num);

        }

        /**
         * Applies the same property and brand/place rules as the other rows, then fills in seller
         * and part fields. Click and dial listeners are set again on each bind so they use the
         * current position and order.
         */
        @Override
        public void bindData(YJLModelOrderDetailItem item, final int position) {
            // 配件属性 配件属性为空时,不显示
            if ("".equals(item.getProperty()) || "完好".equals(item.getProperty())) {
                property.setVisibility(View.GONE);
            } else {
                property.setText(item.getProperty());
                property.setVisibility(View.VISIBLE);
            }

            // 品牌/生产地 品牌/生产地 为空时,不显示,显示生产地

            if (TextUtils.isEmpty(item.getSwBrand())
                    && TextUtils.isEmpty(item.getSwProductionPlace())) {
                brandPlace.setVisibility(View.GONE);
            } else {
                brandPlace.setVisibility(View.VISIBLE);
                String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge,
                        item.getSwBrand(), TextUtils.isEmpty(item.getSwProductionPlace()) ? "" : item.getSwProductionPlace());
                brandPlace.setText(brandPlaceStr);
                if (TextUtils.isEmpty(item.getSwBrand())) {
                    brandPlace.setText(item.getSwProductionPlace());
                }
            }
            // The seller phone is read from orderDetail at tap time, as in the single-row layout.
            phoneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.dialPhone(mContext, orderDetail.getSellerPhone());
                }
            });

            shopName.setText(orderDetail.getSellerName());
            oeCode.setText(mContext.getResources().getString
                    (R.string.item_activity_yjl_part_supp_list_header_text_OE, item.getStdOeCode()));// OE码
            name.setText(item.getStdName());
            price.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, item.getPrice()));// 原价
            num.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, item.getQty()));// 数量

            // Gives the listener this bind's position, so a recycled header reports its new row.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

    }

    /**
     * Type 2 row: part details only, with no seller, call button or order summary.
     */
    private class MidHolder extends BindViewHolder {
        // 品牌 品牌/生产地
        private TextView brandPlace;
        private TextView property;
        private RelativeLayout itemLayout;

        private TextView oeCode;
        private TextView name;
        private TextView price;
        private TextView num;


        /**
         * Looks up the middle layout's views once; this layout has no seller or summary views.
         */
        private MidHolder(View view) {
            super();
            brandPlace = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_swBrand_swProductionPlace);
            property = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_property);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_item);

            oeCode = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_OE);
            name = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_name);
            price = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_price);
            num = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_num);

        }

        /**
         * Sets the part text first and the click handler next, then applies the property and
         * brand/place visibility rules used by every row type.
         */
        @Override
        public void bindData(YJLModelOrderDetailItem item, final int position) {
            oeCode.setText(mContext.getResources().getString
                    (R.string.item_activity_yjl_part_supp_list_header_text_OE, item.getStdOeCode()));// OE码
            name.setText(item.getStdName());
            price.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, item.getPrice()));// 原价
            num.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, item.getQty()));// 数量

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            // 配件属性 配件属性为空时,不显示
            if ("".equals(item.getProperty()) || "完好".equals(item.getProperty())) {
                property.setVisibility(View.GONE);
            } else {
                property.setText(item.getProperty());
                property.setVisibility(View.VISIBLE);
            }

            // 品牌/生产地 品牌/生产地 为空时,不显示,显示生产地

            if (TextUtils.isEmpty(item.getSwBrand())
                    && TextUtils.isEmpty(item.getSwProductionPlace())) {
                brandPlace.setVisibility(View.GONE);
            } else {
                brandPlace.setVisibility(View.VISIBLE);
                String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge,
                        item.getSwBrand(), TextUtils.isEmpty(item.getSwProductionPlace()) ? "" : item.getSwProductionPlace());
                brandPlace.setText(brandPlaceStr);
                if (TextUtils.isEmpty(item.getSwBrand())) {
                    brandPlace.setText(item.getSwProductionPlace());
                }
            }
        }
    }

    /**
     * Type 3 row: the last part plus the order summary, with order number, read-only remarks,
     * payment and invoice, order totals and delivery data for some statuses.
     */
    private class FooterHolder extends BindViewHolder {
        // 品牌 品牌/生产地
        private TextView brandPlace;
        private TextView property;
        private RelativeLayout itemLayout;


        private TextView oeCode;
        private TextView name;
        private TextView price;
        private TextView num;

        private EditText remarkEdit;

        // 更多信息 其他信息
        private LinearLayout otherInfoLayout;
        private TextView paymentText;
        private ImageView otherInfoArrow;

        // 计算
        private TextView totalPriceHint;
        private TextView totalPrice;
        private TextView totalNum;

        // 开单数量  订单编号
        private TextView orderNumTop;
        private LinearLayout orderNumLayout;
        private TextView orderNum;

        //物流信息
        private View logisticsView;
        private LinearLayout logisticsLayout;
        private TextView logisticsText;

        /**
         * Looks up the footer layout's views once, including the shared logistics ids also used by
         * the single-row layout.
         */
        private FooterHolder(View view) {
            super();
            brandPlace = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_swBrand_swProductionPlace);
            property = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_property);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_item);

            oeCode = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_OE);
            name = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_name);
            price = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_price);
            num = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_num);

            remarkEdit = (EditText) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_edit);

            otherInfoLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_info);
            paymentText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_info_r);
            otherInfoArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_info_right);

            totalPrice = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_all_price);
            totalNum = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_all_num);

            orderNumTop = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_orderNume_top);
            orderNumLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_orderNume_linear);
            orderNum = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_orderNume);
            totalPriceHint = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_all_price_hint);

            //物流信息
            logisticsView = view.findViewById(R.id.view_logistics_info);
            logisticsLayout = (LinearLayout) view.findViewById(R.id.ll_logistics_info);
            logisticsText = (TextView) view.findViewById(R.id.tv_logistics_info);
        }

        /**
         * Shows the same summary as the single-row layout, except that the totals come from the
         * whole order instead of this item.
         */
        @Override
        public void bindData(YJLModelOrderDetailItem item, final int position) {
            // The remark field and other-info area are disabled and the arrow hidden, so the
            // summary here can be viewed but not edited.
            remarkEdit.setEnabled(false);
            otherInfoArrow.setVisibility(View.GONE); // 隐藏箭头 不可点击
            otherInfoLayout.setEnabled(false);

            orderNumTop.setVisibility(View.VISIBLE);
            orderNumLayout.setVisibility(View.VISIBLE);
            // The order number comes from orderDetail, so every footer shows the same code.
            orderNum.setText(orderDetail.getOrderCode()); // 设置订单编号


            // 配件属性 配件属性为空时,不显示
            if ("".equals(item.getProperty()) || "完好".equals(item.getProperty())) {
                property.setVisibility(View.GONE);
            } else {
                property.setText(item.getProperty());
                property.setVisibility(View.VISIBLE);
            }

            // 品牌/生产地 品牌/生产地 为空时,不显示,显示生产地

            if (TextUtils.isEmpty(item.getSwBrand())
                    && TextUtils.isEmpty(item.getSwProductionPlace())) {
                brandPlace.setVisibility(View.GONE);
            } else {
                brandPlace.setVisibility(View.VISIBLE);
                // When the brand is empty, the formatted text is replaced by the place alone; the
                // row is hidden only if both are empty.
                String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge,
                        item.getSwBrand(), TextUtils.isEmpty(item.getSwProductionPlace()) ? "" : item.getSwProductionPlace());
                brandPlace.setText(brandPlaceStr);
                if (TextUtils.isEmpty(item.getSwBrand())) {
                    brandPlace.setText(item.getSwProductionPlace());
                }
            }

            totalPriceHint.setText(context.getResources().getString(R.string.act_yjl_part_cart_text_all_price));
            oeCode.setText(mContext.getResources().getString
                    (R.string.item_activity_yjl_part_supp_list_header_text_OE, item.getStdOeCode()));// OE码
            name.setText(item.getStdName());
            price.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, item.getPrice()));// 原价
            num.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, item.getQty()));// 数量

            // Records this row's tag position on ACTION_UP, and returns false so the EditText
            // still gets the touch.
            remarkEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        EditText editText = (EditText) v;
                        focusedPosition = (int) editText.getTag();
                    }
                    return false;
                }
            });
            // Attaches the shared watcher only while this field has focus, so remark text is
            // written to orderDetail only from the focused field.
            remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    if (hasFocus) {
                        editText.addTextChangedListener(remarkWatcher);
                    } else {
                        editText.removeTextChangedListener(remarkWatcher);
                    }
                }
            });
            otherInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Loads the order-level remarks before the cursor is moved to the end of the text.
            remarkEdit.setText(orderDetail.getRemarks());

            // Payment type and invoice type are joined with two spaces here, against four in the
            // single-row layout.
            paymentText.setText(orderDetail.getPaymentType() + "  " + orderDetail.getInvoiceType());
            remarkEdit.setSelection(remarkEdit.length());
            // The order's stored total is shown as it is, not worked out from the items.
            totalPrice.setText(orderDetail.getTotalPrice());
            // Uses the order's total quantity in the same format resource that the single-row
            // layout fills with one item's quantity.
            totalNum.setText(mContext.getResources().getString(R.string.item_act_yjl_part_order_check_type_fooder_text_all_num, orderDetail.getTotalQty()));
            // The position must be stored before the touch handler reads it back as an int.
            remarkEdit.setTag(position);
            // Focus returns only to the row that was last touched; any other footer view clears
            // focus and so detaches the watcher.
            if (focusedPosition != -1 && position == focusedPosition) {
                remarkEdit.requestFocus();
            } else {
                remarkEdit.clearFocus();
            }
            // A click passes on the position captured in this bind.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            //交货信息
            if (orderDetail.getStatus() == 3 || orderDetail.getStatus() == 4) {
                if (TextUtils.isEmpty(orderDetail.getDeliveryType())
                        && TextUtils.isEmpty(orderDetail.getTransportType())
                        && TextUtils.isEmpty(orderDetail.getTransportCompany())
                        && TextUtils.isEmpty(orderDetail.getTransportNo())
                        && TextUtils.isEmpty(orderDetail.getDeliverMan())
                        && TextUtils.isEmpty(orderDetail.getDeliverPhone())
                        ) {
                    logisticsView.setVisibility(View.GONE);
                    logisticsLayout.setVisibility(View.GONE);
                } else {
                    logisticsView.setVisibility(View.VISIBLE);
                    logisticsLayout.setVisibility(View.VISIBLE);

                    // Builds the same three-group text as the single-row layout. For example, with
                    // only deliverer name M and phone P set, both separators are left out because
                    // the earlier groups are empty, so the text is "M   P".
                    logisticsText.setText(

                            (TextUtils.isEmpty(orderDetail.getDeliveryType()) ? "" : orderDetail.getDeliveryType() + "   ")
                                    + (TextUtils.isEmpty(orderDetail.getTransportType()) ? "" : orderDetail.getTransportType())
                                    + (TextUtils.isEmpty(orderDetail.getDeliveryType()) && TextUtils.isEmpty(orderDetail.getTransportType())
                                    || TextUtils.isEmpty(orderDetail.getTransportCompany()) && TextUtils.isEmpty(orderDetail.getTransportNo()) ? "" : "\n")
                                    + (TextUtils.isEmpty(orderDetail.getTransportCompany()) ? "" : orderDetail.getTransportCompany() + "   ")
                                    + (TextUtils.isEmpty(orderDetail.getTransportNo()) ? "" : orderDetail.getTransportNo())
                                    + (TextUtils.isEmpty(orderDetail.getDeliveryType()) && TextUtils.isEmpty(orderDetail.getTransportType())
                                    && TextUtils.isEmpty(orderDetail.getTransportCompany()) && TextUtils.isEmpty(orderDetail.getTransportNo())
                                    || TextUtils.isEmpty(orderDetail.getDeliverMan()) && TextUtils.isEmpty(orderDetail.getDeliverPhone()) ? "" : "\n")
                                    + (TextUtils.isEmpty(orderDetail.getDeliverMan()) ? "" : orderDetail.getDeliverMan() + "   ")
                                    + (TextUtils.isEmpty(orderDetail.getDeliverPhone()) ? "" : orderDetail.getDeliverPhone())

                    );

                }

            } else {
                // Hidden for every status other than 3 or 4, so a recycled footer view does not
                // keep an earlier order's delivery block.
                logisticsView.setVisibility(View.GONE);
                logisticsLayout.setVisibility(View.GONE);
            }
        }
    }

}

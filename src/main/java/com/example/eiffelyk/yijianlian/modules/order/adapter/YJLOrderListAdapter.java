/*
 * Supplies rows for a list view of orders, one layout per order, and reuses each row's
 * OrderListViewHolder through the view tag. getView finds the order by position, and bindView
 * fills in seller, status, price, quantity, categories, creation time and order code. The status
 * is colored by its numeric code. A tap on the chat icon hands the order's seller id to the seller
 * listener.
 */
package com.example.eiffelyk.yijianlian.modules.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrders;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易订单列表信息适配器
 */
public class YJLOrderListAdapter extends BaseListAdapter {

    /**
     * The same list object that is passed to the base class, cast so getView can index it; the
     * constructor therefore needs an ArrayList, or the cast throws ClassCastException.
     */
    private ArrayList<YJLModelOrders> orders;

    private OnSellerClickListener clickListener;


    public YJLOrderListAdapter(Context context, List<YJLModelOrders> list) {
        super(context, list);
        orders = (ArrayList<YJLModelOrders>) list;
    }

    /**
     * Does nothing until setOnSellerClickListener has set a listener.
     */
    private void dispatchSellerClick(YJLModelOrders item, View v) {
        if (clickListener != null) {
            clickListener.onClick(item.getSellerId());
        }
    }

    private void bindView(OrderListViewHolder holder, YJLModelOrders order) {
        holder.supplierNameView.setText(order.sellerName);
        holder.statusView.setText(order.statusName);
        // The color is set only when there is status text: status 4 uses COLOR_00C9B7, 5 and 6 use
        // COLOR_FF2020, and any other value uses COLOR_FF6700. With empty text the color is left
        // as it was, including on a reused row.
        if (!TextUtils.isEmpty(order.statusName)) {
            switch (order.status) {
                case 4:
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.COLOR_00C9B7));
                    break;
                case 5:
                case 6:
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.COLOR_FF2020));
                    break;
                default:
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    break;
            }
        }
        holder.allPriceView.setText(order.price);
        // Quantity, categories and order code are filled into formatted string resources.
        holder.allNumView.setText(context.getResources().getString(
                R.string.item_act_yjl_part_order_check_type_fooder_text_all_num, order.qty));
        holder.categoriesView.setText(context.getResources().getString(
                R.string.item_act_yjl_part_order_check_type_fooder_text_categories, order.categories));
        holder.createdView.setText(order.getCreatedAt());
        holder.orderNumView.setText(context.getResources().getString(
                R.string.item_fragment_yjl_order_child_text_orderNum, order.orderCode));
        // The lambda captures this order, and the listener is replaced on each bind, so a reused
        // row reports its current order.
        holder.chatIcon.setOnClickListener(v -> dispatchSellerClick(order, v));
    }

    public void setOnSellerClickListener(OnSellerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        OrderListViewHolder holder;
        // A holder is inflated and tagged only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fragment_yjl_order_fragment, parent, false);
            holder = new OrderListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderListViewHolder) convertView.getTag();
        }

        bindView(holder, orders.get(pos));
        return convertView;
    }

    class OrderListViewHolder {
        private TextView categoriesView, supplierNameView, statusView,
                allPriceView, allNumView, createdView, orderNumView;
        private ImageView chatIcon;

        public OrderListViewHolder(View view) {
            categoriesView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_text_categories);
            supplierNameView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_text_supplierName);
            statusView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_status);
            allPriceView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_text_all_price);
            allNumView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_text_all_num);
            createdView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_text_created);
            orderNumView = (TextView) view.findViewById(R.id.item_fragment_yjl_order_child_text_orderNum);
            chatIcon = view.findViewById(R.id.iv_chat);
        }
    }

    public interface OnSellerClickListener {
        void onClick(int sellerId);
    }
}

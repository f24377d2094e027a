/*
 * Shows search results as one card per order in a RecyclerView, reading each row from the list
 * given to the constructor. Each card shows seller, status, categories, quantity, final price,
 * order code and creation time. A tap reports the row's current adapter position to the search
 * listener.
 */
package com.example.eiffelyk.yijianlian.modules.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;

import app.widget.util.CartHelper;

import java.util.List;
import java.util.Locale;

public class YJLOrderSearchAdapter extends RecyclerView.Adapter<YJLOrderSearchAdapter.SearchViewHolder> {
    /**
     * Held by reference, so the caller's changes show once the adapter is notified; a null list
     * gives a count of zero.
     */
    private List<YJLModelOrderItem> items;
    private LayoutInflater inflater;
    private OnSearchItemClickListener itemClickListener;


    public YJLOrderSearchAdapter(Context context, List<YJLModelOrderItem> islands) {
        this.items = islands;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SearchViewHolder(inflater.inflate(R.layout.item_yjl_order_search, viewGroup, false));
    }

    /**
     * No call is made until setItemClickListener has set a listener.
     */
    private void dispatchItemClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder searchViewHolder, int position) {
        YJLModelOrderItem item = items.get(position);
        // A null entry returns before binding, so a recycled holder keeps the text and click
        // listener from its previous row.
        if (item == null) {
            return;
        }
        searchViewHolder.orderNameView.setText(item.getSellerName());
        searchViewHolder.statusView.setText(item.getStatusName());
        // For example, categories 3 gives 品类：3, finalQty 6 gives 共6件, and the order code follows
        // 订单编号：.
        searchViewHolder.typeView.setText(String.format(Locale.getDefault(),"品类：%s",item.getCategories()));
        searchViewHolder.countView.setText(String.format(Locale.getDefault(),"共%s件",item.getFinalQty()));
        searchViewHolder.amountView.setText(CartHelper.formatPrice(item.getFinalPrice()));
        searchViewHolder.codeView.setText(String.format(Locale.getDefault(),"订单编号：%s",item.getOrderCode()));
        searchViewHolder.dateView.setText(item.getCreatedAt());
        // The adapter position is read when the row is tapped, which keeps the reported index
        // current after items above it are inserted or removed.
        searchViewHolder.itemLayout.setOnClickListener(v->{
            // NO_POSITION is returned while the row is being removed or is not yet laid out, and
            // such taps are dropped.
            int current = searchViewHolder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                dispatchItemClick(current,v);
            }
        });
    }


    public void setItemClickListener(OnSearchItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public interface OnSearchItemClickListener {
        void onClick(int position);
    }

    /**
     * Looks up each view of the card once, so binding needs no repeated findViewById calls.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView orderNameView;
        TextView statusView;
        TextView typeView;
        TextView countView;
        TextView amountView;
        TextView codeView;
        TextView dateView;
        LinearLayout itemLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            orderNameView = itemView.findViewById(R.id.tv_order_name);
            statusView = itemView.findViewById(R.id.tv_order_status);
            typeView = itemView.findViewById(R.id.tv_order_type);
            countView = itemView.findViewById(R.id.tv_order_count);
            amountView = itemView.findViewById(R.id.tv_order_amount);
            codeView = itemView.findViewById(R.id.tv_order_code);
            dateView = itemView.findViewById(R.id.tv_order_date);

        }
    }
}

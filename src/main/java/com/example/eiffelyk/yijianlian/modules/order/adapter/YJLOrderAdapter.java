/*
 * Shows a list of orders in a RecyclerView by flattening each order into one header row, one row
 * per detail item and one footer row with totals. addItems builds a PageModel for every row. Its
 * total holds the view type (0, 1, 2), its offset holds the order's index in items, and for detail
 * rows its pageNum holds the detail's index within that order. Each bind method reads this
 * descriptor to find its data. onCreateViewHolder stores the parent's context, which bindDetailRow
 * later uses for images and colors; taps on detail rows go to the item listener and taps on footer
 * views go to the child listener.
 */
package com.example.eiffelyk.yijianlian.modules.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.base.model.PageModel;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItemDetails;

import app.util.StorageUtils;
import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 交易订单列表信息适配器
 */
public class YJLOrderAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Orders in the order they were added. Every row's offset indexes this list, so it may only
     * grow through addItems or be emptied together with rows.
     */
    private List<YJLModelOrderItem> items;
    // 每一行：头部(0)、明细(1)、底部(2)
    private List<PageModel> rows;
    /**
     * Both are replaced from the parent on each onCreateViewHolder call, and bindDetailRow reads
     * context, so it is set before any row is bound.
     */
    private LayoutInflater inflater;
    private Context context;

    private OnItemClickListener itemClickListener;
    private OnChildClickListener childClickListener;

    public YJLOrderAdapter() {
        items = new ArrayList<>();
        rows = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getTotal();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindHeader(holder, position);
                break;
            case 1:
                bindDetailRow(holder, position);
                break;
            case 2:
                bindPriceFooter(holder, position);
                break;
        }
    }

    private void bindPriceFooter(BaseViewHolder holder, int position) {
        TextView totalPrice = holder.findView(R.id.tv_total_price);
        TextView totalNumber = holder.findView(R.id.tv_total_number);

        ImageView phone = holder.findView(R.id.iv_phone);
        ImageView chat = holder.findView(R.id.iv_chat);
        Button bt = holder.findView(R.id.bt_confirm);

        // The footer's offset leads to its order, whose final price and quantity are shown; a
        // finalQty of 3 gives 共3件商品.
        int parentPos = rows.get(position).getOffset();
        final YJLModelOrderItem item = items.get(parentPos);
        totalPrice.setText(CartHelper.formatPrice(item.getFinalPrice()));
        totalNumber.setText(String.format(Locale.getDefault(), "共%s件商品", item.getFinalQty()));
        // The confirm button is hidden, yet it still receives a listener below like phone and
        // chat.
        bt.setVisibility(View.GONE);
        // Each footer view reports the order index with page 0 to the child listener.
        attachClick(phone, parentPos);
        attachClick(chat, parentPos);
        attachClick(bt, parentPos);
    }

    private void bindHeader(BaseViewHolder holder, int position) {
        TextView status = holder.findView(R.id.tv_status_group);
        TextView supply = holder.findView(R.id.tv_name);
        int parentPos = rows.get(position).getOffset();
        final YJLModelOrderItem item = items.get(parentPos);
        status.setText(item.getStatusName());
        supply.setText(item.getSellerName());
    }

    private void dispatchChildClick(int pos, int childPos, View v) {
        if (childClickListener != null) {
            childClickListener.onClick(this, v, pos, childPos);
        }
    }

    private void dispatchItemClick(int parent, int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(this, v, parent, position);
        }
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    /**
     * Must run before the new orders are appended to items, because items.size() is the base
     * index. With 2 orders already held and one new order of 3 details, it appends a header with
     * offset 2, three detail rows with offset 2 and pageNum 0, 1, 2, and a footer with offset 2,
     * five rows in all. Each order's getDetails must be non-null.
     */
    private void addRows(List<YJLModelOrderItem> datas) {
        for (int i = 0; i < datas.size(); ++i) {
            PageModel headerRow = new PageModel();
            headerRow.setTotal(0);
            headerRow.setOffset(items.size() + i);
            rows.add(headerRow);
            List<YJLModelOrderItemDetails> details = datas.get(i).getDetails();
            for (int j = 0; j < details.size(); ++j) {
                PageModel detailRow = new PageModel();
                detailRow.setTotal(1);
                detailRow.setOffset(items.size() + i);
                detailRow.setPageNum(j);
                rows.add(detailRow);
            }
            PageModel footerRow = new PageModel();
            footerRow.setTotal(2);
            footerRow.setOffset(items.size() + i);
            rows.add(footerRow);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 0:
                return new BaseViewHolder(inflater.inflate(R.layout.layout_order_item_1, viewGroup, false));
            case 1:
                return new BaseViewHolder(inflater.inflate(R.layout.layout_order_item_2, viewGroup, false));
            case 2:
                return new BaseViewHolder(inflater.inflate(R.layout.layout_order_item_3, viewGroup, false));
            default:
        }
        // Any unknown view type falls back to the header layout.
        return new BaseViewHolder(inflater.inflate(R.layout.layout_order_item_1, viewGroup, false));
    }

    private void bindDetailRow(BaseViewHolder holder, int position) {
        View view = holder.findView(R.id.view);
        ImageView image = holder.findView(R.id.iv_image);
        TextView name = holder.findView(R.id.tv_name);
        TextView oe = holder.findView(R.id.tv_oe);
        TextView swProduction = holder.findView(R.id.tv_sw_brand);
        TextView price = holder.findView(R.id.tv_price);
        TextView number = holder.findView(R.id.tv_number);
        TextView tvProperty = holder.findView(R.id.tv_property);
        // The offset picks the order and the pageNum picks the detail within it.
        int parentPos = rows.get(position).getOffset();
        int child = rows.get(position).getPageNum();
        YJLModelOrderItemDetails itemDetails = items.get(parentPos).getDetails().get(child);
        // The view with id view is hidden on the first detail of an order and shown on each later
        // one.
        if (child == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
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
            // INVISIBLE rather than GONE keeps the property's space when it is empty or equals 完好.
            tvProperty.setVisibility(View.INVISIBLE);
        }
        /**
         * 品牌
         */
        if (TextUtils.isEmpty(itemDetails.getSwBrand()) && TextUtils.isEmpty(itemDetails.getSwProductionPlace())) {
            swProduction.setVisibility(View.GONE);
        } else {
            swProduction.setVisibility(View.VISIBLE);
            // Brand and place are joined by four spaces only when both are present: brand A and
            // place B give "A    B", and place B alone gives "B".
            swProduction.setText(String.format(
                    Locale.getDefault(),
                    "%s%s",
                    TextUtils.isEmpty(itemDetails.getSwBrand()) ? "" : itemDetails.getSwBrand() + "    ",
                    TextUtils.isEmpty(itemDetails.getSwProductionPlace()) ? "" : itemDetails.getSwProductionPlace()
            ));
        }
        price.setText(CartHelper.formatPrice(itemDetails.getPrice()));

        // termQty must be a numeric string, since parseDouble throws on null or unparsable text.
        // Above zero, the terminated count is appended in color: qty 5 and termQty 2 give x
        // 5(终止:2).
        if (Double.parseDouble(itemDetails.getTermQty()) > 0) {
            SpanTexts.SpanBuilder sb = SpanTexts.of("x " + itemDetails.getQty());
            sb.append(String.format(Locale.getDefault(), "(终止:%s)", itemDetails.getTermQty()));
            sb.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
            number.setText(sb.build());
        } else {
            number.setText(String.format(Locale.getDefault(), "x %s", itemDetails.getQty()));
        }
        // parentPos and child are captured at bind time, so the listener reports the indices the
        // row had when it was last bound.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(parentPos, child, v));
    }

    /**
     * A null list is ignored. Rows are built before the orders are appended to match addRows'
     * indexing. No change notification is sent here.
     */
    public void addItems(List<YJLModelOrderItem> items) {
        if (items != null) {
            addRows(items);
            this.items.addAll(items);
        }
    }

    public YJLOrderAdapter attachClick(View v, int pos) {
        attachClickWithArgs(v, pos, 0);
        return this;
    }

    /**
     * Makes the view clickable and replaces any earlier listener on it, skipping a null view;
     * returns this for chaining.
     */
    public YJLOrderAdapter attachClickWithArgs(View v, int pos, int page) {
        if (v != null) {
            if (!v.isClickable()) {
                v.setClickable(true);
            }
            v.setOnClickListener(v1 -> {
                dispatchChildClick(pos, page, v1);
            });
        }
        return this;
    }

    /**
     * Both lists are cleared together so no row points at a missing order.
     */
    public void clearItems() {
        items.clear();
        rows.clear();
    }

    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the live list rather than a copy; changing it directly leaves rows out of step.
     */
    public List<YJLModelOrderItem> getItems() {
        return items;
    }

    /**
     * Receives the order index and the page given to attachClickWithArgs, which is 0 through
     * attachClick.
     */
    public interface OnChildClickListener {
        void onClick(YJLOrderAdapter adapter, View v, int position, int page);
    }

    /**
     * Receives the order index and the index of the tapped detail within that order.
     */
    public interface OnItemClickListener {
        void onClick(YJLOrderAdapter adapter, View v, int position, int page);
    }
}

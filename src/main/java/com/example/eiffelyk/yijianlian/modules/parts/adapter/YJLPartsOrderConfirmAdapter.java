/*
 * Builds the order confirmation list. For each seller group (a YJLModelPartsShopCart) it shows a
 * seller row, one row per product, and a footer with subtotals, payment, invoice, delivery,
 * transport and a remarks field. setShopCarts and removeCart rebuild a flat list of PageModel
 * entries: total holds the view type, offset the group index and pageNum the product index. Every
 * bind reads the cart data back through those indexes. An optional header LinearLayout, filled by
 * the addHeaderView methods, takes adapter position 0, so binding subtracts getHeaderCount first.
 * Taps on the clickable parts of a row go to one OnChildClickListener together with the group
 * index.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.base.model.PageModel;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCarts;

import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;
import app.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YJLPartsOrderConfirmAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private OnChildClickListener onChildClickListener;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout headerLayout;
    /**
     * Holds the seller groups last set. setShopCarts stores the caller's list itself, so remarks
     * typed in a footer land in the caller's objects.
     */
    private List<YJLModelPartsShopCart> shopCarts = new ArrayList<>();
    /**
     * These flattened rows must be rebuilt after any change to shopCarts, or the indexes stored in
     * them point at the wrong group or product.
     */
    private List<PageModel> items = new ArrayList<>();
    // 为true时在卖家栏显示异常/金融确认标识及处理入口
    private boolean showException = false;

    private void bindSellerHeader(BaseViewHolder holder, int viewPosition) {
        TextView tvSellerName = holder.getView(R.id.tv_name_group);
        TextView tvException = holder.getView(R.id.tv_exception);
        ImageView ivGo = holder.getView(R.id.iv_go_solve);
        // viewPosition is already adjusted for the header; the entry's offset picks the group.
        int cartPosition = items.get(viewPosition).getOffset();
        YJLModelPartsShopCart cart = shopCarts.get(cartPosition);
        if (cart == null) {
            return;
        }
        tvSellerName.setText(cart.getSellerName());
        if (isShowException()) {
            tvException.setVisibility(View.VISIBLE);
            ivGo.setVisibility(View.VISIBLE);
            // Status "8" gets the finance-confirmation label and any other status gets the
            // exception label.
            boolean isFinance = "8".equals(cart.getStatus());
            tvException.setText(isFinance ? "金融确认" : "异常");
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same size whether or not the
            // markers show.
            tvException.setVisibility(View.INVISIBLE);
            ivGo.setVisibility(View.INVISIBLE);
        }
        // The go-solve icon is wired even when hidden. It reports the group index with offset 0
        // and has no remarks field to clear.
        bindClick(ivGo, cartPosition, null);
    }

    /**
     * For two groups holding two products and one product, this gives [S0, P0/0, P0/1, F0, S1,
     * P1/0, F1], seven entries in all. A group with an empty carts list still gets a seller row
     * and a footer.
     */
    private void rebuildItems(List<YJLModelPartsShopCart> shopCarts) {
        items.clear();
        for (int i = 0; i < shopCarts.size(); i++) {
            PageModel group = new PageModel();
            group.setTotal(ViewType.TYPE_SELLER);
            group.setOffset(i);
            items.add(group);
            List<YJLModelPartsShopCarts> children = shopCarts.get(i).getCarts();
            for (int j = 0; j < children.size(); j++) {
                PageModel product = new PageModel();
                product.setTotal(ViewType.TYPE_PRODUCT);
                product.setOffset(i);
                product.setPageNum(j);
                items.add(product);
            }
            PageModel footer = new PageModel();
            footer.setTotal(ViewType.TYPE_FOOTER);
            footer.setOffset(i);
            items.add(footer);
        }
    }

    private void bindProduct(BaseViewHolder holder, int viewPosition) {
        View view = holder.getView(R.id.view_line);
        ImageView ivImage = holder.getView(R.id.iv_image);
        TextView tvProperty = holder.getView(R.id.tv_property);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvOe = holder.getView(R.id.tv_oe);
        TextView tvSwDesc = holder.getView(R.id.tv_sw_brand);
        TextView tvPrice = holder.getView(R.id.tv_price);
        TextView tvNumber = holder.getView(R.id.tv_number);
        int cartPosition = items.get(viewPosition).getOffset();
        int itemPosition = items.get(viewPosition).getPageNum();
        // The product is found through both stored indexes, so it is the one rebuildItems recorded
        // for this row.
        YJLModelPartsShopCarts product = shopCarts.get(cartPosition).getCarts().get(itemPosition);
        if (product == null) {
            return;
        }
        // The divider is hidden above the first product of each group, so it only separates
        // products within a group.
        if (itemPosition == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        String previewUrl = StorageUtils.getPreviewUrl(product.getStdName());
        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(previewUrl);
        requestBuilder.placeholder(R.drawable.default_parts);
        requestBuilder.into(ivImage);
        tvName.setText(product.getStdName());
        SpanTexts.SpanBuilder builder = SpanTexts.of("件号：");
        builder.append(product.getStdOeCode());
        builder.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_171C24));
        tvOe.setText(builder.build());
        // The property tag is hidden when it is empty or reads as the intact condition.
        if (TextUtils.isEmpty(product.getProperty()) || "完好".equals(product.getProperty())) {
            tvProperty.setVisibility(View.INVISIBLE);
        } else {
            tvProperty.setVisibility(View.VISIBLE);
            tvProperty.setText(product.getProperty());
        }
        // Brand and production place share one line. With both set they are joined by four spaces;
        // with only one set, only that one shows; with neither, the view is removed.
        if (TextUtils.isEmpty(product.getSwBrand()) && TextUtils.isEmpty(product.getSwProductionPlace())) {
            tvSwDesc.setVisibility(View.GONE);
        } else {
            tvSwDesc.setVisibility(View.VISIBLE);
            tvSwDesc.setText(
                    String.format(Locale.getDefault(), "%s%s",
                            TextUtils.isEmpty(product.getSwBrand()) ? "" : (product.getSwBrand() + "    "),
                            TextUtils.isEmpty(product.getSwProductionPlace()) ? "" : product.getSwProductionPlace()));
        }
        tvPrice.setText(CartHelper.formatPriceWithUnit(String.valueOf(product.getRtPrice()), product.getSwUnitName()));
        tvNumber.setText(String.format(Locale.getDefault(), "x %d", product.getQty()));
    }

    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    public int addHeaderView(View header, int index) {
        return insertHeaderView(header, index, LinearLayout.VERTICAL);
    }

    /**
     * The first call creates the container with the given orientation; later calls reuse it and
     * ignore the orientation argument. An index outside 0..childCount becomes an append, e.g. -1
     * with 2 children inserts at 2. Only the first child triggers notifyItemInserted at position
     * 0, because later children grow the existing header row instead of adding a new one. The
     * method returns the index actually used.
     */
    public int insertHeaderView(View header, int index, int orientation) {
        if (this.headerLayout == null) {
            this.headerLayout = new LinearLayout(header.getContext());
            if (orientation == LinearLayout.VERTICAL) {
                this.headerLayout.setOrientation(LinearLayout.VERTICAL);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width
                // and is as tall as its children.
                this.headerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            } else {
                this.headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                this.headerLayout.setLayoutParams(new RecyclerView.LayoutParams(-2, -1));
            }
        }
        int childCount = headerLayout.getChildCount();
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        headerLayout.addView(header, index);
        if (headerLayout.getChildCount() == 1) {
            int position = getHeaderPosition();
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    private int getHeaderPosition() {
        return 0;
    }

    private void bindFooter(BaseViewHolder holder, int viewPosition) {
        TextView tvSubTotal = holder.getView(R.id.tv_price_subtotal);
        TextView tvSubNumber = holder.getView(R.id.tv_number_subtotal);
        TextView tvPayment = holder.getView(R.id.tv_account_info);
        TextView tvInvoice = holder.getView(R.id.tv_invoice_type);
        TextView tvDelivery = holder.getView(R.id.tv_delivery_type);
        TextView tvTransport = holder.getView(R.id.tv_transport_type);
        EditText tvRemarks = holder.getView(R.id.tv_remarks);
        ImageButton ibPhone = holder.getView(R.id.ib_phone);
        ImageButton ibChat = holder.getView(R.id.ib_chat);
        int cartPosition = items.get(viewPosition).getOffset();
        YJLModelPartsShopCart cart = shopCarts.get(cartPosition);
        if (cart == null) {
            return;
        }
        // These are subtotals for this group only: index 0 is the sum of price times quantity, and
        // index 1 is the total quantity, cast to int for the count text.
        double[] doubles = sumTotals(cart.getCarts());
        tvSubTotal.setText(CartHelper.formatPrice(String.valueOf(doubles[0])));
        tvSubNumber.setText(String.format(Locale.getDefault(), "共%d件商品", (int) doubles[1]));
        // Only the first entry of the payment and invoice arrays is shown.
        tvPayment.setText(cart.getPaymentType()[0]);
        tvInvoice.setText(cart.getInvoiceType()[0]);
        tvDelivery.setText(cart.getDelivery());
        tvTransport.setText(cart.getTransport());
        // One watcher per footer view, added at its first bind: it writes into the group whose index
        // the field's tag holds, so a recycled footer writes only into the group it now shows.
        if (tvRemarks.getTag() == null) tvRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getShopCarts().get((Integer) tvRemarks.getTag()).setRemarks(s.toString());
            }
        });
        // The tag is set before setText because setText triggers the watcher, which then writes
        // the group's own remarks back into the group this footer now shows.
        tvRemarks.setTag(cartPosition);
        tvRemarks.setText(cart.getRemarks());
        // Each of these views reports the group index with offset 0 and first clears focus from
        // the remarks field.
        bindClick(tvDelivery, cartPosition, tvRemarks);
        bindClick(tvTransport, cartPosition, tvRemarks);
        bindClick(ibPhone, cartPosition, tvRemarks);
        bindClick(ibChat, cartPosition, tvRemarks);
    }

    /**
     * Returns [sum of rtPrice times qty, sum of qty] for one group; e.g. 2.5 × 2 and 10 × 1 give
     * [15.0, 3.0].
     */
    private double[] sumTotals(List<YJLModelPartsShopCarts> children) {
        double[] doubles = new double[2];
        for (YJLModelPartsShopCarts child : children) {
            doubles[0] += (child.getRtPrice() * child.getQty());
            doubles[1] += child.getQty();
        }
        return doubles;
    }

    private void onChildClick(EditText etRemarks, int position, int offset, View view) {
        if (etRemarks != null) {
            // Clearing focus ends any editing in the remarks field before the listener runs.
            etRemarks.clearFocus();
        }
        if (onChildClickListener != null) {
            onChildClickListener.onChildClick(this, view, position, offset);
        }
    }

    public YJLPartsOrderConfirmAdapter bindChildClick(View view, int position, int offset, EditText etRemarks) {
        if (view != null) {
            // The listener receives the group index as position together with the offset given
            // here; bindClick always passes 0.
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(v -> onChildClick(etRemarks, position, offset, v));
        }
        return this;
    }

    public YJLPartsOrderConfirmAdapter bindClick(View view, int position, EditText tvRemarks) {
        bindChildClick(view, position, 0, tvRemarks);
        return this;
    }

    public List<YJLModelPartsShopCart> getShopCarts() {
        return shopCarts;
    }

    public int getHeaderCount() {
        // All header views sit in one LinearLayout row, so the count is 1 once that layout holds
        // any child and 0 otherwise.
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Counts one row per flat entry, plus the single header row when it is present.
        return items == null ? 0 : items.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerPosition = getHeaderCount();
        if (position < headerPosition) {
            return ViewType.TYPE_HEADER;
        }
        return items.get(position - headerPosition).getTotal();
    }

    /**
     * Gives the same sums as sumTotals, taken over every group: the total price and total quantity
     * of the whole order.
     */
    public double[] sumAllTotals() {
        double[] doubles = new double[2];
        for (YJLModelPartsShopCart cart : shopCarts) {
            List<YJLModelPartsShopCarts> carts = cart.getCarts();
            for (YJLModelPartsShopCarts children : carts) {
                doubles[0] += (children.getRtPrice() * children.getQty());
                doubles[1] += children.getQty();
            }
        }
        return doubles;
    }

    public boolean isShowException() {
        return showException;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int viewPosition) {
        int itemViewType = getItemViewType(viewPosition);
        switch (itemViewType) {
            case ViewType.TYPE_SELLER:
                // The bind helpers expect a position in items, so the header row is subtracted
                // here. The header itself needs no bind step because its views come from
                // addHeaderView.
                bindSellerHeader(holder, viewPosition - getHeaderCount());
                break;
            case ViewType.TYPE_PRODUCT:
                bindProduct(holder, viewPosition - getHeaderCount());
                break;
            case ViewType.TYPE_FOOTER:
                bindFooter(holder, viewPosition - getHeaderCount());
                break;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        this.inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ViewType.TYPE_SELLER:
                return new BaseViewHolder(inflater.inflate(R.layout.item_order_confirm_1, parent, false));
            case ViewType.TYPE_PRODUCT:
                return new BaseViewHolder(inflater.inflate(R.layout.item_order_confirm_2, parent, false));
            case ViewType.TYPE_FOOTER:
                return new BaseViewHolder(inflater.inflate(R.layout.item_order_confirm_3, parent, false));
            case ViewType.TYPE_HEADER:
                // The header row reuses the single headerLayout instance instead of inflating a
                // new view.
                return new BaseViewHolder(headerLayout);
        }
        return new BaseViewHolder(inflater.inflate(R.layout.item_order_confirm_1, parent, false));
    }

    /**
     * Removes a whole seller group and rebuilds the flat rows, so the indexes of later groups
     * shift down by one. position must be a valid group index.
     */
    public void removeCart(@IntRange(from = 0) int position) {
        shopCarts.remove(position);
        rebuildItems(shopCarts);
    }

    public void setShopCarts(List<YJLModelPartsShopCart> shopCarts) {
        // A null list is ignored and the previous groups stay. A non-null list is kept by
        // reference, not copied.
        if (shopCarts != null) {
            this.shopCarts = shopCarts;
            rebuildItems(shopCarts);
        }
    }

    public void setShowException(boolean showException) {
        this.showException = showException;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    /**
     * position is the group index in shopCarts, and offset is the value given to bindChildClick,
     * which is 0 for every call inside this adapter.
     */
    public interface OnChildClickListener {
        void onChildClick(YJLPartsOrderConfirmAdapter adapter, View view, int position, int offset);
    }

    /**
     * TYPE_HEADER 0x111 stays apart from 0, 1 and 2, the values rebuildItems stores in
     * PageModel.total.
     */
    interface ViewType {
        int TYPE_HEADER = 0x111;
        int TYPE_SELLER = 0x0;
        int TYPE_PRODUCT = 0x1;
        int TYPE_FOOTER = 0x2;
    }
}

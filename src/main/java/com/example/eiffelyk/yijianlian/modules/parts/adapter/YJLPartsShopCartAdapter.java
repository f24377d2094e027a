/*
 * Shows a shopping cart grouped by seller as one flat RecyclerView list, where each group becomes
 * a header row followed by one row per cart line. rebuildItems flattens cartList into items: each
 * PageModel's total holds the row type (0 header, 1 line), offset holds the group index and
 * pageNum holds the line index. It also sets each line's and each group's enabled flag from
 * purchasability. Bound rows turn clicks and quantity changes into listener calls that carry group
 * and child positions. The check and update methods change model state only and call no notify
 * method, so the list redraws only when the caller refreshes it.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;

import app.util.StorageUtils;
import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YJLPartsShopCartAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and used by the bind methods for Glide and
     * colours, so it is null until the first view holder is created.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * setList stores the caller's list reference, so removals and check changes here also change
     * that list.
     */
    private List<YJLModelPartsShopCart> cartList = new ArrayList<>();
    /**
     * The flat row index that positions, view types and binding all read. It must be rebuilt after
     * any change to the group or line structure, or rows point at shifted or missing entries.
     */
    private List<PageModel> items = new ArrayList<>();
    private OnCartNumChangeListener cartNumChangeListener;
    private OnChildClickListener childClickListener;
    private OnItemClickListener itemClickListener;

    /**
     * When true, resolveEnabled treats every line and group as enabled for checkboxes, checked
     * ids, removal and the all-checked tests. The enabled flags themselves are left unchanged.
     */
    private boolean forceEnabled = false;

    /**
     * Each dispatcher does nothing while its listener is unset.
     */
    private void dispatchCartNumChange(int groupPosition, int childPosition,
                                       YJLShoppingCart cartView, int number) {
        if (cartNumChangeListener != null) {
            cartNumChangeListener.onCartNumChange(cartView, number, groupPosition, childPosition);
        }
    }

    private void dispatchChildClick(int groupPosition, int childPosition, View childView) {
        if (childClickListener != null) {
            childClickListener.onChildClick(this, childView, groupPosition, childPosition);
        }
    }

    private void dispatchItemClick(int groupPosition, int childPosition, View childView) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, childView, groupPosition, childPosition);
        }
    }

    /**
     * A null list is ignored and the previous cart is kept. rebuildItems also rewrites every
     * enabled flag, and no redraw is triggered.
     */
    public void setList(List<YJLModelPartsShopCart> list) {
        if (list != null) {
            this.cartList = list;
            rebuildItems(list);
        }
    }

    public void setCartNumChangeListener(OnCartNumChangeListener cartNumChangeListener) {
        this.cartNumChangeListener = cartNumChangeListener;
    }

    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A child position of -1 marks a group-level view such as the header checkbox, chat or phone
     * icon.
     */
    public YJLPartsShopCartAdapter addClickView(View view, int groupPosition) {
        return addClickViewAt(view, groupPosition, -1);
    }

    /**
     * Each bind replaces the view's click listener, so clicks always report the positions from the
     * latest bind and not from a recycled row.
     */
    public YJLPartsShopCartAdapter addClickViewAt(final View view, final int groupPosition, final int childPosition) {
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchChildClick(groupPosition, childPosition, v);
                }
            });
        }
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes affect this adapter directly.
     */
    public List<YJLModelPartsShopCart> getCartList() {
        return cartList;
    }

    //删除选中
    public void removeCheckedItems() {
        // Walking both lists backwards keeps the indices still to visit valid after a remove. A
        // disabled line is never removed unless forceEnabled is set. A group with two checked
        // lines and nothing else loses both lines and then the group itself. A group that was
        // already empty is removed too.
        for (int i = cartList.size() - 1; i >= 0; i--) {
            List<YJLModelPartsShopCarts> carts = cartList.get(i).getCarts();
            for (int k = carts.size() - 1; k >= 0; k--) {
                YJLModelPartsShopCarts cartBean = carts.get(k);
                if (!resolveEnabled(cartBean.isEnabled())) {
                    continue;
                }
                if (cartBean.isChecked()) {
                    carts.remove(k);
                }
            }
            //移除分组
            if (carts.size() == 0) {
                cartList.remove(i);
            }
        }
        rebuildItems(cartList);
    }

    //选中商品id
    public String getCheckedIds() {
        // Each id is written with a leading comma, and the first character is dropped at the end.
        // Ids 7 and 9 give ",7,9", which becomes "7,9". No checked lines gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cartList.size(); i++) {
            YJLModelPartsShopCart cart = cartList.get(i);
            List<YJLModelPartsShopCarts> carts = cart.getCarts();

            for (int k = 0; k < carts.size(); k++) {
                YJLModelPartsShopCarts bean = carts.get(k);
                if (!resolveEnabled(bean.isEnabled())) {
                    continue;
                }
                if (bean.isChecked()) {
                    sb.append(",");
                    sb.append(bean.getId());
                }
            }

        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    //是否全部商品选中
    public boolean isAllCartsChecked() {
        // Tests group flags, not line flags, and skips disabled groups, so an empty cart or one
        // with only disabled groups returns true.
        for (int i = 0; i < cartList.size(); i++) {
            YJLModelPartsShopCart cart = cartList.get(i);
            if (!resolveEnabled(cart.isEnabled())) {
                continue;
            }
            if (!cart.isChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the PageModel's total: 0 for a header and 1 for a line.
        return items.get(position).getTotal();
    }

    public boolean isForceEnabled() {
        return forceEnabled;
    }

    public void setForceEnabled(boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
    }

    public boolean resolveEnabled(boolean enabled) {
        return isForceEnabled() || enabled;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context and inflater are refreshed on every create, so they always match the current
        // parent.
        context = parent.getContext();
        inflater = LayoutInflater.from(context);

        // Type 1 inflates the line layout, while 0 and any unknown type use the header layout.
        switch (viewType) {
            case 1:
                return new BaseViewHolder(inflater.inflate(R.layout.item_shop_cart_2, parent, false));
            case 0:
            default:
                return new BaseViewHolder(
                        inflater.inflate(R.layout.item_shop_cart_1, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Only types 0 and 1 are bound, which are the only values rebuildItems writes.
        int itemViewType = this.getItemViewType(position);
        switch (itemViewType) {
            case 1:
                bindCartItem(holder, position);
                break;
            case 0:
                bindCartHeader(holder, position);
                break;
        }
    }

    /**
     * 卖家
     */
    private void bindCartHeader(BaseViewHolder holder, int position) {
        CheckBox cbShopMultiple = holder.getView(R.id.cb_multiple);
        TextView tvShopName = holder.getView(R.id.tv_name_header);
        ImageView ivChat = holder.getView(R.id.iv_chat);
        ImageView ivPhone = holder.getView(R.id.iv_phone);
        // A header row's offset is its group index in cartList.
        int groupPosition = items.get(position).getOffset();
        YJLModelPartsShopCart cart = cartList.get(groupPosition);

        if (cart == null) {
            return;
        }

        // When the group is disabled, the checkbox is disabled but its checked state is not set.
        if (resolveEnabled(cart.isEnabled())) {
            cbShopMultiple.setEnabled(true);
            cbShopMultiple.setChecked(cart.isChecked());
        } else {
            cbShopMultiple.setEnabled(false);
        }

        tvShopName.setText(cart.getSellerName());

        // Header views report child position -1, so the listener tells the checkbox, chat and
        // phone apart by the view it receives.
        this.addClickView(cbShopMultiple, groupPosition);
        this.addClickView(ivChat, groupPosition);
        this.addClickView(ivPhone, groupPosition);
    }


    /**
     * 采购商品
     */

    private void bindCartItem(BaseViewHolder holder, int position) {
        View view_line = holder.getView(R.id.view_line);
        CheckBox cbSingle = holder.getView(R.id.cb_single);
        ImageView iv_image = holder.getView(R.id.iv_image);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_oe = holder.getView(R.id.tv_oe);
        TextView tv_sw_brand = holder.getView(R.id.tv_sw_brand);
        LinearLayout ll_range = holder.getView(R.id.ll_range);
        TextView tv_min_number = holder.getView(R.id.tv_min_number);
        TextView tv_max_number = holder.getView(R.id.tv_max_number);
        TextView tv_price = holder.getView(R.id.tv_price);
        TextView tv_property = holder.getView(R.id.tv_property);
        TextView tv_no_stock = holder.getView(R.id.tv_no_stock);
        YJLShoppingCart shoppingCart = holder.getView(R.id.shoppingCart);

        // Offset and pageNum together locate the line inside cartList.
        int groupPosition = items.get(position).getOffset();
        int childPosition = items.get(position).getPageNum();
        YJLModelPartsShopCarts child = cartList.get(groupPosition).getCarts().get(childPosition);

        if (child == null) {
            return;
        }

        // The first line of a group has no divider. The last line gets the rounded-bottom
        // background that closes the group's card, and the other lines get a plain white
        // background.
        if (childPosition == 0) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        if (childPosition == cartList.get(groupPosition).getCarts().size() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.shape_bottom_left_right_6);
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_1));
        }

        if (resolveEnabled(child.isEnabled())) {
            cbSingle.setEnabled(true);
            cbSingle.setChecked(child.isChecked());
        } else {
            cbSingle.setEnabled(false);
        }

        DrawableTypeRequest<String> request = Glide.with(context).load(StorageUtils.getPreviewUrl(child.getStdName()));
        request.placeholder(R.drawable.default_parts);
        request.into(iv_image);
        tv_name.setText(child.getStdName());
        SpanTexts.SpanBuilder oeText = SpanTexts.of("件号：");
        oeText.append(child.getStdOeCode());
        oeText.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_171C24));
        tv_oe.setText(oeText.build());
        if (TextUtils.isEmpty(child.getProperty()) || "完好".equals(child.getProperty())) {
            tv_property.setVisibility(View.INVISIBLE);
        } else {
            tv_property.setVisibility(View.VISIBLE);
            tv_property.setText(child.getProperty());
        }
        if (TextUtils.isEmpty(child.getSwBrand()) && TextUtils.isEmpty(child.getSwProductionPlace())) {
            tv_sw_brand.setVisibility(View.GONE);
        } else {
            tv_sw_brand.setVisibility(View.VISIBLE);
            tv_sw_brand.setText(String.format(Locale.getDefault(), "%s%s",
                    TextUtils.isEmpty(child.getSwBrand()) ? "" : child.getSwBrand() + "    ",
                    TextUtils.isEmpty(child.getSwProductionPlace()) ? "" : child.getSwProductionPlace()));
        }
        tv_price.setText(CartHelper.formatPriceWithUnit(String.valueOf(child.getRtPrice()), child.getSwUnitName()));
        // Every stock-related view is reset to its default first, so a recycled row does not carry
        // over the out-of-stock or range state of an earlier line.
        tv_no_stock.setVisibility(View.GONE);
        tv_price.setVisibility(View.VISIBLE);
        shoppingCart.setVisibility(View.VISIBLE);
        ll_range.setVisibility(View.GONE);
        tv_min_number.setVisibility(View.GONE);
        tv_max_number.setVisibility(View.GONE);
        //起订量=1时，ll_range隐藏
        if (child.getSwMinBuyQty() > 1) {
            ll_range.setVisibility(View.VISIBLE);
            tv_min_number.setVisibility(View.VISIBLE);
            tv_min_number.setText(String.format(Locale.getDefault(), "起订量：%s", String.valueOf(child.getSwMinBuyQty())));
        }
        // A stock of 0 hides the price and the stepper and shows the no-stock label instead. With
        // quantity 5 and stock 5, the range shows "库存量：5". A quantity below the stock adds
        // nothing.
        if (!child.isStockEnough()) {//如果库存不足
            if (child.getRtQty() < 1) { //库存数量为小于1的时候，提示无货
                ll_range.setVisibility(View.GONE);
                tv_no_stock.setVisibility(View.VISIBLE);
                tv_price.setVisibility(View.GONE);
                shoppingCart.setVisibility(View.GONE);
            } else if (child.getQty() >= child.getRtQty()) { //库存不足提示库存数量
                ll_range.setVisibility(View.VISIBLE);
                tv_max_number.setVisibility(View.VISIBLE);
                tv_max_number.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(child.getRtQty())));
            }
        }
        shoppingCart.setMoney(child.getRtPrice());
        // The stepper has no upper limit while stock is enough. Otherwise the limit is the stock,
        // so stock 8 caps it at 8. The minimum is the order minimum, and both limits are set
        // before the amount.
        shoppingCart.setMaxAmount(child.isStockEnough() ? Integer.MAX_VALUE : child.getRtQty());
        shoppingCart.setMinAmount(child.getSwMinBuyQty());
        shoppingCart.setAmount(child.getQty());

        // The listener is replaced on each bind and captures this bind's group and child
        // positions.
        shoppingCart.setOnAmountChangedListener(new YJLShoppingCart.OnCartChangeListener() {
            @Override
            public void onAmountChanged(YJLShoppingCart cartView, int number) {
                dispatchCartNumChange(groupPosition, childPosition, cartView, number);
            }
        });

        this.addClickViewAt(cbSingle, groupPosition, childPosition);
        // A tap on the row body goes to the item click listener, while the checkbox goes to the
        // child click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(groupPosition, childPosition, v);
            }
        });
    }

    /**
     * Sets every group and every line regardless of enabled state, unlike setCartChecked, which
     * skips disabled lines.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < cartList.size(); i++) {
            YJLModelPartsShopCart cartBean = cartList.get(i);
            cartBean.setChecked(checked);
            List<YJLModelPartsShopCarts> cartItems = cartBean.getCarts();
            for (int k = 0; k < cartItems.size(); k++) {
                cartItems.get(k).setChecked(checked);
            }
        }
    }

    /**
     * Out-of-range or null groups are ignored. The group flag is always set, but only enabled
     * lines, or all lines under forceEnabled, follow it.
     */
    public void setCartChecked(boolean checked, int groupPosition) {
        if (groupPosition < 0 || groupPosition >= cartList.size()) {
            return;
        }
        YJLModelPartsShopCart cart = cartList.get(groupPosition);
        if (cart == null) {
            return;
        }
        cart.setChecked(checked);

        List<YJLModelPartsShopCarts> items = cart.getCarts();
        for (int k = 0; k < items.size(); k++) {
            YJLModelPartsShopCarts cartItem = items.get(k);
            if (resolveEnabled(cartItem.isEnabled())) {
                cartItem.setChecked(checked);
            }
        }
    }

    /**
     * The line is changed only if its index is in range, but the group flag is always recomputed
     * from the enabled lines. If two of three enabled lines are checked, checking the third also
     * checks the group.
     */
    public void setItemChecked(boolean checked, int groupPosition, int childPosition) {

        if (groupPosition < 0 || groupPosition >= cartList.size()) {
            return;
        }

        YJLModelPartsShopCart cart = cartList.get(groupPosition);
        if (cart == null) {
            return;
        }

        List<YJLModelPartsShopCarts> cartItems = cart.getCarts();

        if (childPosition >= 0 && childPosition < cartItems.size()) {
            cartItems.get(childPosition).setChecked(checked);
        }
        boolean allChecked = isAllChecked(cartItems);
        cart.setChecked(allChecked);
    }


    /**
     * The line flag must be updated first, because the group flag is derived from its lines'
     * flags.
     */
    public void updateItemEnabledAndCart(int groupPosition, int childPosition) {
        updateItemEnabled(groupPosition, childPosition);
        updateCartEnabled(groupPosition);
    }

    /**
     * The group is enabled when at least one line's raw flag is enabled, and forceEnabled is not
     * consulted. An invalid group index makes the list lookup throw.
     */
    public void updateCartEnabled(int groupPosition) {
        YJLModelPartsShopCart cart = cartList.get(groupPosition);
        List<YJLModelPartsShopCarts> carts = cart.getCarts();
        boolean cartEnabled = false;
        for (int i = 0; i < carts.size(); i++) {
            YJLModelPartsShopCarts item = carts.get(i);
            if (item.isEnabled()) {
                cartEnabled = true;
                break;
            }
        }
        cart.setEnabled(cartEnabled);
    }

    /**
     * Recomputes one line's flag with the same rules that rebuildItems uses.
     */
    public void updateItemEnabled(int groupPosition, int childPosition) {
        YJLModelPartsShopCart cart = cartList.get(groupPosition);
        if (cart == null) {
            return;
        }
        List<YJLModelPartsShopCarts> cartItems = cart.getCarts();
        YJLModelPartsShopCarts item = cartItems.get(childPosition);

        boolean isPurchasable = isPurchasable(item);
        item.setEnabled(isPurchasable);
    }


    /**
     * An empty list, or one whose lines are all disabled, counts as all checked.
     */
    private boolean isAllChecked(List<YJLModelPartsShopCarts> items) {
        boolean allChecked = true;
        for (int m = 0; m < items.size(); m++) {
            YJLModelPartsShopCarts bean = items.get(m);
            if (!resolveEnabled(bean.isEnabled())) {
                continue;
            }
            if (!bean.isChecked()) {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }

    /**
     * A price of 0 or below always fails. Enough stock passes without checking quantity or the
     * order minimum. Otherwise, with stock 4, a quantity of 5 fails, and a quantity of 3 passes
     * only if the minimum is 3 or less.
     */
    private boolean isPurchasable(YJLModelPartsShopCarts cartItem) {
        if (cartItem.getRtPrice() <= 0) {
            return false;
        } else if (cartItem.isStockEnough()) {
            return true;
        } else if (cartItem.getRtQty() < 1) {
            return false;
        } else if (cartItem.getQty() > cartItem.getRtQty()) {
            return false;
        } else if (cartItem.getQty() < cartItem.getSwMinBuyQty()) {
            return false;
        }
        return true;
    }


    /**
     * Two groups with 2 and 1 lines give five rows: H0, L0-0, L0-1, H1, L1-0. A group with no
     * lines still gets a header and ends up disabled.
     */
    private void rebuildItems(List<YJLModelPartsShopCart> list) {
        items.clear();
        for (int i = 0; i < list.size(); i++) {
            PageModel total = new PageModel();
            //0 表示header
            total.setTotal(0);
            total.setOffset(i);
            items.add(total);
            YJLModelPartsShopCart cart = list.get(i);
            List<YJLModelPartsShopCarts> cartItems = cart.getCarts();
            boolean hasEnabledChild = false;
            for (int k = 0; k < cartItems.size(); k++) {
                //1 表示Child
                PageModel child = new PageModel();
                child.setTotal(1);
                child.setOffset(i);
                child.setPageNum(k);
                items.add(child);
                YJLModelPartsShopCarts cartItem = cartItems.get(k);

                if (!isPurchasable(cartItem)) {
                    cartItem.setEnabled(false);
                } else {
                    cartItem.setEnabled(true);
                    hasEnabledChild = true;
                }
            }
            cart.setEnabled(hasEnabledChild);
        }
    }


    /**
     * Reports the new amount from a line's stepper along with its group and child positions.
     */
    public interface OnCartNumChangeListener {
        void onCartNumChange(YJLShoppingCart cartView, int number, int groupPosition, int childPosition);
    }

    /**
     * Reports clicks on registered views. The child position is -1 for header views.
     */
    public interface OnChildClickListener {
        void onChildClick(YJLPartsShopCartAdapter adapter, View childView,
                          int groupPosition, int childPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(YJLPartsShopCartAdapter adapter, View itemView,
                         int groupPosition, int childPosition);
    }
}

/*
 * Backs the parts shopping cart list with a RecyclerView adapter. Each bound row shows a seller
 * header only where the seller changes from the row above. It also shows part details, stock and
 * minimum-order hints, a quantity stepper and item and seller check marks. User actions go through
 * Retrofit CartApi calls that carry the token stored under SP_Token and share one lazily created
 * loading dialog. Entries in the caller's list are changed in place, and each change ends with
 * notifyDataSetChanged. Host screens learn of clicks, deletions and the all-checked state through
 * optional listeners set by the setters at the end.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.LoadingDialog;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;
import com.example.eiffelyk.yijianlian.view.YJLSwipeMenuLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;
import app.widget.util.SpanTexts.SpanBuilder;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 我是配件购物车适配器
 */

public class YJLPartsCartAdapter extends RecyclerView.Adapter<YJLPartsCartAdapter.CartViewHolder> {
    /**
     * Holds the caller's list by reference, not a copy, so deletions and flag changes made here
     * are seen by the caller and the reverse. getItemCount treats null as empty, but the bind and
     * click paths index it directly.
     */
    private List<YJLModelPartsCart> items;
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnItemDeleteListener itemDeleteListener;

    private OnAllCheckedListener allCheckedListener;
    private OnSellerClickListener sellerClickListener;

    /**
     * Created on the first showProgress call and shared by the delete, quantity and check
     * requests. If requests overlap, the first callback to arrive dismisses the single dialog.
     */
    private LoadingDialog progressDialog;


    /**
     *
     * @param items 我是购物车展示数据的集合
     */
    public YJLPartsCartAdapter(Context context, List<YJLModelPartsCart> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * 创建圆圈dialog
     */
    private void createProgressDialog() {
        progressDialog = new LoadingDialog(context, R.style.ProgressDialog);
        progressDialog.setMessage("正在加载...");
    }

    /**
     * 删除购物车选中的条目
     */
    private void deleteCartItem(final View view, final int position) {
        // The position was captured when the row was bound, so it must still index the same entry
        // when the response arrives. The entry's int id is sent as a string.
        showProgress();
        RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .deleteCarts( "" + items.get(position).getId(), (String) UserPrefs.getValue(context,"SP_Token",""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, retrofit2.Response<WrapperRspEntity> response) {
                        // A response the helper rejects leaves the list untouched and only hides
                        // the dialog.
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            dismissProgress();
                            return;
                        }
                        // The listener runs before removal so that items.get(position) still
                        // returns the deleted entry's id.
                        if (itemDeleteListener != null) {
                            itemDeleteListener.onItemDeleted(
                                    view, position, items.get(position).getId()
                            );
                        }
                        // The entry is removed only after the server accepted the delete. The
                        // first flags are then recomputed on the shortened list, because the
                        // seller header click handler depends on getIsFirst.
                        items.remove(position);
                        //设置第一项
                        CartUtils.setFirstFlags(items);
                        ((YJLSwipeMenuLayout) (view.getParent())).closeMenu();
                        // A full refresh is needed because every later row shifts up by one and
                        // their click closures captured the old positions.
                        notifyDataSetChanged();
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        // 排除掉 Call.cancel() 时抛的 IOException
                        if(!call.isCanceled()){
                            // A cancelled call ends up here as well, and it is not reported as an
                            // error.
                            NetworkHelper.handleError(context,t);
                        }
                        dismissProgress();
                    }
                });
    }

    /*
     * 购物车更改数量
     * */
    private void updateCartQty(final YJLModelPartsCart item, final int oldQty, final int newQty) {
        showProgress();
        // The JSON body is built by hand and sends the quantity as a string. For example, newQty 5
        // gives {"qty":"5"}.
        String qty="{\"qty\":\""+newQty+"\"}";

        MediaType textType = MediaType.parse("application/json; charset=utf-8");//数据类型为json格式，
        RequestBody body = RequestBody.create(textType, qty);

        RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .updateCart("" + item.getId(), (String) UserPrefs.getValue(context,"SP_Token",""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, retrofit2.Response<WrapperRspEntity> response) {
                        // The dialog is hidden before either branch, so a rejected response still
                        // clears it.
                        dismissProgress();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            // amountEdit has not changed yet, so rebinding resets the stepper from
                            // amountEdit to the value it showed before the change.
                            notifyDataSetChanged();
                            return;
                        }
                        // amountEdit feeds the stepper amount and the stock comparisons in
                        // bindItemView. CartCache is updated in step so other screens read the
                        // same quantity.
                        item.amountEdit = newQty;
                        CartCache.updateQty(item.getId(),newQty);

                    /*
                    * 请求成功,应该把请求到的数据刷新到购物车,模拟刷新购物车
                    * */
                        Intent intent = new Intent(ActionConstants.actionName);
                        // Listeners registered with LocalBroadcastManager for
                        // ActionConstants.actionName get the sender's simple class name, the
                        // update type, and the sku and seller ids of the changed entry.
                        intent.putExtra("BroadCase_INTENT_sentFlag", YJLPartsCartAdapter.class.getSimpleName());
                        intent.putExtra("BroadCase_INTENT_type", "BroadCase_INTENT_type_carts_update");
                        intent.putExtra("BroadCase_INTENT_ext", item.getSkuId());
                        intent.putExtra("BroadCase_INTENT_ext2", item.getSellerId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        // 排除掉 Call.cancel() 时抛的 IOException
                        if(!call.isCanceled()){
                            NetworkHelper.handleError(context,t);
                            //请求失败，change回原先
                            item.setQty(oldQty);
                            CartCache.updateQty(item.getId(),oldQty);
                            notifyDataSetChanged();//刷新显示控件
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * cartId is either one id or a comma-separated list built by the seller header handler. The
     * caller has already flipped the local checked flag, and both callbacks here only hide the
     * dialog.
     */
    private void updateChecked(String cartId,boolean checked) {
        showProgress();
        RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .setCartChecked(cartId, (String) UserPrefs.getValue(context,"SP_Token",""),checked)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, retrofit2.Response<WrapperRspEntity> response) {
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        dismissProgress();
                    }
                });
    }

    private void onSellerClick(int position,View view){
        if (null != sellerClickListener){
            // The seller id is an int taken from the entry at the bound position.
            sellerClickListener.onSellerClick(items.get(position).getSellerId());
        }
    }

    private void bindItemView(final CartViewHolder holder, final int position) {

        //设置供应商
        if (position > 0) {
            // The header shows only on the first row of a run of equal seller ids. A divider line
            // shows in its place on the other rows. For sellers [7, 7, 9], rows 0 and 2 get
            // headers and row 1 gets the divider.
            if (items.get(position).getSellerId() == items.get(position - 1).getSellerId()){
                holder.headerLayout.setVisibility(View.GONE);
                holder.headerDividerLine.setVisibility(View.VISIBLE);
            } else {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerDividerLine.setVisibility(View.GONE);
            }
        } else {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerDividerLine.setVisibility(View.GONE);
        }

        holder.shopNameText.setText(items.get(position).sellerName);

        //设置拨打电话事件
        holder.headerPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.dialPhone(context, items.get(position).sellerPhone);
            }
        });

        //设置供应商icon事件
        holder.chatImage.setOnClickListener(v -> onSellerClick(position,v));
        //设置的是商品名称 储存的是商品名称
        holder.nameText.setText(items.get(position).stdName);

        // Builds a styled text from the fixed prefix and the OE code before setting it on oeText.
        SpanBuilder oeTxt = SpanTexts.of("件号：");
        oeTxt.append(items.get(position).stdOeCode);
        oeTxt.foregroundColor(ContextCompat.getColor(context, R.color.COLOR_171C24));
        holder.oeText.setText(oeTxt.build());

        String priceUnit = items.get(position).getSwUnitName();

        // The retail price is turned to a string and formatted together with the unit name.
        holder.priceText.setText(
                CartHelper.formatPriceWithUnit(String.valueOf(items.get(position).rtPrice),priceUnit));
        //购物车选购数量
        holder.quantityText.setText(
                context.getResources().getString(
                        R.string.item_activity_yjl_part_cart_text_amount,
                        items.get(position).qty
                )
        );
        //设置属性
        if("".equals(items.get(position).getProperty()) || "完好".equals(items.get(position).getProperty()) ){
            holder.propertyText.setVisibility(View.GONE);
        }else{
            holder.propertyText.setText(items.get(position).getProperty());

            holder.propertyText.setText(items.get(position).getProperty());
            holder.propertyText.setVisibility(View.VISIBLE);
        }

        //设置品牌 ，产地字符串
        if(TextUtils.isEmpty(items.get(position).getSwBrand()) && TextUtils.isEmpty(items.get(position).getSwProductionPlace()) ){
            holder.brandText.setVisibility(View.GONE);
        }else{
            holder.brandText.setVisibility(View.VISIBLE);
            String brandText = context.getResources().getString(
                    R.string.item_activity_yjl_part_supp_list_kongge,items.get(position).getSwBrand(),TextUtils.isEmpty(items.get(position).getSwProductionPlace()) ? "" : items.get(position).getSwProductionPlace());
            holder.brandText.setText(brandText);
            if(TextUtils.isEmpty(items.get(position).getSwBrand())){
                holder.brandText.setText(items.get(position).getSwProductionPlace());
            }

        }

        //强制设置勾选
        holder.itemSelectImage.setEnabled(true);

        // An unchecked entry also clears its own isShopSelect. So a first row that is unchecked
        // always draws its seller header as unselected.
        if (items.get(position).checked) {
            holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose);
        } else {
            holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_nor);
            items.get(position).isShopSelect = false;
        }

        if (items.get(position).isShopSelect) {
            holder.headerSelectImage.setImageResource(R.mipmap.b_shopping_choose);
        } else {
            holder.headerSelectImage.setImageResource(R.mipmap.b_shopping_choose_nor);
        }

        //判断库存数量是否够
        String derivedBookQtyStr = items.get(position).getBookQty();
        String derivedSpotQtyStr = items.get(position).getSpotQty();
        String swMixbuy = items.get(position).getSwMinBuyQty();

        // Stock strings are parsed as doubles and floored, and empty or null strings count as 0.
        // For example, "3.7" gives 3. Text that is not numeric makes parseDouble throw.
        int derivedSpotQty = TextUtils.isEmpty(derivedSpotQtyStr)
                ? 0 : (int)Math.floor(Double.parseDouble(derivedSpotQtyStr));
        int derivedBookQty = TextUtils.isEmpty(derivedBookQtyStr)
                ? 0 : (int)Math.floor(Double.parseDouble(derivedBookQtyStr));//订货库存数
        // The minimum order is 1 when the value is empty or below 1, and otherwise the floored
        // value. "0.5" gives 1 and "2.9" gives 2.
        int minEach = TextUtils.isEmpty(swMixbuy) ? 1
                : (int) Math.floor(Double.parseDouble(swMixbuy) < 1 ? 1 : Math.floor(Double.parseDouble(swMixbuy)));//起订量


        //默认一些东西
        holder.priceText.setVisibility(View.VISIBLE);
        holder.rangeLayout.setVisibility(View.GONE);
        holder.minNumberText.setVisibility(View.GONE);
        holder.goodsMaxText.setVisibility(View.GONE);

        //如果购物车适配器是编辑状态
        if (items.get(position).isEdit) {
            holder.itemSelectImage.setVisibility(View.VISIBLE);
            holder.noGoodsText.setVisibility(View.GONE);
            //设置加减数量
            holder.shoppingCart.setVisibility(View.VISIBLE);
            holder.quantityText.setVisibility(View.GONE);

            holder.itemSelectImage.setEnabled(true);

            // Entries that report enough stock get an unlimited stepper. Otherwise the maximum is
            // spot plus book stock, so spot 2 and book 3 give a maximum of 5.
            if (items.get(position).isStockEnough()) {
                holder.shoppingCart.setMaxAmount(Integer.MAX_VALUE);
            } else {
                holder.shoppingCart.setMaxAmount(derivedSpotQty + derivedBookQty);
                // The order of the checks decides which hint wins: no stock first, then stock
                // below the minimum, then a zero price, then comparing stock with amountEdit.
                if ((derivedSpotQty+derivedBookQty) < 1) {
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.noGoodsText.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.INVISIBLE);
                } else if ((derivedSpotQty + derivedBookQty) < minEach) {
                    //库存大于0，小于起订量
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.noGoodsText.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.rangeLayout.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(derivedSpotQty + derivedBookQty)));
                } else if (items.get(position).rtPrice == 0) {
                    //价格为0的，不存在是否小于库存量
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.VISIBLE);
                } else if (derivedSpotQty + derivedBookQty == items.get(position).amountEdit) { //商品basket数等于库存量的情况
                    holder.rangeLayout.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(derivedSpotQty + derivedBookQty)));
                } else if (derivedSpotQty + derivedBookQty < items.get(position).amountEdit) { //商品basket数大于库存量的情况
                    holder.rangeLayout.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(derivedSpotQty + derivedBookQty)));
                    holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_no);
                    holder.itemSelectImage.setEnabled(false);
                }
            }
            // Any minimum above 1 adds the minimum-order label to the range area, on top of any
            // stock label shown above.
            if (minEach > 1) {
                //商品有起订量的情况
                holder.rangeLayout.setVisibility(View.VISIBLE);
                holder.minNumberText.setText(String.format(Locale.getDefault(), "起订量：%d", minEach));
                holder.minNumberText.setVisibility(View.VISIBLE);
            }
            // Only every entry being checked gives true, and an empty list gives false. This runs
            // on each bind, so the listener may be called once for each visible row.
            if (allCheckedListener != null) {
                boolean allChecked = false;
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).checked) {
                        allChecked = false;
                        break;
                    }else{
                        allChecked = true;
                    }
                }
                allCheckedListener.onAllChecked(allChecked);
            }

        } else {
            // In normal mode, entries that cannot be bought keep their checked flag but show the
            // disabled image and cannot be tapped.
            holder.shoppingCart.setVisibility(View.VISIBLE);
            holder.quantityText.setVisibility(View.GONE);
            holder.itemSelectImage.setVisibility(View.VISIBLE);
            holder.itemSelectImage.setEnabled(true);
            holder.noGoodsText.setVisibility(View.GONE);

            if (items.get(position).isStockEnough()) {
                holder.shoppingCart.setMaxAmount(Integer.MAX_VALUE);
            } else {
                holder.shoppingCart.setMaxAmount((derivedSpotQty + derivedBookQty));
                if ((derivedSpotQty + derivedBookQty) < 1) {
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.noGoodsText.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.INVISIBLE);
                    holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_no);
                    // With no stock the price is made invisible but still takes up space, and
                    // selection is turned off.
                    holder.itemSelectImage.setEnabled(false);
                } else if ((derivedSpotQty + derivedBookQty) < minEach) {
                    //库存大于0，小于起订量
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.noGoodsText.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_no);
                    holder.itemSelectImage.setEnabled(false);
                    holder.rangeLayout.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setVisibility(View.VISIBLE);
                    holder.goodsMaxText.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(derivedSpotQty + derivedBookQty)));
                } else if (items.get(position).rtPrice == 0) {
                    //价格为0的，不存在是否小于库存量
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    // Zero-price entries are always shown as unselectable in normal mode.
                    holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_no);
                    holder.itemSelectImage.setEnabled(false);
                } else {
                    holder.itemSelectImage.setVisibility(View.VISIBLE);
                    holder.noGoodsText.setVisibility(View.GONE);
                    // When the cart amount equals stock, only the stock label appears. When it
                    // exceeds stock, selection is also turned off.
                    if ((derivedSpotQty+derivedBookQty) == items.get(position).amountEdit) { //商品basket数等于库存量的情况
                        holder.rangeLayout.setVisibility(View.VISIBLE);
                        holder.goodsMaxText.setVisibility(View.VISIBLE);
                        holder.goodsMaxText.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(derivedSpotQty+derivedBookQty)));

                    } else if ((derivedSpotQty+derivedBookQty) < items.get(position).amountEdit) { //商品basket数大于库存量的情况
                        holder.rangeLayout.setVisibility(View.VISIBLE);
                        holder.goodsMaxText.setVisibility(View.VISIBLE);
                        holder.goodsMaxText.setText(String.format(Locale.getDefault(), "库存量：%s", String.valueOf(derivedSpotQty+derivedBookQty)));
                        holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_no);
                        holder.itemSelectImage.setEnabled(false);
                    }
                }
            }
            if (minEach > 1) {
                //商品有起订量的情况
                holder.rangeLayout.setVisibility(View.VISIBLE);
                holder.minNumberText.setText(String.format(Locale.getDefault(), "起订量：%d", minEach));
                holder.minNumberText.setVisibility(View.VISIBLE);

                // A cart amount below the minimum also disables selection. For example, minimum 5
                // with amountEdit 3.
                if (items.get(position).amountEdit < minEach) {
                    holder.itemSelectImage.setImageResource(R.mipmap.b_shopping_choose_no);
                    holder.itemSelectImage.setEnabled(false);
                }
            }
            // An unchecked entry makes the result false only if it could be bought: stock is
            // enough, or stock is above 0 and qty is no more than stock. An unchecked entry with
            // stock 0 does not stop all-checked. An empty list gives false.
            if (allCheckedListener != null) {
                boolean allChecked = false;

                for (int i = 0; i < items.size(); i++) {
                    // Each entry's stock is parsed again in the same way as this row's, floored
                    // with empty treated as 0.
                    String indDerivedBookQtyStr = items.get(i).getBookQty();
                    String indDerivedSpotQtyStr = items.get(i).getSpotQty();
                    int indDerivedSpotQty = TextUtils.isEmpty(indDerivedSpotQtyStr)
                            ? 0 : (int)Math.floor(Double.parseDouble(indDerivedSpotQtyStr));
                    int indDerivedBookQty = TextUtils.isEmpty(indDerivedBookQtyStr)
                            ? 0 : (int)Math.floor(Double.parseDouble(indDerivedBookQtyStr));//订货库存数
                    if (!items.get(i).checked && items.get(i).isStockEnough()){
                        allChecked = false;
                        break;
                    }else if (!items.get(i).checked && (indDerivedSpotQty + indDerivedBookQty) > 0 && items.get(i).qty <= (indDerivedSpotQty + indDerivedBookQty)){
                        allChecked = false;
                        break;
                    }else{
                        allChecked = true;
                    }
                }
                allCheckedListener.onAllChecked(allChecked);

            }
        }

        //设置BasketView
        holder.shoppingCart.setMinAmount(minEach);//设置起订量
        // The stepper's limits, price and amount are set after the branches, so its maximum comes
        // from the stock branch and its minimum from minEach.
        holder.shoppingCart.setMoney(items.get(position).rtPrice);
        holder.shoppingCart.setAmount(items.get(position).amountEdit);
        holder.shoppingCart.setOnAmountChangedListener(new YJLShoppingCart.OnCartChangeListener() {
            @Override
            public void onAmountChanged(YJLShoppingCart cart, int quantity) {
                // The entry's current qty is passed as the value to restore if the request fails.
                updateCartQty(items.get(position), items.get(position).getQty(), quantity);
            }
        });

        //设置删除事件
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button view and captured position go to the confirm dialog, and deletion
                // happens only if the user confirms.
                showDeleteConfirm(v,position);
            }
        });

        //设置商品选择事件
        holder.itemSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag is flipped first so the seller recalculation below and the
                // refresh see the new state right away.
                items.get(position).setChecked(!items.get(position).checked);

                updateChecked("" + items.get(position).getId(),items.get(position).isChecked());

                // For each first row, isShopSelect is set to true only if every entry with that
                // seller id is checked. It breaks at the first unchecked one. For example, seller
                // 7 with entries checked and unchecked ends false.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getIsFirst() == 1) {
                        for (int j = 0; j < items.size(); j++) {

                            if ((items.get(j).getSellerId() == items.get(i).getSellerId()) && !items.get(j).checked) {
                                items.get(i).setShopSelect(false);
                                break;
                            } else {
                                items.get(i).setShopSelect(true);
                            }

                        }
                    }
                }

                notifyDataSetChanged();
            }
        });

        //设置供应商选择按钮事件
        holder.headerSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first row of a seller reacts, so taps on hidden headers of later rows
                // do nothing.
                if (items.get(position).getIsFirst() == 1) {
                    items.get(position).setShopSelect(!items.get(position).isShopSelect);
                    // Ids are joined with commas on both sides and then the outer commas are cut
                    // off. Ids 11 and 12 give ",11,12," and send "11,12".
                    StringBuilder id = new StringBuilder(",");
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getSellerId() == items.get(position).getSellerId()){
                            // Every entry of this seller takes the header's new state, including
                            // entries the normal branch shows as unselectable.
                            items.get(i).setChecked(items.get(position).isShopSelect);
                            id.append(items.get(i).getId()).append(",");
                        }
                    }
                    String arr = id.toString();
                    if (!arr.equals(",")){
                        updateChecked(arr.substring(1,arr.length()-1),items.get(position).isShopSelect);
                    }
                    notifyDataSetChanged();

                }
            }
        });

        //设置Item点击事件
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time, not the one captured at bind. It can be
                    // RecyclerView.NO_POSITION (-1) while the holder is being removed.
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    /**
     * 删除购物车中的数量的确认框
     * 取消或者刪除事件
     */
    private void showDeleteConfirm(final View view, final int position){

        // Cancel only closes the dialog. Submit runs the server delete with the view and position
        // captured when the delete button was clicked.
        final ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
        dialog.setDialogTitle("确认要删除所选配件");
        dialog.setCancelAction("取消", null);
        dialog.setSubmitAction("删除",new ConfirmDialog.OnSubmitListener() {


            @Override
            public void onSubmit() {
                deleteCartItem(view, position);
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return items == null ? 0 : items.size();
    }
    protected void dismissProgress() {
        // Safe to call when no dialog was ever created, or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    protected void showProgress() {
        // The dialog is created on first use and reused afterwards, and shown only if it is not
        // already visible.
        if (progressDialog == null) {
            createProgressDialog();
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, final int position) {
        // Writes every bound position to the log under the tag "tag".
        Log.i("tag","=================="+position);
        bindItemView(holder, position);
    }

    @Override
    public YJLPartsCartAdapter.CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, because RecyclerView adds the view to the
        // parent itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_act_yjl_part_cart, parent, false);
        return new CartViewHolder(view);
    }

    /**
     * 全选状态回调接口
     */
    public interface OnAllCheckedListener {
        /**
         * Receives the value computed while rows are being bound, and it may arrive several times
         * in one pass.
         */
        void onAllChecked(boolean checked);
    }

    /**
     * 点击Icon接口
     */
    public interface OnSellerClickListener{
        /**
         * Receives the seller id of the row whose chat icon was tapped.
         */
        void onSellerClick(int sellerId);
    }

    /**
     * 点击Item接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the adapter position read at click time.
         */
        void onItemClick(View view, int position);
    }

    /**
     * 删除配置Item接口
     */
    public interface OnItemDeleteListener {
        /**
         * Called before the entry leaves the list, with its captured position and server id.
         */
        void onItemDeleted(View view,int position,int itemId);
    }

    /**
     * 设置Icon点击接口事件
     */
    public void setSellerClickListener(OnSellerClickListener itemClickListener){
        // Each listener may be left null. Click and delete handlers read their listener when the
        // event happens, but the all-checked listener is read during binding.
        this.sellerClickListener = itemClickListener;
    }

    /**
     * 设置删除接口事件
     */
    public void setItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    /**
     * 设置Item接口事件
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置全选状态回调
     */
    public void setAllCheckedListener(OnAllCheckedListener allCheckedListener) {
        this.allCheckedListener = allCheckedListener;
    }

    /**
     * Looks up the row's views once per inflated layout. Because holders are reused for other
     * positions, bindItemView has to set every visibility and handler again on each bind.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {

        private Button deleteButton;
        private LinearLayout headerLayout;
        private ImageView headerSelectImage,headerPhoneImage;
        private RelativeLayout itemLayout;
        private ImageView itemSelectImage,chatImage;
        private TextView brandText,propertyText,oeText;
        private TextView nameText;
        private TextView quantityText,priceText;
        private TextView shopNameText;
        private YJLShoppingCart shoppingCart;
        private TextView goodsMaxText, noGoodsText,minNumberText;
        private LinearLayout rangeLayout;
        private View headerDividerLine;

        CartViewHolder(View view) {
            super(view);
            // Lookups without a cast depend on the generic findViewById available in newer support
            // libraries.
            headerLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_cart_header_layout);
            headerSelectImage = view.findViewById(R.id.item_act_yjl_part_cart_header_image_select);
            headerPhoneImage = view.findViewById(R.id.item_act_yjl_part_cart_header_image_phone);

            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_cart_item);

            shopNameText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_header_text_shopName);

            headerDividerLine = view.findViewById(R.id.item_act_yjl_part_cart_view_line);

            itemSelectImage = (ImageView) view.findViewById(R.id.item_act_yjl_part_cart_image_select);
            // The icon view is looked up here, but no field keeps it.
            ImageView iconImage = (ImageView) view.findViewById(R.id.item_act_yjl_part_cart_image_icon);

            //设置品牌，产地
            brandText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_swbrond);
            //设置属性
            propertyText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_property);
            oeText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_OE);

            nameText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_name);

            priceText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_price);
            quantityText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_num);
            shoppingCart = (YJLShoppingCart) view.findViewById(R.id.item_act_yjl_part_cart_shoppingCart);
            goodsMaxText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_goods_max);
            noGoodsText = (TextView) view.findViewById(R.id.item_act_yjl_part_cart_text_no_goods);
            deleteButton = (Button) view.findViewById(R.id.item_act_yjl_part_cart_btn_Delete);

            minNumberText = view.findViewById(R.id.tv_min_number);//起订量
            //点击Icon图标选项
            chatImage = (ImageView) view.findViewById(R.id.iv_chat);
            // Holds the stock and minimum-order labels, and bindItemView shows it whenever either
            // label applies.
            rangeLayout = (LinearLayout) view.findViewById(R.id.ll_range);
        }
    }
}

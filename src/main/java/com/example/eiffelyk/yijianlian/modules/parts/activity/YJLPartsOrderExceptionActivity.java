/*
 * Resolves one seller group whose order failed on the confirm screen ("去解决"). It gets the group
 * under "intent_exception_data" (its failed lines carry code/message and the server's new values)
 * and the address id under "intent_address_id", and lists the failed lines with
 * YJLPartsOrderExceptionAdapter. Submit accepts the new values: a changed price is taken, a
 * quantity is set to the stock left or the minimum buy quantity (POST carts/{id} first), lines that
 * cannot be bought are left out; then the group is ordered alone. When the order is placed (or
 * nothing is left to order) it returns RESULT_OK, and the confirm screen drops the group.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsOrderExceptionAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrderBase;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCreateOrderDetails;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCarts;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works on shopCart in place. Submit rewrites prices and quantities of its lines, and after a
 * failed retry applyResult re-marks their codes so showExceptionLines can redraw the same group.
 */
public class YJLPartsOrderExceptionActivity extends YJLBaseActivity {

    /**
     * Media type for both request bodies built here: the per-line cart quantity update and the
     * order itself.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private YJLModelPartsShopCart shopCart;
    private int addressId;
    /**
     * Lines sent by the last submitOrder call. applyResult tests lines with contains, so it must
     * hold the same line objects taken from shopCart.getCarts(), which onSubmitClick passes on.
     */
    private List<YJLModelPartsShopCarts> submittedLines = new ArrayList<>();

    private TextView messageText;
    private YJLPartsOrderExceptionAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply this extra; initViews and showExceptionLines dereference shopCart
        // with no null check.
        shopCart = (YJLModelPartsShopCart) getIntent().getSerializableExtra("intent_exception_data");
        // Falls back to 0 when the caller leaves the extra out; the value is sent unchanged as the
        // order's addressId.
        addressId = getIntent().getIntExtra("intent_address_id", 0);
        setContentView(R.layout.activity_yjl_part_order_exception);
        initViews();
        showExceptionLines();
    }

    private void initViews() {
        YJLTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(v -> finish());
        TextView sellerNameText = findViewById(R.id.tv_seller_name);
        sellerNameText.setText(shopCart.getSellerName());
        messageText = findViewById(R.id.tv_message);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new YJLPartsOrderExceptionAdapter(R.layout.item_yjl_part_order_exception);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.bt_submit).setOnClickListener(this::onSubmitClick);
    }

    /**
     * 显示有异常的商品
     */
    private void showExceptionLines() {
        // A line counts as failed only when it carries a non-empty code. Lines with no code are
        // not listed here but are still ordered on submit.
        List<YJLModelPartsShopCarts> lines = new ArrayList<>();
        for (YJLModelPartsShopCarts line : shopCart.getCarts()) {
            if (!TextUtils.isEmpty(line.getCode())) {
                lines.add(line);
            }
        }
        // The group-level message sits above the list; applyResult replaces it after a failed
        // retry.
        messageText.setText(shopCart.getMessage());
        adapter.setNewData(lines);
    }

    private void onSubmitClick(View v) {
        // kept holds every line that will be ordered; qtyChanged is the subset whose cart quantity
        // must be updated on the server first.
        List<YJLModelPartsShopCarts> kept = new ArrayList<>();
        List<YJLModelPartsShopCarts> qtyChanged = new ArrayList<>();
        for (YJLModelPartsShopCarts line : shopCart.getCarts()) {
            String code = line.getCode();
            if (TextUtils.isEmpty(code)) {
                kept.add(line);
            } else if ("price-change".equals(code) && line.getNewRtPrice() > 0) {
                line.setRtPrice(line.getNewRtPrice());
                kept.add(line);
            } else if ("stocks-lack".equals(code) && line.getNewRtQty() >= 1) {
                line.setQty((int) line.getNewRtQty());
                qtyChanged.add(line);
                kept.add(line);
            } else if ("not-enough".equals(code) && line.getSwMinBuyQty() > 0) {
                line.setQty(line.getSwMinBuyQty());
                qtyChanged.add(line);
                kept.add(line);
            }
            // 其它（无库存、已下架、价格为0等）不再提交
        }
        // RESULT_OK is returned even though nothing was ordered, so the caller removes the group
        // instead of offering it again.
        if (kept.isEmpty()) {
            showToast("该订单中的商品均无法购买");
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Not cancelable, because the dialog spans the whole chain of cart updates plus the order;
        // only a final callback dismisses it.
        showProgressDialog().setCancelable(false);
        // Starts the chain at index 0; with no quantity changes, updateQuantities goes straight to
        // submitOrder.
        updateQuantities(qtyChanged, 0, kept);
    }

    /**
     * 依次修改购物车数量，完成后提交订单
     */
    private void updateQuantities(List<YJLModelPartsShopCarts> lines, int index, List<YJLModelPartsShopCarts> kept) {
        if (index >= lines.size()) {
            submitOrder(kept);
            return;
        }
        YJLModelPartsShopCarts line = lines.get(index);
        // Builds the body {"qty":"3"} for qty 3; the quantity is sent as a JSON string.
        RequestBody body = RequestBody.create(JSON, "{\"qty\":\"" + line.getQty() + "\"}");
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .updateCart(String.valueOf(line.getId()), (String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        // A failed reply stops the chain without ordering. Updates that already
                        // succeeded stay on the server, and the lines keep their new qty locally,
                        // so a second submit sends them again.
                        if (NetworkHelper.isSuccess(context, response.body())) {
                            updateQuantities(lines, index + 1, kept);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * 单独提交该供应商的订单（同确认订单页的请求）
     */
    private void submitOrder(List<YJLModelPartsShopCarts> lines) {
        // Saved so applyResult knows which lines took part in this attempt.
        submittedLines = lines;
        YJLModelHttpCreateOrder order = new YJLModelHttpCreateOrder();
        int[] cartIds = new int[lines.size()];
        String[] prices = new String[lines.size()];
        // Builds parallel arrays: cartIds[i] and prices[i] describe the same line, in kept order.
        for (int i = 0; i < lines.size(); i++) {
            cartIds[i] = lines.get(i).getId();
            prices[i] = String.valueOf(lines.get(i).getRtPrice());
        }
        order.setCartIds(cartIds);
        order.setPrices(prices);
        order.setSellerCompanyId(shopCart.getSellerId());
        // Only the first payment type and the first invoice type are sent, so both arrays must
        // have at least one element.
        order.setPaymentType(shopCart.getPaymentType()[0]);
        order.setInvoiceType(shopCart.getInvoiceType()[0]);
        order.setDeliveryType(shopCart.getDelivery());
        order.setTransportType(shopCart.getTransport());
        order.setRemarks(shopCart.getRemarks());
        ArrayList<YJLModelHttpCreateOrder> orders = new ArrayList<>();
        orders.add(order);
        // The request has the same shape as the full confirm-page order but carries this one
        // seller.
        YJLModelHttpCreateOrderBase orderBase = new YJLModelHttpCreateOrderBase();
        orderBase.setAddressId(addressId);
        orderBase.setSellers(orders);

        RequestBody body = RequestBody.create(JSON, new Gson().toJson(orderBase));
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .submitOrders((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, Response<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> response) {
                        dismissProgressDialog();
                        // If the reply has no data or an empty list, the dialog is closed and the
                        // screen stays open without changes.
                        if (!NetworkHelper.hasData(context, response.body()) || response.body().getData().isEmpty()) {
                            return;
                        }
                        YJLModelPartsOrderSuccess result = response.body().getData().get(0);
                        // Success needs both code "ok" and status "1"; any other pair is treated
                        // as a new failure for this group.
                        if ("ok".equals(result.getCode()) && "1".equals(result.getStatus())) {
                            showToast("下单成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Re-marks the lines from the new result and redraws, so the user can
                            // accept the new values and submit again.
                            applyResult(result);
                            showExceptionLines();
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, Throwable t) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * 按新的结果标记异常商品（同确认订单页）
     */
    private void applyResult(YJLModelPartsOrderSuccess result) {
        shopCart.setMessage(result.getMessage());
        for (YJLModelPartsShopCarts line : shopCart.getCarts()) {
            // Clears codes only on the lines just submitted, so only those named in this result
            // show again. Lines dropped earlier keep their old codes, stay listed, and are judged
            // again on the next submit.
            if (submittedLines.contains(line)) {
                line.setCode(null);
            }
        }
        if (result.getDetails() == null) {
            return;
        }
        for (YJLModelPartsCreateOrderDetails details : result.getDetails()) {
            for (YJLModelPartsShopCarts line : shopCart.getCarts()) {
                // Details are matched to lines by cart id; a detail whose id matches no line
                // changes nothing.
                if (details.getId() != line.getId()) {
                    continue;
                }
                if ("stocks-lack".equals(result.getCode())) {
                    // Details carry numbers as strings; parseDouble throws on a null or
                    // non-numeric value.
                    line.setNewRtQty(Double.parseDouble(details.getRtQty()));
                } else if ("price-change".equals(result.getCode())) {
                    line.setNewRtPrice(Double.parseDouble(details.getRtPrice()));
                } else if ("not-enough".equals(result.getCode())) {
                    line.setSwMinBuyQty(Double.parseDouble(details.getSwMinBuyQty()));
                }
                // The code is set on every matched line even if it is none of the three handled
                // ones. Such a line is listed, and onSubmitClick leaves it out.
                line.setCode(result.getCode());
                line.setMessage(result.getMessage());
                line.setStatus(result.getStatus());
            }
        }
    }
}

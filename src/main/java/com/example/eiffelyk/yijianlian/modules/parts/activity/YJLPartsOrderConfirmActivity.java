/*
 * Shows a parts order for confirmation, grouped by seller, and submits every group as one JSON
 * order. The user picks a delivery address and chooses delivery and transport types for each
 * seller. onCreate binds the views and builds the list with an address header, then starts the
 * cart request and the address request at the same time. Each callback fills either the adapter or
 * the header. On submit, the adapter data and the chosen address become JSON. The response either
 * removes the groups that were placed or marks the failed ones with error codes for the user to
 * resolve. Child screens report back through onActivityResult, which updates the address or drops
 * a resolved group.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsOrderConfirmAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrderBase;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCreateOrderDetails;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCarts;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.vin.dialog.OrderChooseTypeDialog;
import app.widget.util.CartHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 备件 - 订单详情/提交订单
 */
public class YJLPartsOrderConfirmActivity extends YJLBaseActivity implements View.OnClickListener {

    /**
     * Requests are kept so onDestroy can cancel them. Each one is replaced whenever its loader
     * runs again.
     */
    private Call<WrapperRspEntity<List<YJLModelUserAddressList>>> addressListCall;
    private Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> shopCartCall;
    private Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> submitOrderCall;

    /**
     * Cart id string read from the launching intent and passed unchanged to the grouped cart
     * request.
     */
    private String cartIds;

    private YJLTitleBar titleBar;
    private RecyclerView recyclerView;//列表
    private TextView totalCountView;//全部件数
    private TextView totalPriceView;//费用合计
    private Button submitButton;

    /**
     * Its data list holds one entry per seller group. buildOrderJson, submitOrder and the child
     * click handlers all index into it by position.
     */
    private YJLPartsOrderConfirmAdapter adapter;
    /**
     * Address used for the order. It stays null until loadAddress succeeds or a picked address
     * comes back, and buildOrderJson refuses to build while it is null or has id 0.
     */
    private YJLModelUserAddressList address;

    //头布局地址组件
    private ConstraintLayout addressLayout;//收货地址布局
    /**
     * These header views are assigned only in createHeaderView, so updateAddressState must not run
     * before setupRecyclerView has added the header.
     */
    private TextView receiverNameView;//收货人名字
    private TextView phoneView;//收货人电话
    private TextView addressDetailView;//收货地址详情
    private LinearLayout addressStatusLayout;
    private ProgressBar progressBar;//loading
    private TextView addressStatusView;

    //状态
    public int addressState = 0;//收货地址状态
    /**
     * Row index of the seller group sent to the exception screen. onActivityResult removes that
     * row when the screen returns RESULT_OK. The value is set on each tap, so the removal targets
     * the row tapped last.
     */
    private int pendingItemPosition = 1;//去解决的子项位置

    /**
     * Created lazily and reused for both the delivery and the transport choices.
     */
    private OrderChooseTypeDialog selectorDialog;//弹出选择

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any request starts, because loadShopCart sends it.
        cartIds = getIntent().getStringExtra("intent_cart_ids");

        setContentView(R.layout.activity_yjl_part_order_confirm);
        // Order matters: bindViews, then setupRecyclerView, which creates the adapter and the
        // header views that the cart callback and loadAddress both use.
        bindViews();

        setupRecyclerView();

        // Both requests run at once. Their callbacks touch separate parts of the screen (list and
        // totals versus the header), so they may finish in either order.
        loadShopCart();
        loadAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight when the screen closes. The null checks cover
        // requests never started, such as submitOrderCall before the first submit.
        if (addressListCall != null) { addressListCall.cancel(); }
        if (shopCartCall != null) { shopCartCall.cancel(); }
        if (submitOrderCall != null) { submitOrderCall.cancel(); }
    }

    @Override
    protected int getStatusBarColor() {
        // Status bar colour resource handed to the base activity.
        return R.color.colorPrimary2;
    }

    //初始化组件
    private void bindViews() {
        titleBar = findViewById(R.id.titleBar);
        // The back arrow only closes the screen through onBackClick.
        titleBar.setLeftImageOnClickListener(v -> onBackClick(v));

        recyclerView = findViewById(R.id.recyclerView);
        totalCountView = findViewById(R.id.tv_number_total);
        totalPriceView = findViewById(R.id.tv_price_total);
        submitButton = findViewById(R.id.bt_submit_order);

        // Only the submit button is wired here. The header's clickable views are wired in
        // createHeaderView, and both paths land in onClick.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three ids that register this activity as their click listener.
        switch (v.getId()) {
            case R.id.cl_address://收货地址
                Intent selectAddressIntent = new Intent(context, YJLUserAddressListActivity.class);
                selectAddressIntent.putExtra("INTENT_Select_address", true);
                // Opens the address list in selection mode. The picked address returns in
                // onActivityResult under request code 10234 with RESULT_FIRST_USER.
                startActivityForResult(selectAddressIntent, 10234);
                break;
            case R.id.bt_submit_order://提交订单
                // When there is no address or no group, buildOrderJson shows a toast and returns
                // null, so the empty check skips the request.
                String orders = buildOrderJson();
                if (!TextUtils.isEmpty(orders)) {
                    submitOrder(orders);
                }
                break;
            case R.id.ll_address_status://地址状态
                // Only state 2 (no address) and state 3 (load failed) react here. A tap while
                // loading does nothing, and a shown address is handled by the cl_address case.
                if (this.addressState == 2) {
                    Intent addAddressIntent = new Intent(context, YJLUserAddressEditActivity.class);
                    addAddressIntent.putExtra("INTENT_Select_address", true);
                    // The result arrives under code 10235, where onActivityResult reloads
                    // addresses from the server instead of reading an extra.
                    startActivityForResult(addAddressIntent, 10235);
                } else if (this.addressState == 3) {
                    loadAddress();
                }
                break;
        }
    }

    /**
     * 标题栏返回
     */
    private void onBackClick(View v) {
        finish();
    }

    //设置地址
    private void updateAddressState(int addressState) {
        // The state is stored first so onClick can read it. The states are 0 loading, 1 address
        // shown, 2 no address, 3 load failed.
        this.addressState = addressState;
        switch (addressState) {
            case 0:
                addressStatusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                addressStatusView.setVisibility(View.VISIBLE);
                addressStatusView.setText("正在获取收货地址...");
                break;
            case 1:
                // Hides the status row so the address views show.
                addressStatusLayout.setVisibility(View.GONE);

                // Reads the address field, so a caller must set address before passing state 1.
                receiverNameView.setText(address.getReceiver());
                phoneView.setText(address.getPhone());
                String city = address.getCityName();//市
                String province = address.getProvinceName();//省
                String area = address.getAreaName();//地区
                String addressDetail;
                // When the city and province names are equal, only one is written. For example,
                // both "A" with area "B" gives "AB" followed by the street text. Otherwise the
                // province comes before the city.
                if (city.equals(province)) { //省份与地区
                    addressDetail = province + area + address.getAddress();
                } else {
                    addressDetail = province + city + area + address.getAddress();
                }
                String finalAddressDetail;
                // A default address gets a marker word, padded with spaces, in front of the text.
                if (address.isIsDefault()) { //是否是默认地址
                    finalAddressDetail = " " + "默认" + " " + addressDetail;
                } else {
                    finalAddressDetail = addressDetail;
                }
                addressDetailView.setText(finalAddressDetail);
                break;
            case 2:
                // State 2 hides the spinner and invites the user to add an address; tapping the
                // row opens the edit screen.
                addressStatusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                addressStatusView.setVisibility(View.VISIBLE);
                addressStatusView.setText("点击添加收货地址");
                break;
            case 3:
                // State 3 is reached only from a network failure, and tapping the row retries
                // loadAddress.
                addressStatusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                addressStatusView.setVisibility(View.VISIBLE);
                addressStatusView.setText("加载失败，点击重新获取收货地址");
                break;
        }
    }

    /**
     * 获取购物车分组数据
     */
    private void loadShopCart() {
        // The user may dismiss this dialog while the cart loads; the request keeps running.
        showProgressDialog().setCancelable(true);
        // Sends the token from preferences (an empty string when none is stored), the cart ids,
        // and the fixed arguments "seller" and true.
        shopCartCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .listCartsGrouped((String) UserPrefs.getValue(context, "SP_Token", ""),
                        cartIds,
                        "seller",
                        true);
        shopCartCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsShopCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> call, Response<WrapperRspEntity<List<YJLModelPartsShopCart>>> response) {
                // The dialog is dismissed before the body is checked, so it closes whatever the
                // outcome.
                YJLPartsOrderConfirmActivity.this.dismissProgressDialog();
                if (NetworkHelper.hasData(context, response.body())) {
                    List<YJLModelPartsShopCart> shopCartList = response.body().getData();
                    // Null or empty data leaves the adapter and the totals untouched, so the list
                    // stays as it was.
                    if (shopCartList != null && shopCartList.size() > 0) {
                        adapter.setShopCarts(shopCartList);
                        adapter.notifyDataSetChanged();
                        // Totals are recomputed after the data swap because they are read from the
                        // adapter.
                        updateTotals();//总数量和总价
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> call, Throwable t) {
                dismissProgressDialog();
                // Error reporting is left to NetworkHelper; the list keeps its previous data.
                NetworkHelper.handleError(context, t);
            }
        });
    }

    //初始化列表
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new YJLPartsOrderConfirmAdapter();
        recyclerView.setAdapter(adapter);

        // The header holds the address block. It is created here so its views exist before
        // loadAddress runs.
        adapter.addHeaderView(createHeaderView());

        // itemPosition is passed through, but only position is used below to index the adapter
        // data.
        adapter.setOnChildClickListener((adapter1, view, position, itemPosition) -> {
            onItemChildClick(adapter1, view, position, itemPosition);
        });
    }

    /**
     * 子项点击事件
     */
    private void onItemChildClick(YJLPartsOrderConfirmAdapter adapter, View view, int position, int itemPosition) {
        // Each case reads the tapped seller group from the adapter's data list by position.
        switch (view.getId()) {
            case R.id.tv_delivery_type:
                AndroidUtils.hideActivityKeyboard(this);
                // The picker shows the group's delivery options. The true flag makes
                // onPickerItemSelected write the choice to the delivery field.
                showPicker(view, Arrays.asList(((YJLModelPartsShopCart) adapter.getShopCarts().get(position)).getDeliveryType()), position, true);
                break;
            case R.id.tv_transport_type:
                AndroidUtils.hideActivityKeyboard(this);
                // The false flag sends the choice to the transport field instead.
                showPicker(view, Arrays.asList(((YJLModelPartsShopCart) adapter.getShopCarts().get(position)).getTransportType()), position, false);
                break;
            case R.id.ib_chat://聊天
                // Chat starts with the group's seller id.
                startChatWithStaff(((YJLModelPartsShopCart) adapter.getShopCarts().get(position)).getSellerId());
                break;
            case R.id.ib_phone://拨打电话
                AndroidUtils.dialPhone(context, ((YJLModelPartsShopCart) adapter.getShopCarts().get(position)).getSellerPhone());
                break;
            case R.id.iv_go_solve://去解决
                Intent intent = new Intent(YJLPartsOrderConfirmActivity.this,
                        YJLPartsOrderExceptionActivity.class);
                // Sends the whole group, cast to Serializable, and the current address id to the
                // exception screen. This reads address, so an address must already be loaded or
                // picked.
                intent.putExtra("intent_exception_data", (Serializable) adapter.getShopCarts().get(position));
                intent.putExtra("intent_address_id", this.address.getId());
                startActivityForResult(intent, 6000);
                // The position is recorded so onActivityResult can remove this group when request
                // code 6000 returns RESULT_OK.
                pendingItemPosition = position;
                break;
        }
    }

    //创建头视图并设置子组件
    private View createHeaderView() {
        // Inflated against the RecyclerView's parent for layout params but not attached, since the
        // adapter adds it as a header.
        View headerView = getLayoutInflater().inflate(R.layout.header_yjl_order_confirm,
                (ViewGroup) recyclerView.getParent(), false);
        addressStatusLayout = headerView.findViewById(R.id.ll_address_status);
        // The status row and the address block both use this activity as click listener, handled
        // in onClick.
        addressStatusLayout.setOnClickListener(this);
        progressBar = headerView.findViewById(R.id.progressBar);
        addressStatusView = headerView.findViewById(R.id.tv_address_status);

        addressLayout = headerView.findViewById(R.id.cl_address);
        addressLayout.setOnClickListener(this);
        receiverNameView = headerView.findViewById(R.id.tv_address_name);
        phoneView = headerView.findViewById(R.id.tv_phone);
        addressDetailView = headerView.findViewById(R.id.tv_address);
        return headerView;
    }

    //获取默认地址
    private void loadAddress() {
        // Shows the loading row before the request, so the header does not keep showing the old
        // address during a reload.
        updateAddressState(0);
        addressListCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getAddresses((String) UserPrefs.getValue(context, "SP_Token", ""));
        addressListCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelUserAddressList>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Response<WrapperRspEntity<List<YJLModelUserAddressList>>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    List<YJLModelUserAddressList> list = response.body().getData();
                    // Only the first address in the returned list is used.
                    if (list != null && list.size() > 0) {
                        address = list.get(0);
                        updateAddressState(1);
                    } else {
                        updateAddressState(2);
                    }
                } else {
                    // A response without data counts as no address (state 2), not as a failure.
                    updateAddressState(2);
                }
            }
            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Throwable t) {
                NetworkHelper.handleError(context, t);
                // Only a transport failure leads to state 3, the retry prompt.
                updateAddressState(3);
            }
        });
    }

    /**
     * 已选的地址和购物车id传给服务器
     */
    private String buildOrderJson() {
        // Checks the address first, then the items. Each failure shows a toast and returns null.
        if (address == null || address.getId() == 0) {
            showToast("请选择收货地址");
            return null;
        }
        if (adapter.getShopCarts().size() == 0) {
            showToast("请选择提交的宝贝哦！");
            return null;
        }

        // The top-level payload is the address id plus one order entry per seller group.
        YJLModelHttpCreateOrderBase httpCreateOrderBase = new YJLModelHttpCreateOrderBase();
        httpCreateOrderBase.setAddressId(address.getId());

        ArrayList<YJLModelHttpCreateOrder> createOrderList = new ArrayList<>();
        for (YJLModelPartsShopCart cart : adapter.getShopCarts()) {
            YJLModelHttpCreateOrder order = new YJLModelHttpCreateOrder();

            List<YJLModelPartsShopCarts> carts = cart.getCarts();
            // These local arrays shadow the cartIds field. Ids and prices are parallel, so index i
            // in both refers to the same cart line. For example, lines with ids 11 and 12 give
            // cartIds {11, 12}, and prices holds each line's price text in the same order.
            int cartIds[] = new int[carts.size()];
            String prices[] = new String[carts.size()];
            for (int i = 0; i < carts.size(); i++) {
                cartIds[i] = carts.get(i).getId();
                prices[i] = String.valueOf(carts.get(i).getRtPrice());
            }
            order.setCartIds(cartIds);
            order.setPrices(prices);

            order.setSellerCompanyId(cart.getSellerId());

            // Only the first payment type and first invoice type of each group are sent. Delivery
            // and transport are whatever the picker last set, or the values the group held when
            // loaded.
            order.setPaymentType(cart.getPaymentType()[0]);
            order.setInvoiceType(cart.getInvoiceType()[0]);
            order.setDeliveryType(cart.getDelivery());
            order.setTransportType(cart.getTransport());
            order.setRemarks(cart.getRemarks());
            createOrderList.add(order);
        }
        httpCreateOrderBase.setSellers(createOrderList);
        Gson gson = new Gson();
        // Gson serializes the payload with its default field naming.
        return gson.toJson(httpCreateOrderBase);
    }

    /**
     * 提交订单
     */
    private void submitOrder(String orderItemJson) {
        // Not cancelable, so the user cannot dismiss the dialog while an order is being placed.
        showProgressDialog().setCancelable(false);
        // The JSON is sent as a UTF-8 request body together with the token.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderItemJson);
        submitOrderCall = RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .submitOrders((String) UserPrefs.getValue(context, "SP_Token", ""), requestBody);
        submitOrderCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, Response<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> response) {
                dismissProgressDialog();
                if (NetworkHelper.hasData(context, response.body())) {
                    List<YJLModelPartsOrderSuccess> orderSuccessList = response.body().getData();
                    int failCount = 0;
                    // Both loops run backwards so that adapter.removeCart(j) only shifts rows already
                    // visited, keeping lower indices valid.
                    for (int i = orderSuccessList.size() - 1; i >= 0; i--) {
                        YJLModelPartsOrderSuccess orderSuccess = orderSuccessList.get(i);
                        List<YJLModelPartsCreateOrderDetails> orderDetails = orderSuccess.getDetails();
                        for (int j = adapter.getShopCarts().size() -1; j >= 0; j--) {
                            YJLModelPartsShopCart cart = adapter.getShopCarts().get(j);
                            List<YJLModelPartsShopCarts> carts = cart.getCarts();
                            // Results are matched to groups by seller id. A result with no
                            // matching group changes nothing.
                            if (orderSuccess.getSellerId() != cart.getSellerId()) {
                                continue;
                            }
                            // A group counts as placed only when the code is "ok" and the status
                            // is "1". It is then removed from the list.
                            if ("ok".equals(orderSuccess.getCode())
                                    && "1".equals(orderSuccess.getStatus())) {
                                adapter.removeCart(j);
                                setResult(RESULT_OK);
                            } else {
                                // Otherwise the group keeps its row and takes the result's code,
                                // message, status, partner key and order code, so the list can
                                // show the problem.
                                failCount++;
                                cart.setCode(orderSuccess.getCode());
                                cart.setMessage(orderSuccess.getMessage());
                                cart.setStatus(orderSuccess.getStatus());
                                cart.setPartnerKey(orderSuccess.getPartnerKey());
                                cart.setOrderCode(orderSuccess.getOrderCode());

                                if (orderDetails != null && orderDetails.size() != 0) {
                                    // Each detail whose id equals a cart line id gives that line
                                    // the new value for this error kind, plus the code, message
                                    // and status. Lines without a matching detail stay unchanged.
                                    switch (orderSuccess.getCode()) {
                                        case "stocks-lack"://库存不足
                                            for (YJLModelPartsCreateOrderDetails details : orderDetails) {
                                                for (YJLModelPartsShopCarts shopcart : carts) {
                                                    if (details.getId() == shopcart.getId()) {
                                                        // The detail quantity arrives as text and is parsed
                                                        // to a double for the line's new quantity.
                                                        shopcart.setNewRtQty(Double.parseDouble(details.getRtQty()));
                                                        shopcart.setCode(orderSuccess.getCode());
                                                        shopcart.setMessage(orderSuccess.getMessage());
                                                        shopcart.setStatus(orderSuccess.getStatus());
                                                    }
                                                }
                                            }
                                            break;
                                        case "price-change"://价格变化
                                            for (YJLModelPartsCreateOrderDetails details : orderDetails) {
                                                for (YJLModelPartsShopCarts shopcart : carts) {
                                                    if (details.getId() == shopcart.getId()) {
                                                        // Same matching as above, but the parsed value
                                                        // becomes the line's new price.
                                                        shopcart.setNewRtPrice(Double.parseDouble(details.getRtPrice()));
                                                        shopcart.setCode(orderSuccess.getCode());
                                                        shopcart.setMessage(orderSuccess.getMessage());
                                                        shopcart.setStatus(orderSuccess.getStatus());
                                                    }
                                                }
                                            }
                                            break;
                                        case "not-enough"://最小起订量
                                            for (YJLModelPartsCreateOrderDetails details : orderDetails) {
                                                for (YJLModelPartsShopCarts shopcart : carts) {
                                                    if (details.getId() == shopcart.getId()) {
                                                        // Here the parsed value becomes the line's minimum
                                                        // buy quantity.
                                                        shopcart.setSwMinBuyQty(Double.parseDouble(details.getSwMinBuyQty()));
                                                        shopcart.setCode(orderSuccess.getCode());
                                                        shopcart.setMessage(orderSuccess.getMessage());
                                                        shopcart.setStatus(orderSuccess.getStatus());
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            // Any other code only copies the code, message and
                                            // status onto the matching lines.
                                            for (YJLModelPartsCreateOrderDetails details : orderDetails) {
                                                for (YJLModelPartsShopCarts shopcart : carts) {
                                                    if (details.getId() == shopcart.getId()) {
                                                        shopcart.setCode(orderSuccess.getCode());
                                                        shopcart.setMessage(orderSuccess.getMessage());
                                                        shopcart.setStatus(orderSuccess.getStatus());
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                                // Reports OK to the launching screen even when groups failed, so
                                // it can tell the cart has changed.
                                setResult(RESULT_OK);
                            }
                        }
                    }
                    // Example: three groups come back, two "ok" and one "stocks-lack". Two rows
                    // are removed, failCount is 1, and the toast reports one pending order. If all
                    // three were "ok", the success screen would open with the full result list.
                    if (failCount > 0) {
                        adapter.setShowException(true);
                        showToast(String.format(Locale.getDefault(), "有%d条订单，待处理", failCount));
                    } else {
                        Intent intent = new Intent(context, YJLPartsOrderSuccessActivity.class);
                        // The cast needs the returned list to be an ArrayList whose items are
                        // Parcelable.
                        intent.putParcelableArrayListExtra("INTENT_OrderSuList",
                                (ArrayList<? extends Parcelable>) orderSuccessList);
                        startActivity(intent);
                    }
                    // Refreshes the rows for both the removed and the annotated groups, and the totals.
                    adapter.notifyDataSetChanged();
                    updateTotals();
                }
            }
            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, Throwable t) {
                dismissProgressDialog();
                // The list is left as it was, so the user can submit again.
                NetworkHelper.handleError(context, t);
            }
        });
    }

    private void showPicker(View itemView, List<String> data, int position, boolean isDelivery) {
        // One dialog instance is reused for every pick.
        if (selectorDialog == null) {
            selectorDialog = new OrderChooseTypeDialog(this);
        }
        // The listener is replaced on every open, so the captured options, row and view always
        // belong to the latest tap.
        selectorDialog.setOnItemClickListener((adapter, view, pos)
                -> onPickerItemSelected(data, itemView, position, isDelivery, adapter, view, pos));
        selectorDialog.setItems(data);
        selectorDialog.show();
    }

    private void onPickerItemSelected(List data, View itemView, int position, boolean isDelivery,
                                      BaseRecyclerViewAdapter adapter, View view, int pos) {
        // The chosen text goes straight into the tapped TextView and into the model. Nothing
        // reaches the server until submit.
        String item = (String) data.get(pos);
        TextView logistics = (TextView) itemView;
        logistics.setText(item);

        // this.adapter is the order list, not the dialog's adapter parameter.
        YJLModelPartsShopCart cart = (YJLModelPartsShopCart) this.adapter.getShopCarts().get(position);
        if (isDelivery) {
            cart.setDelivery(item);//提货方式
        } else {
            cart.setTransport(item);//物流方式
        }
    }

    /**
     * 设置总数量和总价
     */
    public void updateTotals() {
        // getTotals gives the price at index 0 and the count at index 1. The count is truncated to
        // int, so 3.0 shows as "共3件商品".
        double[] price = adapter.sumAllTotals();
        // The price is passed to CartHelper as its string value for formatting.
        totalPriceView.setText(CartHelper.formatPrice(String.valueOf(price[0])));
        totalCountView.setText(String.format(Locale.getDefault(), "共%d件商品", (int) price[1]));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The address screens reply with RESULT_FIRST_USER and the exception screen with
        // RESULT_OK. Any other result code is ignored.
        if (resultCode == RESULT_FIRST_USER) {
            switch (requestCode) {
                case 10234://选择地址
                    // If the extra is missing, address becomes null and the header falls back to
                    // state 2.
                    address = data.getParcelableExtra("intent_YJLModelUserAddressList");
                    if (address == null) {
                        updateAddressState(2);
                    } else {
                        updateAddressState(1);
                    }
                    break;
                case 10235://刷新地址
                    // After an address is added, the list is fetched again and its first entry is
                    // shown.
                    loadAddress();
                    break;
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 6000){
                if (pendingItemPosition >= 0) {
                    // Removes the group that the exception screen handled.
                    adapter.removeCart(pendingItemPosition);
                    adapter.notifyDataSetChanged();
                    updateTotals();
                }
                // When the last group has been resolved, the screen closes and reports RESULT_OK
                // to its caller.
                if (adapter.getShopCarts().size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }
}

/*
 * Confirms and submits an order for the cart items that are checked, one sub-order per seller,
 * then drives the follow-up steps for each seller: retry, pay or cancel. On start it seeds
 * cartList from CartCache, loads the supplier dictionaries, the first address and a fresh server
 * cart; the submit button groups cartList by seller and posts it through createOrder. Per-seller
 * results either remove that seller's items or are stored in the adapter, whose action callbacks
 * rebuild a single seller's order, start the SMS-captcha payment (PartnerPhoneCallback,
 * PaymentCaptchaListener, countdownTimer) or cancel it. A re-validation path (loadCart(true) into
 * checkCartChanges) compares cartList with the server cart and shows out-of-stock, stock-lack and
 * price-change dialogs, coordinated by three pending flags.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsCartAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsCartAdapter2;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrderBase;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpUpdateBulkCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCreateOrderDetails;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelResultData;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModePartnerPhone;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDict;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDictType;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.ExtViewDialog;
import com.example.eiffelyk.yijianlian.view.PaySmsDialog;
import com.example.eiffelyk.yijianlian.view.SubmitResultDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 配件订单确认
 */
public class YJLPartsOrderCheckActivity extends YJLBaseActivity {
    private YJLTitleBar titleBar;                    //标题栏
    private TextView totalPriceText;                 //商品总价
    private Button submitButton;                     //提交按钮
    private ListView listView;                       //列表

    private RelativeLayout addressLayout;            //地址布局
    private TextView addressNameText;                //名称
    private TextView addressPhoneText;               //手机号
    private TextView addressDetailText;              //详细地址
    private ImageView addressImage;                  //是否改地址
    private Button addressAddButton;                 //添加地址按钮
    private PartsCartAdapter2 cartAdapter;                //购物车适配器
    private YJLModelUserAddressList selectedAddress;      //选择的地址
    /**
     * Changed in place by clear, addAll and remove and never reassigned; the same object is handed
     * to the adapter and to the goods-detail click handler, so every removal here changes what the
     * list shows.
     */
    private ArrayList<YJLModelPartsCart> cartList = new ArrayList<>();  //购物车列表数据
    /**
     * The three pending flags start true and are set again by checkCartChanges whenever its dialog
     * is shown. Each dialog's submit action clears its own flag, and a follow-up loadCart(true)
     * runs only when the other two flags are already false. Whichever dialog is resolved last
     * therefore triggers the next check.
     */
    private boolean outOfStockPending = true;
    private boolean qtyAdjustPending = true;
    private boolean priceChangePending = true;
    /**
     * Copied from the adapter's order result for the seller being paid, then sent to the partner
     * phone lookup.
     */
    private String partnerKey = "";
    /**
     * Package-private so PaymentCaptchaListener can read it for both the captcha request and the
     * captcha check. requestPayment overwrites it.
     */
    String orderCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initListeners, because the listeners use titleBar and
        // submitButton. Both loads run asynchronously; loadCart(false) later replaces the cartList
        // that initViews seeded from the cache.
        setContentView(R.layout.activity_yjl_part_order_check);
        initViews();
        initListeners();
        loadAddress(false);
        loadCart(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two-minute captcha countdown so ticks no longer reach a label in a dialog that
        // has been closed.
        if (countdownTimer != null) countdownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when coming back from the goods detail screen. Besides updating the total,
        // refreshTotalPrice drops items that are no longer checked.
        refreshTotalPrice();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        String broadcastId = ActionConstants.actionName;
        if (broadcastId.equals(intent.getAction())) {
            String broadcastType = intent.getStringExtra("BroadCase_INTENT_type");
            String broadcastTypeCartUpdate = "BroadCase_INTENT_type_carts_update";
            if (broadcastTypeCartUpdate.equals(broadcastType)) {
                int skuId = intent.getIntExtra("BroadCase_INTENT_ext",0);
                int sellerId = intent.getIntExtra("BroadCase_INTENT_ext2",0);
                for (YJLModelPartsCart cart : cartList) {
                    if (cart.getSkuId() == skuId && cart.getSellerId() == sellerId) {
                        cart.setQty(CartCache.getQtyBySkuAndSeller(skuId, sellerId));
                    }
                }
            }
        }
    }

    /**
     * Builds the list with the address header, seeds cartList from the checked items in CartCache,
     * creates the adapter and wires the per-seller action callbacks that the adapter raises after
     * a first submit.
     */
    private void initViews() {
        titleBar = findViewById(R.id.act_yjl_part_order_check_title);
        LinearLayout bottomLayout = findViewById(R.id.act_yjl_part_order_check_bottom);
        totalPriceText = findViewById(R.id.act_yjl_part_order_check_text_all_price);
        // The value is cast to double because the format string expects a floating-point argument;
        // the float total in refreshTotalPrice passes in the same way.
        totalPriceText.setText(getResources().getString(R.string.item_activity_yjl_part_cart_text_price, (double) 0));
        submitButton = findViewById(R.id.act_yjl_part_order_check_btn);

        listView = findViewById(R.id.act_yjl_part_order_check_list);
        // header
        View headerView = View.inflate(context,R.layout.item_act_yjl_part_order_check_list_header,null);
        addressLayout = headerView.findViewById(R.id.item_act_yjl_part_order_check_list_header_root);
        addressNameText = headerView.findViewById(R.id.item_act_yjl_part_order_check_list_header_text_name);
        addressPhoneText = headerView.findViewById(R.id.item_act_yjl_part_order_check_list_header_text_phone);
        addressDetailText = headerView.findViewById(R.id.item_act_yjl_part_order_check_list_header_text_detial);
        addressImage = headerView.findViewById(R.id.item_act_yjl_part_order_check_list_header_imageView);
        addressAddButton = headerView.findViewById(R.id.item_act_yjl_part_order_check_list_header_btn);
        // from address list
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YJLUserAddressListActivity.class);
                intent.putExtra("INTENT_Select_address",true);
                startActivityForResult(intent,10234);
            }
        });
        // add address
        addressAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YJLUserAddressEditActivity.class);
                intent.putExtra("INTENT_Select_address",true);
                startActivityForResult(intent, 10235);
            }
        });

        // The header is added before setAdapter, because older platform versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);



        cartList.addAll(CartCache.getCheckedCarts());
        // load supplier dicts
        loadSupplierDicts(CartCache.getCheckedSellerIdsText());

        // supplierDicts is created when the field initialiser runs, so the adapter gets a non-null
        // map that is filled in later.
        cartAdapter = new PartsCartAdapter2(context, cartList, supplierDicts);
        listView.setAdapter(cartAdapter);

        refreshTotalPrice();

        cartAdapter.setItemClickListener(new PartsCartAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context,YJLPartsGoodsDetailsActivity.class);
                intent.putExtra("intent_skuid",cartList.get(position).getSkuId());
                intent.putExtra("intent_sellerid",cartList.get(position).getSellerId());
                intent.putExtra("intent_qty",cartList.get(position).getQty());
                startActivity(intent);
            }
        });

        // Result codes from a first submit choose the follow-up. For "sku-no-auth",
        // "stopped-finance" and "financial-lack", the seller's order is rebuilt with the payment
        // type from its supplier dictionary. For "price-change" it is rebuilt with each cart's own
        // payment type and the new prices. For "ok" the SMS payment starts. Both resubmits pass
        // needJumpToPage false, so createOrder stays on this screen.
        cartAdapter.setOrderActionListener(new PartsCartAdapter2.OrderActionListener() {
            @Override
            public void onSubmit(String code, int sellerId) {
                switch (code){
                    case "sku-no-auth":
                    case "stopped-finance":
                    case "financial-lack":
                        YJLModelHttpCreateOrderBase createList1 = buildOrderForSeller(sellerId, false);
                        if (createList1 != null) createOrder(createList1,false);
                        break;
                    case "price-change":
                        YJLModelHttpCreateOrderBase createList = buildOrderForSeller(sellerId, true);
                        if (createList != null) createOrder(createList,false);
                        break;
                    case "ok":
                        requestPayment(sellerId);
                        break;
                    default: break;
                }
            }

            @Override
            public void onCancel(String code, int sellerId) {
                showCancelConfirmDialog(sellerId);
            }
        });

    }

    private void initListeners() {
        // title bar
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.hideActivityKeyboard(YJLPartsOrderCheckActivity.this);                         //收起键盘
                YJLPartsOrderCheckActivity.this.setResult(1);
                finish();                                                                                   //后退
            }
        });
        // 确认下单
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

    }

    // 提交订单
    private void submitOrder(){
        if (null == selectedAddress) {
            ToastUtils.showTextAsync(context, "请填写地址");
            return;
        }

        if (null == cartList || cartList.size() == 0) {
            ToastUtils.showTextAsync(context, "请返回购物车选择商品");
            return;
        }

        YJLModelHttpCreateOrderBase createList = new YJLModelHttpCreateOrderBase();
        createList.setAddressId(selectedAddress.getId());

        ArrayList<YJLModelHttpCreateOrder> sellerArray = new ArrayList<>();

        LinkedHashMap<Integer, ArrayList<YJLModelPartsCart>> orderMapList = CartCache.groupBySeller(cartList);
        Set<Integer> keySet = orderMapList.keySet();

        for (Integer sellerId : keySet) {
            YJLModelHttpCreateOrder createSeller = new YJLModelHttpCreateOrder();
            createSeller.setSellerCompanyId(sellerId);
            createSeller.setAddressId(selectedAddress.getId());
            int[] cartIds = new int[orderMapList.get(sellerId).size()];
            String[] prices = new String[orderMapList.get(sellerId).size()];

            for (int k=0;k<orderMapList.get(sellerId).size();k++){
                cartIds[k] = orderMapList.get(sellerId).get(k).getId();
                prices[k] = String.valueOf(orderMapList.get(sellerId).get(k).getRtPrice());
                // The payment, invoice, delivery, transport and remark fields belong to the whole
                // sub-order and are taken from the seller's last cart; a null type object becomes
                // a null name.
                if ((k+1) == orderMapList.get(sellerId).size()) {
                    createSeller.setPaymentType(orderMapList.get(sellerId).get(k).getPaymentType() == null ? null : orderMapList.get(sellerId).get(k).getPaymentType().getName());
                    createSeller.setInvoiceType(orderMapList.get(sellerId).get(k).getInvoiceType() == null ? null : orderMapList.get(sellerId).get(k).getInvoiceType().getName());
                    createSeller.setDeliveryType(orderMapList.get(sellerId).get(k).getDeliveryType() == null ? null : orderMapList.get(sellerId).get(k).getDeliveryType().getName());
                    createSeller.setTransportType(orderMapList.get(sellerId).get(k).getTransportType() == null ? null : orderMapList.get(sellerId).get(k).getTransportType().getName());
                    createSeller.setRemarks(orderMapList.get(sellerId).get(k).getOtherInfo());
                }
            }
            createSeller.setCartIds(cartIds);
            createSeller.setPrices(prices);
            sellerArray.add(createSeller);
        }
        createList.setSellers(sellerArray);

        // needJumpToPage true means a full success opens the success screen, while partial
        // failures leave only the failed sellers in the adapter.
        createOrder(createList, true);
    }

    /**
     * Drops the seller's items and its stored order result locally; no server call is made. Both
     * loops run backwards so removing an entry does not skip the next one. When nothing is left,
     * onBackPressed sets result 1 and closes the screen.
     */
    private void removeSellerOrders(int sellerId) {
        for (int i=cartList.size()-1; i >= 0; i--) {
            if (cartList.get(i).getSellerId() == sellerId) {
                cartList.remove(i);
            }
        }
        ArrayList<YJLModelPartsOrderSuccess> successes = cartAdapter.getOrderSuccesses();
        if (null != successes && successes.size() > 0) {

            for (int i=cartAdapter.getOrderSuccesses().size() - 1; i>=0; i--) {
                if (cartAdapter.getOrderSuccesses().get(i).getSellerId() == sellerId) {
                    cartAdapter.getOrderSuccesses().remove(i);
                }
            }
            cartAdapter.setOrderSuccesses(cartAdapter.getOrderSuccesses());
        }
        cartAdapter.notifyDataSetChanged();
        if (cartList.size() == 0) {
            onBackPressed();
        }
    }

    /**
     * Builds a request for one seller only, or returns null when the address or items are missing
     * or no item belongs to the seller; callers then skip createOrder. A price from newPrice, set
     * by a price-change result, wins over rtPrice.
     */
    private YJLModelHttpCreateOrderBase buildOrderForSeller(int targetSellerId, boolean usePriceChanged) {
        if (null == selectedAddress) {
            showToast("请填写地址");
            return null;
        }

        if (null == cartList || cartList.size() == 0) {
            showToast("请返回购物车选择商品");
            return null;
        }

        YJLModelHttpCreateOrderBase createList = new YJLModelHttpCreateOrderBase();
        createList.setAddressId(selectedAddress.getId());

        ArrayList<YJLModelHttpCreateOrder> sellerArray = new ArrayList<>();

        LinkedHashMap<Integer, ArrayList<YJLModelPartsCart>> orderMapList = CartCache.groupBySeller(cartList);
        Set<Integer> keySet = orderMapList.keySet();

        for (Integer sellerId : keySet) {
            // sellerId is an Integer key and targetSellerId an int, so the Integer is unboxed and
            // the values are compared as numbers, not as object references.
            if (sellerId != targetSellerId) {
                continue;
            }
            YJLModelHttpCreateOrder createSeller = new YJLModelHttpCreateOrder();
            createSeller.setSellerCompanyId(sellerId);
            createSeller.setAddressId(selectedAddress.getId());
            int[] cartIds = new int[orderMapList.get(sellerId).size()];
            String[] prices = new String[orderMapList.get(sellerId).size()];

            for (int k=0;k<orderMapList.get(sellerId).size();k++){
                cartIds[k] = orderMapList.get(sellerId).get(k).getId();
                prices[k] = (TextUtils.isEmpty(orderMapList.get(sellerId).get(k).getNewPrice())) ? String.valueOf(orderMapList.get(sellerId).get(k).getRtPrice()) : orderMapList.get(sellerId).get(k).getNewPrice();


                if ((k+1) == orderMapList.get(sellerId).size()) {
                    // usePriceChanged keeps each cart's own payment type. Otherwise, when the
                    // seller has a supplier dictionary entry with a second payment option, the
                    // payment type comes from that entry instead.
                    if (usePriceChanged) {
                        createSeller.setPaymentType(orderMapList.get(sellerId).get(k).getPaymentType() == null ? null : orderMapList.get(sellerId).get(k).getPaymentType().getName());
                    } else {
                        YJLModelSuppliersDict dict = (null == supplierDicts) ? null : supplierDicts.get(sellerId);
                        if (null != dict && (null == dict.getPaymentType() || dict.getPaymentType().size() > 1)) {
                            createSeller.setPaymentType(dict.getPaymentType() == null ? null : dict.getPaymentType().get(1).getName());
                        } else {
                            createSeller.setPaymentType(orderMapList.get(sellerId).get(k).getPaymentType() == null ? null : orderMapList.get(sellerId).get(k).getPaymentType().getName());
                        }
                    }
                    createSeller.setInvoiceType(orderMapList.get(sellerId).get(k).getInvoiceType() == null ? null : orderMapList.get(sellerId).get(k).getInvoiceType().getName());
                    createSeller.setDeliveryType(orderMapList.get(sellerId).get(k).getDeliveryType() == null ? null : orderMapList.get(sellerId).get(k).getDeliveryType().getName());
                    createSeller.setTransportType(orderMapList.get(sellerId).get(k).getTransportType() == null ? null : orderMapList.get(sellerId).get(k).getTransportType().getName());
                    createSeller.setRemarks(orderMapList.get(sellerId).get(k).getOtherInfo());
                }
            }
            createSeller.setCartIds(cartIds);
            createSeller.setPrices(prices);
            sellerArray.add(createSeller);
            // Each seller appears once as a map key, so the loop stops after the match.
            break;
        }
        createList.setSellers(sellerArray);

        if (createList.getSellers() == null || createList.getSellers().size() <= 0) {
            return null;
        }
        return createList;
    }

    /**
     * Groups order results by code, keeping the order in which codes first appear. For each code
     * it emits a header row built from the group's first result, followed by one row per result.
     * Example: codes price-change, ok, price-change for A, B, C give [header price-change, A, C,
     * header ok, B]. Returns null for empty input, so showOrderResults shows no dialog.
     */
    private List<YJLModelResultData> buildResultList(ArrayList<YJLModelPartsOrderSuccess> successes) {
        List<YJLModelResultData> list = new ArrayList<>();
        YJLModelResultData orderData;
        YJLModelResultData orderCodeData;
        if (null == successes || successes.size() < 1) {
            return null;
        }

        LinkedHashMap<String, ArrayList<YJLModelPartsOrderSuccess>> lstMap = new LinkedHashMap<>();

        // 分组
        for (YJLModelPartsOrderSuccess order : successes) {
            ArrayList<YJLModelPartsOrderSuccess> dataList = lstMap.get(order.getCode());
            if (null == dataList) {
                dataList = new ArrayList<>();
                dataList.add(order);
                lstMap.put(order.getCode(), dataList);
            } else {
                dataList.add(order);
            }
        }

        Set<String> codeSet = lstMap.keySet();

        for (String code : codeSet) {

            orderCodeData = new YJLModelResultData(true, code, lstMap.get(code).get(0));
            list.add(orderCodeData);

            for (YJLModelPartsOrderSuccess order : lstMap.get(code)) {
                orderData = new YJLModelResultData(order);
                list.add(orderData);
            }
        }
        return list;
    }

    /**
     * Fetches supplier dictionaries for the checked sellers, sending "LZJD" as given. Entries are
     * keyed by supplierId, a later duplicate replacing an earlier one, and the default cart types
     * are then applied. A failure is ignored, leaving the map empty so that fillCartPaymentTypes
     * does nothing and buildOrderForSeller falls back to the cart's types.
     */
    private void loadSupplierDicts(String idText) {
        AccountApi apiService = RouteRetrofitClient.getInstance(context).create(AccountApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");
        Call<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> call = apiService.getCustomerDictTypes((String) token,idText,"LZJD");
        call.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> call, @NonNull Response<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> response) {
                if (NetworkHelper.hasData(context,response.body())) {
                    List<YJLModelSuppliersDict> dicts = response.body().getData();
                    for (YJLModelSuppliersDict o : dicts) {
                        supplierDicts.put(o.getSupplierId(),o);
                    }
                    fillCartPaymentTypes();
                    cartAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> call, Throwable t) {
            }
        });
    }

    // 获取地址列表
    private void loadAddress(boolean isAuto) {
        AccountApi apiService = RouteRetrofitClient.getInstance(context).create(AccountApi.class);
        Object token = UserPrefs.getValue(context, "SP_Token", "");
        Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call = apiService.getAddresses((String) token);
        call.enqueue(new Callback<WrapperRspEntity<List<YJLModelUserAddressList>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Response<WrapperRspEntity<List<YJLModelUserAddressList>>> response) {
                if (isAuto) {
                    if (!NetworkHelper.hasData(context,response.body())) {
                        showAddress(null);
                    }
                    return;
                }

                if (NetworkHelper.hasData(context,response.body())) {
                    selectedAddress = response.body().getData().get(0);
                } else {
                    selectedAddress = null;
                }
                showAddress(selectedAddress);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Throwable t) {
                NetworkHelper.handleError(context,t);
                selectedAddress = null;
                showAddress(selectedAddress);
            }
        });
    }

    /**
     * Replaces CartCache with the server cart and broadcasts a refresh for other screens. With
     * isAuto true it compares cartList with the fresh checked items; otherwise it rebuilds
     * cartList, applies the dictionary defaults and recomputes the total. The progress dialog is
     * dismissed on both response and failure.
     */
    private void loadCart(boolean isAuto) {
        showProgressDialog();
        CartApi api = RouteRetrofitClient.getInstance(context).create(CartApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");
        Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call = api.listCartsLegacy((String) token);

        call.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {

                if (NetworkHelper.hasData(context,response.body())) {
                    CartCache.replaceCarts(response.body().getData(),true);
                    sendBroadcast(ActionConstants.actionName,"BroadCase_INTENT_type_carts_refresh");
                    if (isAuto) {
                        ArrayList<YJLModelPartsCart> list = CartCache.getCheckedCarts();
                        checkCartChanges(cartList, list);
                    } else {
                        cartList.clear();
                        cartList.addAll(CartCache.getCheckedCarts());
                        // Runs before the total is recomputed. If dictionaries are loaded, each
                        // cart's four type fields are overwritten with the first option for its
                        // seller.
                        fillCartPaymentTypes();
                        refreshTotalPrice();
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                dismissProgressDialog();
                NetworkHelper.handleError(context,t);
            }
        });
    }

    /**
     * shownCarts is the list on screen and serverCarts the fresh server list. A missing list, an empty list
     * or any difference in size or in the set of checked ids sends the user back to the cart.
     * Items are matched by id and sorted into out-of-stock, stock-lack and price-change lists.
     * When none of these lists has an entry, the order is submitted directly.
     */
    private void checkCartChanges(ArrayList<YJLModelPartsCart> shownCarts, ArrayList<YJLModelPartsCart> serverCarts) {
        if (null == shownCarts || null == serverCarts || shownCarts.size() <= 0 || shownCarts.size() != serverCarts.size()) {
            showRefreshDialog();
            return;
        }

        // 排除未选购物车
        ArrayList<YJLModelPartsCart> checkedShown = new ArrayList<>();
        for (YJLModelPartsCart o : shownCarts) {
            if (o.isChecked()) {
                checkedShown.add(o);
            }
        }
        ArrayList<YJLModelPartsCart> checkedServer = new ArrayList<>();
        for (YJLModelPartsCart o : serverCarts) {
            if (o.isChecked()) {
                checkedServer.add(o);
            }
        }

        // 筛选、比较
        if (checkedShown.size() <= 0 || checkedShown.size() != checkedServer.size()) {
            showRefreshDialog();
            return;
        }

        // 数量变化、价格变化、无货、库存小于数量
        ArrayList<YJLModelPartsCart> lstQtyChange = new ArrayList<>();
        ArrayList<YJLModelPartsCart> lstOutOfStock = new ArrayList<>();
        ArrayList<YJLModelPartsCart> lstStockLack = new ArrayList<>();
        ArrayList<YJLModelPartsCart> lstPriceChange = new ArrayList<>();
        ArrayList<YJLModelHttpUpdateBulkCart> updates = new ArrayList<>();

        // 比较
        int countEq = 0;
        for (YJLModelPartsCart shownCart : checkedShown) {
            for (YJLModelPartsCart serverCart : checkedServer) {
                if (shownCart.getId() == serverCart.getId()) {
                    if (serverCart.getQty() != shownCart.getQty()) {
                        lstQtyChange.add(shownCart);
                    }
                    countEq++;
                    // A maximum of zero or less marks the item out of stock. The stock-lack test
                    // below requires a positive maximum, so one item never lands in both lists.
                    if (CartUtils.getMaxQty(serverCart) <=0) {
                        lstOutOfStock.add(shownCart);
                    }
                    // Example: qty 5 with a maximum of 3 records a bulk update (id, 3) and sets
                    // rtQty to 3. Those updates are sent to the server only if the user accepts
                    // the stock dialog.
                    if (CartUtils.getMaxQty(serverCart) < shownCart.getQty() && CartUtils.getMaxQty(serverCart) > 0) {
                        updates.add(new YJLModelHttpUpdateBulkCart(shownCart.getId(), CartUtils.getMaxQty(serverCart)));
                        shownCart.setRtQty(CartUtils.getMaxQty(serverCart));
                        lstStockLack.add(shownCart);
                        // 最大库存小于购物车数量
                    }
                    // The prices are compared exactly; the fresh price is kept in rtPriceNew until
                    // the price dialog's submit copies it over.
                    if (serverCart.getRtPrice() != shownCart.getRtPrice()) {
                        // 价格变动,存到新价值
                        shownCart.setRtPriceNew(serverCart.getRtPrice());
                        lstPriceChange.add(shownCart);
                    }
                }
            }
        }
        // 项目不等数量不等
        if (countEq != checkedServer.size() || lstQtyChange.size() != 0) {
            showRefreshDialog();
            return;
        }

        if (lstOutOfStock.size() == 0 && lstStockLack.size() == 0 && lstPriceChange.size() == 0) {
            outOfStockPending = false;
            qtyAdjustPending = false;
            priceChangePending = false;
            submitOrder();
            return;
        }

        // 下一步逻辑: 无货; 库存小于数量; 价格变动
        if (lstOutOfStock.size() > 0) {
            outOfStockPending = true;
            showOutOfStockDialog(lstOutOfStock);
        } else {
            outOfStockPending = false;
        }
        if (lstStockLack.size() > 0) {
            qtyAdjustPending = true;
            showMaxStockDialog(lstStockLack, new Gson().toJson(updates));
        } else {
            qtyAdjustPending = false;
        }
        if (lstPriceChange.size() > 0) {
            priceChangePending = true;
            showPriceChangeDialog(lstPriceChange);
        } else {
            priceChangePending = false;
        }
    }

    /**
     * Only a response whose code is "ok" counts as sent. On failure or any other code the countdown
     * is stopped and its finish handler resets the label to its get-code text.
     */
    final void requestCaptcha(String orderCode) {
        OrderPayApi api = RouteRetrofitClient.getInstance(context).create(OrderPayApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");

        Call<WrapperRspEntity> bodyCall = api.requestCaptcha(orderCode, (String) token);
        bodyCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                if (NetworkHelper.isSuccess(context, response.body())) {
                    showToast("发送成功");
                } else {
                    showToast("获取验证码失败");
                    countdownTimer.cancel();
                    countdownTimer.onFinish();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                NetworkHelper.handleError(context,t);
                showToast("获取验证码失败");
                countdownTimer.cancel();
                countdownTimer.onFinish();
            }
        });
    }

    /**
     * Sends the captcha for the order the seller's payment belongs to. A response whose code is
     * "ok" closes the SMS dialog and removes that seller's items and stored result. Any other code
     * or a failure only hides the progress dialog, so the SMS dialog stays open.
     */
    final void verifyCaptcha(int sellerId, String orderCode, String code) {
        showProgressDialog();
        OrderPayApi api = RouteRetrofitClient.getInstance(context).create(OrderPayApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");

        // 由 JSON 库转义验证码
        JsonObject captchaJson = new JsonObject();
        captchaJson.addProperty("captcha", code);
        String bodyStr = captchaJson.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr);

        Call<WrapperRspEntity> bodyCall = api.verifyCaptcha(orderCode, (String) token,body);

        bodyCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    dismissProgressDialog();
                    showToast("金融确定失败");
                    return;
                }
                if (paySmsDialog != null && paySmsDialog.isShowing()){
                    paySmsDialog.dismiss();
                }
                dismissProgressDialog();
                removeSellerOrders(sellerId);
                showToast("金融确定成功");
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                dismissProgressDialog();
                NetworkHelper.handleError(context,t);
            }
        });
    }

    /**
     * Posts the order request and handles each seller's result. A result with code "ok" and status
     * "1" removes that seller's items. Any other result marks the batch as failed; a price-change
     * result writes the server's new price onto that seller's cart rows with a matching skuId, and
     * a stocks-lack result writes the new quantity onto the cart rows with a matching skuId.
     */
    private void createOrder(YJLModelHttpCreateOrderBase createList, boolean needJumpToPage) {
        showProgressDialog();
        String bodyStr = new Gson().toJson(createList);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr);

        OrderPayApi api = RouteRetrofitClient.getInstance(context).create(OrderPayApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");
        Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> bodyCall = api.submitOrders((String) token, body);

        bodyCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call,
                          @NonNull Response<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> response) {
                if (NetworkHelper.hasData(context,response.body())) {
                    ArrayList<YJLModelPartsOrderSuccess> resultList = (ArrayList<YJLModelPartsOrderSuccess>) response.body().getData();
                    if (resultList.size() > 0) {

                        // Results are handled on a copy, walking backwards, so successful entries
                        // can be removed by index without disturbing the later passes.
                        ArrayList<YJLModelPartsOrderSuccess> successes = new ArrayList<>(resultList);
                        boolean success = true;
                        for (int i=successes.size() - 1; i>=0; i--) {
                            YJLModelPartsOrderSuccess resultData = successes.get(i);
                            if ("ok".equals(resultData.getCode()) && "1".equals(resultData.getStatus())) {
                                // 成功
                                if (needJumpToPage) {
                                    successes.remove(i);
                                } else {
                                    for (int j=cartAdapter.getOrderSuccesses().size() - 1; j>=0; j--) {
                                        if (cartAdapter.getOrderSuccesses().get(j).getSellerCompanyId() == resultData.getSellerCompanyId()) {
                                            cartAdapter.getOrderSuccesses().remove(j);
                                        }
                                    }
                                }
                                // The cart rows for this seller are matched by comparing their
                                // sellerId with the result's sellerCompanyId.
                                for (int kk=cartList.size() - 1;kk>=0;kk--) {
                                    if (cartList.get(kk).getSellerId() == resultData.getSellerCompanyId()) {
                                        cartList.remove(kk);
                                    }
                                }
                            } else {
                                success = false;
                                switch (successes.get(i).getCode()) {
                                    case "price-change":  // 价格变化后更新
                                        List<YJLModelPartsCreateOrderDetails> list2 = successes.get(i).getDetails();
                                        if (null != list2 && list2.size() > 0) {
                                            for (YJLModelPartsCreateOrderDetails d : list2) {
                                                for (YJLModelPartsCart s : cartList) {
                                                    if (s.getSkuId() == d.getSkuId() && s.getSellerId() == resultData.getSellerCompanyId()) {
                                                        s.setNewPrice(d.getRtPrice());
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case "stocks-lack":   // 库存不足后更新购物车
                                        List<YJLModelPartsCreateOrderDetails> list = successes.get(i).getDetails();
                                        if (null != list && list.size() > 0) {
                                            for (YJLModelPartsCreateOrderDetails d : list) {
                                                for (YJLModelPartsCart s : cartList) {
                                                    if (s.getSkuId() == d.getSkuId()) {
                                                        s.setNewQty(d.getRtQty());
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // All succeeded: a first submit opens the success screen with every
                        // result, while a retry shows a toast, refreshes the list and closes the
                        // screen once no items remain.
                        if (success) {
                            if (needJumpToPage) {
                                Intent intent = new Intent(context, YJLPartsOrderSuccessActivity.class);
                                intent.putParcelableArrayListExtra("INTENT_OrderSuList", resultList);
                                startActivity(intent);
                            } else {
                                showToast("提交成功");
                                cartAdapter.setOrderSuccesses(cartAdapter.getOrderSuccesses());
                                cartAdapter.notifyDataSetChanged();
                                refreshTotalPrice();
                                if (cartList.size() == 0) {
                                    onBackPressed();
                                }
                            }
                        } else {
                            // Example: seller 3 succeeds and seller 5 reports price-change. Seller
                            // 3's rows are gone, seller 5's rows carry newPrice, the adapter holds
                            // seller 5's result, and the result dialog lists both sellers. In a
                            // retry the copy was not reduced, and the returned results replace the
                            // stored results of the same sellers.
                            if (needJumpToPage) {
                                cartAdapter.setOrderSuccesses(successes);
                            } else {
                                cartAdapter.setOrderSuccesses(mergeOrderSuccesses(cartAdapter.getOrderSuccesses(), successes));
                            }
                            cartAdapter.notifyDataSetChanged();
                            showOrderResults(resultList);
                            refreshTotalPrice();
                        }
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, Throwable t) {
                dismissProgressDialog();
                NetworkHelper.handleError(context,t);
            }
        });
    }

    private ArrayList<YJLModelPartsOrderSuccess> mergeOrderSuccesses(ArrayList<YJLModelPartsOrderSuccess> stored, ArrayList<YJLModelPartsOrderSuccess> results) {
        ArrayList<YJLModelPartsOrderSuccess> merged = new ArrayList<>();
        if (null != stored) {
            for (YJLModelPartsOrderSuccess old : stored) {
                boolean replaced = false;
                for (YJLModelPartsOrderSuccess r : results) {
                    if (r.getSellerCompanyId() == old.getSellerCompanyId()) {
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) merged.add(old);
            }
        }
        merged.addAll(results);
        return merged;
    }

    // 购物车更新
    private void updateCartQty(String bulkStr) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bulkStr);
        CartApi api = RouteRetrofitClient.getInstance(context).create(CartApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");

        Call<WrapperRspEntity> bodyCall = api.bulkCreateCarts((String) token, body);
        bodyCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                // 调整列表数量
                for (YJLModelPartsCart x : cartList) {
                    if (x.getQty() > CartUtils.getMaxQty(x)) {
                        x.setQty(CartUtils.getMaxQty(x));
                    }
                }
                // 无其他待处理提示时重新校验
                if (!outOfStockPending && !priceChangePending) {
                    loadCart(true);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                NetworkHelper.handleError(context,t);
            }
        });
    }

    /**
     * Unchecks the given ids on the server. Items on screen with a maximum below 1 are unchecked
     * locally, so the next refreshTotalPrice drops them. The cart is checked again only if the
     * price and quantity dialogs are resolved. Failures are ignored.
     */
    private void updateCartChecked(String cartIdsStr, boolean checked) {
        CartApi api = RouteRetrofitClient.getInstance(context).create(CartApi.class);
        Object token = UserPrefs.getValue(context,"SP_Token", "");

        Call<WrapperRspEntity> bodyCall = api.setCartChecked(cartIdsStr, (String) token, checked);
        bodyCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                for (YJLModelPartsCart x : cartList) {
                    if (CartUtils.getMaxQty(x) < 1) {
                        x.setChecked(false);
                    }
                }
                if (!priceChangePending && !qtyAdjustPending) {
                    loadCart(true);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
            }
        });
    }

    /**
     * Cancelling only removes the seller from this screen; the dialog text points the user to the
     * order list to confirm it later.
     */
    private void cancelSellerOrder(int sellerId) {
        removeSellerOrders(sellerId);
        showToast("已取消");
    }

    /**
     * Also prunes: unchecked items are removed from cartList while walking backwards. Each checked
     * item adds its newPrice, parsed from text, or its rtPrice, times qty. Example: rtPrice 12.5 ×
     * 2 plus newPrice "8" × 1 gives 33.0. Each sum is done in double and then stored as float.
     */
    private void refreshTotalPrice() {
        float countPrice = 0;
        for (int i = cartList.size() - 1;i>=0;i--) {
            if (!cartList.get(i).isChecked()) {
                cartList.remove(i);
            } else {
                double tmp = countPrice;
                if (TextUtils.isEmpty(cartList.get(i).getNewPrice())) {
                    tmp += cartList.get(i).rtPrice * cartList.get(i).qty;
                } else {
                    tmp += Double.parseDouble(cartList.get(i).getNewPrice()) * cartList.get(i).qty;
                }
                countPrice = (float) tmp;
            }
        }
        totalPriceText.setText(getResources().getString(R.string.item_activity_yjl_part_cart_text_price, countPrice));

        cartAdapter.notifyDataSetChanged();
    }

    /**
     * With no address, the detail fields and the change arrow are hidden, the header click is
     * disabled and only the add button shows. Otherwise the line is built as an optional default
     * tag followed by the location. The province is left out when it equals the city, so province
     * "A", city "A", area "B" and address "C" give "ABC".
     */
    private void showAddress(YJLModelUserAddressList address) {
        if (null == address) {
            addressNameText.setVisibility(View.GONE);
            addressLayout.setEnabled(false);                 //无地址时,布局点击失效
            addressPhoneText.setVisibility(View.GONE);

            addressDetailText.setVisibility(View.GONE);
            addressImage.setVisibility(View.GONE);
            addressAddButton.setVisibility(View.VISIBLE);
            return;
        }
        addressNameText.setVisibility(View.VISIBLE);
        addressLayout.setEnabled(true);                 //有地址时,布局点击有效
        addressPhoneText.setVisibility(View.VISIBLE);

        addressDetailText.setVisibility(View.VISIBLE);
        addressImage.setVisibility(View.VISIBLE);
        addressAddButton.setVisibility(View.GONE);
        String province = address.getProvinceName();        //省份
        String city = address.getCityName();                //城市
        String region = address.getAreaName();              //区
        String defaultText = (address.isIsDefault()) ? " 默认 " : "";
        String localText = "";
        // province must not be null here, since equals is called on it.
        if (province.equals(city)) { //市和省一样，不拼接省
            localText += (city + region + address.getAddress());
        } else {
            localText += (province + city + region + address.getAddress());
        }

        setAddressText(address.getReceiver(),address.getPhone(),defaultText + localText);
    }

    // from address list
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10234:
                if (resultCode == 1) {
                    YJLModelUserAddressList address = data.getParcelableExtra("intent_YJLModelUserAddressList");
                    selectedAddress = address;
                    if (null != address) {
                        showAddress(address);
                    }
                } else {
                    loadAddress(true);
                }
                break;
            case 10235:
                if (resultCode == 1) {
                    loadAddress(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The phone is shown through CartUtils.maskMiddle. When the detail starts with the default
     * tag, that tag is drawn white on red. The tag is four characters long (space, two characters,
     * space), so the span covers positions 0 to 4.
     */
    private void setAddressText(String name, String phone, String detial){
        addressNameText.setText(name);
        addressPhoneText.setText(CartUtils.maskMiddle(phone));
        if (detial.startsWith(" 默认 ")) {
            int st = detial.indexOf(" 默认 ");
            int end = st +4;
            SpannableStringBuilder builder =
                    new SpannableStringBuilder(detial);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_FFFFFF));
            BackgroundColorSpan bSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.COLOR_FF2020));
            builder.setSpan(bSpan, st, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, st, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addressDetailText.setText(builder);
        } else {
            addressDetailText.setText(detial);
        }
    }

    @Override
    public void onBackPressed() {
        // Result 1 is set on every back press, including the ones called from removeSellerOrders
        // and createOrder after the last item is gone.
        setResult(1);
        super.onBackPressed();
    }

    /**
     * Gives each cart the first option of each dictionary list for its seller, or null when the
     * seller has no entry or the list is empty. When no dictionaries are loaded, nothing changes
     * and carts keep the types the server sent.
     */
    private void fillCartPaymentTypes(){
        if(null == supplierDicts || supplierDicts.size() <= 0) return;

        for (YJLModelPartsCart cart:cartList){
            YJLModelSuppliersDict dict = supplierDicts.get(cart.getSellerId());
            cart.setPaymentType((null == dict || null == dict.getPaymentType() || dict.getPaymentType().size() <= 0) ? null : dict.getPaymentType().get(0));

            cart.setDeliveryType((null == dict || null == dict.getDeliveryType() || dict.getDeliveryType().size() <= 0) ? null : dict.getDeliveryType().get(0));
            cart.setInvoiceType((null == dict || null == dict.getInvoiceType() || dict.getInvoiceType().size() <= 0) ? null : dict.getInvoiceType().get(0));
            cart.setTransportType((null == dict || null == dict.getTransportType() || dict.getTransportType().size() <= 0) ? null : dict.getTransportType().get(0));
        }
    }

    /**
     * Keyed by supplierId and looked up with cart sellerIds. It is package-private because
     * PartnerPhoneCallback reads a seller's payment name from it for the SMS dialog title.
     */
    LinkedHashMap<Integer, YJLModelSuppliersDict> supplierDicts = new LinkedHashMap<>();

    private void showCancelConfirmDialog( int sellerId) {
        ConfirmDialog dialog = new ConfirmDialog(context,R.style.dialog);
        dialog.setDialogTitle("您可以到【我的订单】重新确认订单");
        // set listener
        dialog.setCancelAction("取消", null);
        // Only the confirm button cancels the seller's order; the cancel button just closes the
        // dialog.
        dialog.setSubmitAction("确认", new ConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                cancelSellerOrder(sellerId);
            }
        });
        dialog.show();
    }

    /**
     * Created and shown by PartnerPhoneCallback and dismissed by verifyCaptcha after a response.
     */
    PaySmsDialog paySmsDialog;

    /**
     * Redeclared here so PartnerPhoneCallback, in this package, may call it.
     */
    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    /**
     * Copies the partnerKey and orderCode from the first stored result for the seller into fields,
     * then looks up the partner's phone. The callback hides the progress dialog and keeps the
     * sellerId for the captcha step.
     */
    private void requestPayment(int sellerId) {
        showProgressDialog();
        for (YJLModelPartsOrderSuccess success : cartAdapter.getOrderSuccesses()) {
            if (success.getSellerId() == sellerId) {
                partnerKey = success.getPartnerKey();
                orderCode = success.getOrderCode();
                break;
            }
        }
        AccountApi api = RouteRetrofitClient.getInstance(context).create(AccountApi.class);
        Object token = UserPrefs.getValue(context, "SP_Token", "");
        Call<WrapperRspEntity<YJLModePartnerPhone>> call = api.getPartnerPhone((String) token, partnerKey);

        call.enqueue(new PartnerPhoneCallback(this, sellerId));
    }

    /**
     * Receives the full result list, including successes, so the dialog shows every seller's
     * outcome grouped by code; its button listener does nothing more.
     */
    private void showOrderResults(ArrayList<YJLModelPartsOrderSuccess> successes) {
        List<YJLModelResultData> list = buildResultList(successes);
        if (list != null){
            SubmitResultDialog dialog1 = new SubmitResultDialog(this,list);
            dialog1.setOnSubmitListener(new SubmitResultDialog.OnSubmitListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog1.show();
        }
    }

    /**
     * The dialog cannot be dismissed with the back key. Return sets result 1 and closes the
     * screen; Cancel leaves the screen as it is.
     */
    private void showRefreshDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context,R.style.dialog);

        confirmDialog.setDialogTitle("返回购物车刷新");
        // set listener
        confirmDialog.setCancelAction("取消", null);
        confirmDialog.setSubmitAction("返回", new ConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                Intent intent = new Intent();
                setResult(1,intent);
                finish();
            }
        });
        confirmDialog.setCancelable(false); //false返回键无效
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * Adapter mode 1 lists items whose stock is below the requested quantity. Submitting clears
     * qtyAdjustPending before posting the bulk update, so updateCartQty's follow-up checks see the
     * new state.
     */
    private void showMaxStockDialog(ArrayList<YJLModelPartsCart> carts, String bulkStr){
        View view = View.inflate(context,R.layout.item_dialog_yjl_part_list,null);
        ListView listView = view.findViewById(R.id.item_dialog_yjl_part_root_list);
        listView.setAdapter(new PartsCartAdapter(context, carts, 1));//1: 库存小于数量

        final ExtViewDialog dialog = new ExtViewDialog(context,R.style.dialog);
        dialog.setDialogTitle("以下配件库存不足");
        // set listener
        dialog.setCancelAction("返回购物车", new ExtViewDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                Intent intent = new Intent();
                setResult(1,intent);
                finish();
            }
        });

        dialog.setSubmitAction("最大库存提交", new ExtViewDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                qtyAdjustPending = false;
                updateCartQty(bulkStr);
            }
        });
        dialog.addContent(view);
        dialog.setCancelable(false); //false返回键无效
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Adapter mode 0 lists the out-of-stock items. Submitting clears outOfStockPending and
     * unchecks those items on the server; going back sets result 1 and closes the screen.
     */
    private void showOutOfStockDialog(ArrayList<YJLModelPartsCart> carts) {
        View view = View.inflate(context,R.layout.item_dialog_yjl_part_list,null);
        ListView listView = view.findViewById(R.id.item_dialog_yjl_part_root_list);

        listView.setAdapter(new PartsCartAdapter(context, carts, 0));//0:无货情况

        final ExtViewDialog dialog = new ExtViewDialog(context,R.style.dialog);
        dialog.setDialogTitle("以下配件暂时无货！");
        // set listener
        dialog.setCancelAction("返回购物车", new ExtViewDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                Intent intent = new Intent();
                setResult(1,intent);
                finish();
            }
        });
        dialog.setSubmitAction("移除无货商品", new ExtViewDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                outOfStockPending = false;
                removeOutOfStockCarts(cartList);
            }
        });
        dialog.addContent(view);
        dialog.setCancelable(false); //false返回键无效
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Adapter mode 2 lists the changed prices. Submitting copies rtPriceNew into rtPrice for every
     * item in cartList, not only the listed ones. Going back closes the screen without setting a
     * result.
     */
    private void showPriceChangeDialog(ArrayList<YJLModelPartsCart> carts) {
        View view = View.inflate(context,R.layout.item_dialog_yjl_part_list,null);
        ListView listView = view.findViewById(R.id.item_dialog_yjl_part_root_list);
        listView.setAdapter(new PartsCartAdapter(context, carts, 2));

        final ExtViewDialog dialog = new ExtViewDialog(context,R.style.dialog);
        dialog.setDialogTitle("以下配件价格有变化！");
        // set listener
        dialog.setCancelAction("返回购物车", new ExtViewDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });

        dialog.setSubmitAction("最新价格提交", new ExtViewDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                for (YJLModelPartsCart x : cartList) {
                    x.setRtPrice(x.getRtPriceNew());
                }
                priceChangePending = false;
                if (!outOfStockPending && !qtyAdjustPending) {
                    loadCart(true);
                }
            }
        });
        dialog.addContent(view);
        dialog.setCancelable(false); //false返回键无效
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Collects the ids of checked items whose maximum quantity is zero or less into a comma list.
     * The leading comma is a marker, so a plain "," means no match and nothing is sent. Example:
     * ids 4 and 9 build ",4,9," and are trimmed to "4,9".
     */
    private void removeOutOfStockCarts(ArrayList<YJLModelPartsCart> carts) {
        if (null == carts || carts.size() <= 0) return;
        StringBuilder cartIds = new StringBuilder();
        cartIds.append(",");
        for (YJLModelPartsCart x : carts) {
            if (CartUtils.getMaxQty(x) <= 0 && x.isChecked()) {
                cartIds.append(x.getId());
                cartIds.append(",");
            }
        }
        String cartIdsStr = cartIds.toString();
        if (cartIdsStr.equals(",")) return;

        cartIdsStr = cartIdsStr.substring(1,cartIdsStr.length()-1);
        updateCartChecked(cartIdsStr, false);
    }

    // 支付验证码弹框中的倒计时文本
    TextView countdownText;

    /**
     * A single two-minute timer that ticks once a second, shared by every SMS dialog. A tick at
     * 119500 ms shows 119 seconds; onFinish restores the get-code text and colour.
     */
    CountDownTimer countdownTimer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (countdownText != null){
                countdownText.setText(String.format(Locale.getDefault(),
                        "重新获取(%d秒)", millisUntilFinished / 1000));
                countdownText.setTextColor(ContextCompat.getColor(YJLPartsOrderCheckActivity.this, R.color.COLOR_919599));
            }
        }

        @Override
        public void onFinish() {
            if (countdownText != null) {
                countdownText.setText(getString(R.string.string_login_text_verification_code));
                countdownText.setTextColor(ContextCompat.getColor(YJLPartsOrderCheckActivity.this, R.color.COLOR_FF6700));
            }
        }
    };
}

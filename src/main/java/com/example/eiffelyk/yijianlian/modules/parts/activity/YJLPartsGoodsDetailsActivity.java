/*
 * Shows one parts product, identified by sku and seller, and lets the user add it to the cart or
 * change its quantity there. onCreate reads the sku, seller and quantity from the intent and wires
 * the listeners. It then starts two independent requests: the product detail, which
 * bindGoodsDetail puts into the views, and the cart list, which refills CartCache and the title
 * bar badge. Cart writes (create or quantity update) go through CartApi and then reload the cart
 * list or patch CartCache, so later findCartId lookups see the change. Each pending Call is kept
 * in a field so onDestroy can cancel it.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.photoview.YJLPhotoViewActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsImageAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsReplacementAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsGoodsDetail;
import com.example.eiffelyk.yijianlian.view.YJLNoScrollGridView;
import com.example.eiffelyk.yijianlian.view.YJLNoScrollListView;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.LogUtil;
import app.widget.util.CartHelper;
import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 配件商品详情页界面
 *
 */

public class YJLPartsGoodsDetailsActivity extends YJLBaseActivity{

    /*
     * 控件
     */

    private RelativeLayout rootLayout;
    //标题栏
    private YJLTitleBar titleBar;
    //购物车视图
    private YJLShoppingCart shoppingCart;
    //加入购物车按钮
    private Button cartButton;
    //分割线
    private View lineView;
    //内容滚动视图
    private ScrollView scrollView;
    //商品名称
    private TextView titleText;
    //价格
    private TextView priceText;
    //OE号
    private TextView oeText;
    //库存
    private TextView stockText;
    //品名
    private TextView nameText;
    //厂家
    private TextView supplierText;
    //产地
    private TextView originText;
    //性质
    private TextView natureText;
    //适用车款
    private TextView vehicleText;
    //规格
    private TextView unitText;
    //长度
    private TextView lengthText;
    //宽度
    private TextView widthText;
    //高度
    private TextView heightText;
    //体积
    private TextView volumeText;
    //重量
    private TextView weightText;
    //替代件视图
    private LinearLayout replacementsLayout;
    //替代件列表视图
    private YJLNoScrollListView replacementsList;
    //图片列表视图
    private YJLNoScrollGridView imageGrid;
    //图片提示视图
    private TextView noPicHintText;
    //订货库
    private TextView orderLibraryText;
    //自营
    private ImageView ownLabelIcon;
    //起订量
    private TextView minNumberText;
    /*
     * 参数
     */

    //skuId
    private int skuId;
    //sellerId
    private int sellerId;
    //商品数量
    private int qty;
    //商品详情
    private YJLModelPartsGoodsDetail goodsDetail;
    //加入购物车数量
    private int createQty = 1;
    //添加购物车
    private Call<WrapperRspEntity> postCartCall;
    //更新购物车
    private Call<WrapperRspEntity> updateCartCall;
    //购物车列表
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> cartListCall;
    //商品详情
    private Call<WrapperRspEntity<YJLModelPartsGoodsDetail>> goodsDetailCall;
    private Call<WrapperRspEntity<Integer>> cartCountCall;

    /**
     * Reads the intent extras, binds every view, hides both cart controls, registers listeners and
     * then fires the detail and cart list requests in parallel. The order in which those two
     * responses arrive is not fixed.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取参数
        Intent intent = getIntent();
        // Missing extras default to 0. A zero sku or seller is still sent as is to the detail
        // request. A zero qty means the item is not in the cart yet, so bindGoodsDetail chooses
        // the add button over the quantity stepper.
        skuId = intent.getIntExtra("intent_skuid", 0);
        sellerId = intent.getIntExtra("intent_sellerid", 0);
        qty = intent.getIntExtra("intent_qty", 0);


        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_yjl_part_goodsdetails);
        rootLayout = findViewById(R.id.rl_root);
        //获取控件
        titleBar  = findViewById(R.id.act_yjl_part_goodsDetitle_title);
        LinearLayout shoppingLayout = findViewById(R.id.act_yjl_part_goodsDetitle_LinearLayout);
        shoppingCart = findViewById(R.id.act_yjl_part_goodsDetitle_YJLShoppingCart);
        cartButton = findViewById(R.id.act_yjl_part_goodsDetitle_btn);
        lineView = findViewById(R.id.act_yjl_part_goodsDetitle_line);
        scrollView = findViewById(R.id.act_yjl_part_goodsDetitle_scroll);
        titleText = findViewById(R.id.act_yjl_part_goodsdetails_txt_titl_Name);
        ImageView priceIcon = findViewById(R.id.item_act_yjl_part_cart_image_icon);
        priceText = findViewById(R.id.item_act_yjl_part_cart_text_price);
        oeText = findViewById(R.id.item_act_yjl_part_cart_text_OE);
        stockText = findViewById(R.id.item_act_yjl_part_cart_text_num);
        nameText = findViewById(R.id.act_yjl_part_goodsdetails_txt_Name);
        supplierText = findViewById(R.id.act_yjl_part_goodsdetails_txt_Supp);
        originText = findViewById(R.id.act_yjl_part_goodsdetails_txt_Origin);
        natureText = findViewById(R.id.act_yjl_part_goodsdetails_txt_Nature);
        vehicleText = findViewById(R.id.act_yjl_part_goodsdetails_txt_forCars);
        unitText = findViewById(R.id.act_yjl_part_goodsdetails_txt_danwei);
        lengthText = findViewById(R.id.act_yjl_part_goodsdetails_txt_long);
        widthText = findViewById(R.id.act_yjl_part_goodsdetails_txt_wight);
        heightText = findViewById(R.id.act_yjl_part_goodsdetails_txt_high);
        volumeText = findViewById(R.id.act_yjl_part_goodsdetails_txt_Volume);
        weightText = findViewById(R.id.act_yjl_part_goodsdetails_txt_weight);
        replacementsLayout = findViewById(R.id.act_yjl_part_goodsdetails_linear_replacements);
        replacementsList = findViewById(R.id.act_yjl_part_goodsdetails_list_replacements);
        imageGrid = findViewById(R.id.act_yjl_part_goodsdetails_grid_image);
        noPicHintText = findViewById(R.id.act_yjl_part_goodsdetails_txt_hintNoPic);
        orderLibraryText = findViewById(R.id.tv_order_library);
        ownLabelIcon = findViewById(R.id.iv_own_label);
        minNumberText = findViewById(R.id.tv_min_number);

        //初始显示
        cartButton.setVisibility(View.GONE);
        // Both cart controls stay hidden until the detail response arrives, so nothing can be
        // added before price and stock are known.
        shoppingCart.setVisibility(View.GONE);

        //回退
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //购物车
        titleBar.setRightImageOnClickListener(v -> openShopCart(v));

        //点击图片，放大
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the tapped index and the full URL list to the photo viewer. goodsDetail is
                // set by then, because the grid only gets an adapter in bindImages after the
                // detail has arrived.
                Intent intent = new Intent(context, YJLPhotoViewActivity.class);
                intent.putExtra("intent_position", i);
                intent.putStringArrayListExtra("intent_urls", (ArrayList<String>) goodsDetail.getImageUrls());
                startActivity(intent);
            }
        });

        //加入购物车
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is passed on so the add-to-cart animation starts from where the user
                // tapped.
                httpPostCartsCreate(v);
            }
        });

        //实时更新购物车商品数量
        shoppingCart.setOnAmountChangedListener(new YJLShoppingCart.OnCartChangeListener() {
            @Override
            public void onAmountChanged(YJLShoppingCart cart, int amount) {
                // amount is the stepper's new value. The server call decides whether it sticks; on
                // failure the stepper is set back.
                updateCartQuantity(amount);
            }
        });

        //加载商品详情
        loadGoodsDetail(skuId, sellerId);
        //获取加入购物车商品列表
        loadCartList();
    }

    @Override
    protected void onDestroy() {
        // Cancels every outstanding request so no callback touches this finished screen's views. A
        // cancelled call ends in onFailure, where the isCanceled checks keep the error from being
        // shown.
        super.onDestroy();
        if (postCartCall != null) {
            postCartCall.cancel();
        }
        if (goodsDetailCall != null) {
            goodsDetailCall.cancel();
        }
        if (cartListCall != null) {
            cartListCall.cancel();
        }
        if (updateCartCall != null) {
            updateCartCall.cancel();
        }
        if (cartCountCall != null) {
            cartCountCall.cancel();
        }
    }

    /*
     * 加入购物车
     */
    private void httpPostCartsCreate(View v){
        // Builds a JSON body with Gson, sending createQty as the quantity. The saved token is
        // read from preferences with an empty default. v is the stepper when this is reached from
        // updateCartQuantity.
        showProgressDialog();
        //设置body带的参数
        YJLModelHttpCreateCart createCart = new YJLModelHttpCreateCart(sellerId, skuId, createQty, "");
        Gson gson = new Gson();
        String robot = gson.toJson(createCart);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                robot);
        postCartCall = RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .createCart((String) UserPrefs.getValue(context, "SP_Token", ""), requestBody);
        postCartCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                // The fly-to-cart animation, the result code and the reload happen only when
                // isSuccess accepts the response.
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                qty = createQty;
                cartButton.setVisibility(View.GONE);
                shoppingCart.setVisibility(View.VISIBLE);
                shoppingCart.setAmount(qty);
                CartHelper.animateAddToCart(context, v, titleBar.getRightImageView(), rootLayout);
                // RESULT_OK lets the calling screen know the cart changed while this page was
                // open.
                setResult(RESULT_OK);
                // The reload puts the new cart row, with its id, into CartCache.
                // updateCartQuantity depends on that id through findCartId.
                loadCartList();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                // A cancel from onDestroy also lands here, and it is kept silent.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }

    /*
     * 获取加入购物车商品列表
     */
    private void loadCartList() {
        // Fetches all cart rows for the token and stores them in CartCache.
        showProgressDialog();
        cartListCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""));
        cartListCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call,
                          Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                dismissProgressDialog();
                // Only a response that hasData accepts replaces the cache. The badge count is then
                // read back from the cache, and a broadcast tells other listening screens to
                // refresh their cart view.
                if (NetworkHelper.hasData(context, response.body())) {
                    CartCache.setCarts(response.body().getData());
                    titleBar.setRightMsgNum(CartCache.getCartCount());
                    sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                // On failure nothing is shown to the user, and the cache and badge keep their old
                // values.
                call.isCanceled();
                dismissProgressDialog();
            }
        });
    }

    /*
     * 获取商品详情
     */
    private void loadGoodsDetail(int skuId, int sellerId) {
        // Both ids are turned into strings by concatenation, e.g. sku 42 becomes "42".
        goodsDetailCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .getSkuDetail("" + skuId, (String) UserPrefs.getValue(context, "SP_Token", ""),
                        "" + sellerId);
        showProgressDialog();
        goodsDetailCall.enqueue(new Callback<WrapperRspEntity<YJLModelPartsGoodsDetail>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelPartsGoodsDetail>> call,
                          Response<WrapperRspEntity<YJLModelPartsGoodsDetail>> response) {
                dismissProgressDialog();
                // Binding happens only when hasData accepts the response. Otherwise the cart
                // controls stay hidden as set in onCreate.
                if (NetworkHelper.hasData(context, response.body())) {
                    goodsDetail = response.body().getData();
                    // Logs the whole detail at error level under the screen's tag.
                    LogUtil.printError(logTag, "yjlModelPartsGoodsDetail.toString()==" + goodsDetail.toString());
                    //绑定详情
                    bindGoodsDetail();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelPartsGoodsDetail>> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /*
     * 更新购物车商品数量
     */
    private void updateCartQuantity(final int quantity) {
        // Looks up the cart row for this sku and seller in CartCache. An id of zero or below means
        // no row is cached, for example before loadCartList has returned. In that case a create is
        // sent instead, with the requested quantity.
        final int cartId = CartCache.findCartId(skuId, sellerId);
        //先判断购物车是否存在，如果不存在，需要加入到购物车
        if (cartId <= 0) {
            createQty = quantity;
            httpPostCartsCreate(shoppingCart);
            return;
        }
        //更新商品数量
        String updateJson = "{\"qty\":\"" + quantity + "\"}";
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), updateJson);
        updateCartCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .updateCart("" + cartId, (String) UserPrefs.getValue(context, "SP_Token", ""), body);
        showProgressDialog();
        updateCartCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    //还原
                    shoppingCart.setAmount(qty);
                    CartCache.updateQty(cartId, qty);
                    return;
                }
                // qty changes only after the server accepts the update, so it always holds the
                // last confirmed amount. Example: qty is 2, the user steps to 3; success stores 3
                // in qty and in CartCache.
                qty = quantity;
                shoppingCart.setAmount(qty);
                CartCache.updateQty(cartId, qty);
                // The broadcast carries the sku and seller so listeners can update just that cart
                // line.
                sendBroadcastWithExts(ActionConstants.actionName, "BroadCase_INTENT_type_carts_update", skuId, sellerId);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                    //还原
                    shoppingCart.setAmount(qty);
                    CartCache.updateQty(cartId, qty);
                }
            }
        });
    }

    /*
     * 打开购物车界面
     */
    private void openShopCart(View v){
        // Opens the cart screen; the clicked view is not used.
        startTargetActivity(YJLPartsShopCartActivity.class);
    }

    /*
     * 绑定详情
     */
    private void bindGoodsDetail() {

        // Runs when hasData passed but getData returned null. The controls stay hidden and a
        // network toast is shown.
        if (goodsDetail == null) {
            cartButton.setVisibility(View.GONE);
            shoppingCart.setVisibility(View.GONE);
            showToast("亲，网络异常，未获取到数据");
            return;
        }

        //商品名称
        String stdName = goodsDetail.getStdName();
        //标题
        titleText.setText(!TextUtils.isEmpty(stdName) ? goodsDetail.getStdName() : goodsDetail.getOeName());
        //OE
        oeText.setText(getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, goodsDetail.getStdOeCode()));
        //起订量
        minNumberText.setVisibility(View.GONE);
        //起订量
        String swMinBuyQty = goodsDetail.getSwMinBuyQty();
        //现货库库存量
        String spotQty = goodsDetail.getSpotQty();
        //订货库库存量
        String bookQty = goodsDetail.getBookQty();
        // 现货库库存量
        int spotCount = TextUtils.isEmpty(spotQty) ? 0 : (int) Math.floor(Double.parseDouble(spotQty));
        //订货库库存量
        int bookCount = TextUtils.isEmpty(bookQty) ? 0 : (int) Math.floor(Double.parseDouble(bookQty));
        //最低购买数量，默认1
        int minBuyCount = TextUtils.isEmpty(swMinBuyQty) ? 1 : (int) Math.floor(Double.parseDouble(swMinBuyQty) < 1 ? 1 : (int) Math.floor(Double.parseDouble(swMinBuyQty)));
        createQty = minBuyCount;
        //单位
        String swUnitName = goodsDetail.getSwUnitName();
        //判断供应商关系。如果是自营，使用商城价格和库存
        if ("m".equals(goodsDetail.getRelation())) {
            //平台价
            SpanTexts.SpanBuilder priceBuilder = SpanTexts.of("平台价：");
            // The price and optional unit are appended, e.g. price "10.5" with unit "pcs" gives "¥
            // 10.5/pcs", and without a unit just "¥ 10.5".
            priceBuilder.append("¥ " + goodsDetail.getPrice() + (!TextUtils.isEmpty(swUnitName) ? "/" + swUnitName : ""));
            priceBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
            priceText.setText(priceBuilder.build());
            //库存数
            String stock = goodsDetail.getStockQty();
            SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("库存数：");
            stockBuilder.append(stock);
            stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
            stockText.setText(stockBuilder.build());
            //订货库
            orderLibraryText.setVisibility(View.GONE);
            cartButton.setVisibility(View.GONE);
            shoppingCart.setVisibility(View.GONE);
            ownLabelIcon.setVisibility(View.VISIBLE);
            // When relation is "m", the own-label icon shows, both cart controls are hidden and
            // the stepper maximum is the floored stockQty.
            shoppingCart.setMaxAmount((int) Math.floor(Double.parseDouble(goodsDetail.getStockQty())));
        } else {
            //订货库
            orderLibraryText.setVisibility(View.VISIBLE);
            cartButton.setVisibility(View.VISIBLE);
            shoppingCart.setVisibility(View.VISIBLE);
            ownLabelIcon.setVisibility(View.GONE);
            SpanTexts.SpanBuilder priceBuilder = SpanTexts.of("订货价：");
            priceBuilder.append("¥ " + goodsDetail.getPrice() + (!TextUtils.isEmpty(swUnitName) ? "/" + swUnitName : ""));
            priceBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
            priceText.setText(priceBuilder.build());
            //判断是否有现货
            if (goodsDetail.isStockEnough()) {
                //判断是否是配货，如果是配货，显示“有货”
                if ("s".equals(goodsDetail.getRelation())) {
                    SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("库存数：");
                    stockBuilder.append("有货");
                    stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    stockText.setText(stockBuilder.build());
                } else {
                    //库存数
                    SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("库存数：");
                    stockBuilder.append(goodsDetail.getStockQty());
                    stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    stockText.setText(stockBuilder.build());
                }
                //订货库
                orderLibraryText.setVisibility(View.GONE);
                //价格为零，不可购买
                if (Double.parseDouble(goodsDetail.getPrice()) > 0) {
                    cartButton.setEnabled(true);
                } else {
                    cartButton.setEnabled(false);
                }
                //可一直增加
                shoppingCart.setMaxAmount(Integer.MAX_VALUE);
            } else {
                //现货库
                SpanTexts.SpanBuilder stockBuilder = SpanTexts.of("现货库：");
                stockBuilder.append(spotQty);
                stockBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                stockText.setText(stockBuilder.build());
                //判断是否有订货库
                if (!TextUtils.isEmpty(bookQty) && bookCount > 0) {
                    orderLibraryText.setVisibility(View.VISIBLE);
                    //订货库
                    SpanTexts.SpanBuilder bookBuilder = SpanTexts.of("订货库：");
                    bookBuilder.append(bookQty);
                    bookBuilder.foregroundColor(context.getResources().getColor(R.color.COLOR_FF6700));
                    orderLibraryText.setText(bookBuilder.build());
                } else {
                    //订货库
                    orderLibraryText.setVisibility(View.GONE);
                }
                //判断购物车是否可用
                if (Double.parseDouble(goodsDetail.getPrice()) > 0 && spotCount + bookCount >= minBuyCount) {
                    cartButton.setEnabled(true);
                } else {
                    cartButton.setEnabled(false);
                }
                //设置购物车可增加量
                shoppingCart.setMaxAmount(spotCount + bookCount);
            }
            // The minimum and unit price apply to both stock cases so the stepper can limit and
            // price the amount.
            shoppingCart.setMinAmount(minBuyCount);
            shoppingCart.setMoney(Double.parseDouble(goodsDetail.getPrice()));
            // A positive qty from the intent means the item is already in the cart. The stepper
            // then shows at that amount, with the minimum-order hint only when the minimum is
            // above 1. Otherwise the add button is shown and the hint is hidden.
            if (qty > 0) {
                cartButton.setVisibility(View.GONE);
                shoppingCart.setVisibility(View.VISIBLE);
                shoppingCart.setAmount(qty);
                if (minBuyCount > 1) {
                    minNumberText.setText(String.format(Locale.getDefault(), "起订量：%d", minBuyCount));
                    minNumberText.setVisibility(View.VISIBLE);
                }
            } else {
                cartButton.setVisibility(View.VISIBLE);
                shoppingCart.setVisibility(View.GONE);
                minNumberText.setVisibility(View.GONE);
            }
        }
        //product name
        nameText.setText(TextUtils.isEmpty(goodsDetail.getOeName()) ? goodsDetail.getStdName() : goodsDetail.getOeName());
        //厂家
        supplierText.setText(goodsDetail.getSwBrand());
        //产地
        originText.setText(goodsDetail.getSwProductionPlace());
        //适用车款
        String vehicle = goodsDetail.getVehSeries();
        // Vehicle series separated by "|" are shown one per line with the first line colored. For
        // example "A|B|C" becomes "A\nB\nC" with "A" highlighted, and indexOf gives the end of the
        // first line.
        if (vehicle != null && vehicle.contains("|")) {
            vehicle = vehicle.replace("|", "\n");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(vehicle);
            // Context.getColor(int) exists only from API 23. Older devices go through
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stringBuilder.setSpan(new ForegroundColorSpan(context.getColor(R.color.COLOR_FF6700)), 0, vehicle.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_FF6700)), 0, vehicle.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            vehicleText.setText(stringBuilder);
        } else {
            // Without a separator the text is set as is, and null is passed straight to the view.
            vehicleText.setText(vehicle);
        }
        //性质
        natureText.setText(goodsDetail.getProperty());
        //长
        lengthText.setText(goodsDetail.getSwLength());
        //规格
        unitText.setText(getResources().getString(R.string.act_yjl_part_goodsdetails_txt_danwei, swUnitName));
        //宽
        widthText.setText(goodsDetail.getSwWidth());
        //高
        heightText.setText(goodsDetail.getSwHeight());
        //体积
        volumeText.setText(goodsDetail.getSwVolume());
        //重量
        weightText.setText(goodsDetail.getSwWeight());
        //替代件
        if (goodsDetail.getReplacements() != null && goodsDetail.getReplacements().size() > 0) {
            replacementsLayout.setVisibility(View.VISIBLE);
            PartsReplacementAdapter replacementAdapter = new PartsReplacementAdapter(context,
                    goodsDetail.getReplacements());
            replacementsList.setAdapter(replacementAdapter);
        } else {
            replacementsLayout.setVisibility(View.GONE);
        }
        //图片
        bindImages(goodsDetail.getImageUrls() == null ? 0 : goodsDetail.getImageUrls().size());
        // Jumps back to the top so a fresh bind does not keep the earlier scroll position.
        scrollView.scrollTo(0, 0);
    }

    /*
     * 绑定图片数据
     */
    private void bindImages(int size) {
        // With zero images the grid is hidden and the hint shown. Otherwise an adapter is built
        // over goodsDetail's URLs, so this must only run after goodsDetail is set.
        if (size == 0) {
            imageGrid.setVisibility(View.GONE);
            noPicHintText.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            noPicHintText.setVisibility(View.GONE);
            PartsImageAdapter imageAdapter = new PartsImageAdapter(context, goodsDetail.getImageUrls());
            imageGrid.setAdapter(imageAdapter);
        }
    }
}

/*
 * Lists the suppliers that offer one part, found by the OE number and vehicle brand in the
 * launching intent, with price sorting, city, supplier and seller filters, paged loading and a
 * cart quantity on each row. onCreate reads the extras, initViews builds the header and empty
 * views, and setupViews wires the handlers and starts the first load when the profile is complete
 * and suppliers exist. loadSuppliers fills the list shared with PartSupplierAdapter and tags each
 * row with its cart id and quantity from CartCache. Cart edits go through createCart or
 * updateCartAmount, and loadCart refreshes CartCache afterwards. Request handles are kept so
 * onDestroy can cancel them.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartSupplierAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartSuppliers;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSuppGoods;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserEditActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.LogUtil;
import app.util.StorageUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLPartsSuppliersListActivity extends YJLBaseActivity {

    private YJLTitleBar titleView;
    private TextView filterText;
    private TextView priceText;
    /**
     * Price sort direction, flipped together with sort in the price click handler;
     * updateEmptyState reads it to pick the up or down arrow.
     */
    private boolean isAscentNum = true;//默认升序
    private SmartRefreshLayout refreshLayout;
    private PartSupplierAdapter partSuppAdapter;
    private ListView listView;

    private ImageView  emptyImageView;
    private TextView  emptyGoodsNameText;
    private TextView emptyPriceText;
    private ImageView emptyTipImage;//错误图片
    private TextView emptyTipsTitleText;
    private TextView emptyTipsContentText;
    private Button emptyBtn;

    private ImageView headerImageView;
    private TextView  headerGoodsNameText;
    private TextView headerPriceText;
    private TextView headerSupplerCountText;

    private TextView clearText;

    private View emptyView;
    /**
     * Rows asked for per page, sent as a string with each search.
     */
    private static int pageSize = 20;
    /**
     * Next page to request when appending. A fresh load asks for page 1 and then sets this to 2,
     * and each non-empty append adds one, so after pages 1 and 2 have loaded it holds 3.
     */
    private int page = 1;
    /**
     * Sort key sent to the search; the price header switches it between price-asc and price-desc.
     */
    private String sort = "price-asc";
    private String title;
    private String oe = ""; // 筛选
    private String vehBrand; // 筛选
    public String fourSPrice;
    /**
     * Ids are joined with commas in onActivityResult, so cities [3, 7] are stored as "3,7"; an
     * empty string means no filter.
     */
    private String filterCity="";//筛选1 （远传id以逗号分隔）
    private String filterSupp="";//筛选2 （远传id以逗号分隔）
    private String filterSeller="";//筛选3 （直供id）
    /**
     * Total result count from the last search, shown in the header text.
     */
    private int totalSize; // 搜索总数
    private float minPrice; // 最低采购价格
    /**
     * Rows shared with PartSupplierAdapter. The adapter is built over this same instance, so the
     * list is cleared and refilled but never replaced, and notifyDataSetChanged must follow each
     * change.
     */
    private ArrayList<YJLModelPartsSuppGoods> list;
    /**
     * Each request handle is kept so onDestroy can cancel it; a new request overwrites the handle
     * of the previous one.
     */
    private Call<WrapperRspEntity<YJLModelPartSuppliers>> suppListCall;
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> cartListCall;
    private Call<WrapperRspEntity> createCartCall;
    private Call<WrapperRspEntity> updateCartCall;

    /**
     * Fetches the user's whole cart with the stored token and replaces CartCache with it. It then
     * writes quantities and cart ids onto every shown row and broadcasts a cart refresh. If the
     * body has no data, the cache is left as it was, and the progress dialog is dismissed in every
     * case.
     */
    private void loadCart() {
        showProgressDialog();
        cartListCall = RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""));
        cartListCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    ArrayList<YJLModelPartsCart> cartList = response.body().getData();
                    CartCache.setCarts(cartList);
                    refreshCartState();

                    // onBroadcastReceived in this activity also handles this type, so other
                    // screens and this one re-read the cache.
                    sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * view
     */
    private View headerView;

    /**
     * Runs the supplier search with the current oe, vehBrand, filters and sort. With append false
     * it starts again at page 1 and replaces list; with append true it asks for the page held in
     * page and adds to list. In both cases the rows get their cart state from CartCache before
     * display, and updateEmptyState decides whether the empty view covers the list.
     */
    private void loadSuppliers(final boolean append) {
        showProgressDialog();
        CartApi api = RouteRetrofitClient.getInstance(context).create(CartApi.class);
        String partSn = oe;
        String manufacturer = "";
        String description = "";
        String spec = vehBrand;
        // A fresh load always sends "1", whatever the counter holds; after a sort change with page
        // at 4 the request still asks for page 1.
        String pageno = append ? String.valueOf(page) : "1";
        suppListCall = api.searchSuppliers(
                (String) UserPrefs.getValue(context, "SP_Token", ""),
                partSn,
                manufacturer,
                description,
                spec,
                vehBrand,
                filterCity,
                filterSupp,
                filterSupp,
                filterSeller,
                sort,
                pageno,
                "" + pageSize,
                "samx"
        );
        suppListCall.enqueue(new Callback<WrapperRspEntity<YJLModelPartSuppliers>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelPartSuppliers>> call, Response<WrapperRspEntity<YJLModelPartSuppliers>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelPartSuppliers suppliersData = response.body().getData();
                    int totalPage = suppliersData.getTotalPage() ;
                    // When appending, page still holds the page just requested, so with totalPage
                    // 3 the third append finds 3 <= 3 and stops further loading.
                    if (totalPage <= (append ? page : 1)) {
                        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    totalSize = suppliersData.getTotalSize();
                    minPrice = suppliersData.getMinPrice();
                    // false keeps the header from being added to the list a second time; only its
                    // texts are refreshed.
                    updateHeader(false);

                    ArrayList<YJLModelPartsSuppGoods> listFromBack = suppliersData.getRows();
                    if (listFromBack != null && listFromBack.size() > 0)
                    {
                        // Each row takes the cart id and quantity that CartCache holds for its sku
                        // and seller pair. The adapter can then show current amounts, and a later
                        // edit can choose between create and update.
                        for (YJLModelPartsSuppGoods suppGoods : listFromBack) {
                            suppGoods.setCartId(CartCache.findCartId(suppGoods.getId(), suppGoods.getCompanyId()));
                            suppGoods.setAmount(CartCache.getQtyBySkuAndSeller(suppGoods.getId(), suppGoods.getCompanyId()));
                        }

                        // A fresh non-empty result shows the list again and hides the empty view,
                        // since updateEmptyState may have swapped them earlier.
                        if (!append) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            list.clear();
                            // Page 1 was just loaded, so the next append asks for page 2.
                            page = 2;
                        } else {
                            page++;
                        }
                        list.addAll(listFromBack);
                    } else {
                        // An empty append keeps the rows already shown and leaves page unchanged.
                        if (!append) {
                            list.clear();
                        }
                    }
                } else {
                    if (!append) {
                        list.clear();
                    }
                }
                partSuppAdapter.notifyDataSetChanged();
                if (append) {
                    refreshLayout.finishLoadMore();
                }

                // hasGoods is true when list holds any row; with all three flags true,
                // updateEmptyState returns without touching any view.
                updateEmptyState(profileCompleted, supplierCount > 0, !(list.size() <= 0));
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelPartSuppliers>> call, Throwable t) {
                // Cancelled calls, such as those cancelled in onDestroy, skip all view work and
                // only dismiss the dialog.
                if (!call.isCanceled()) {
                    WrapperRspEntity err = NetworkHelper.handleError(context, t);
                    LogUtil.printError(logTag, "errCode");
                    if (append) {
                        refreshLayout.finishLoadMore(false);
                    } else {
                        list.clear();
                        partSuppAdapter.notifyDataSetChanged();
                    }

                    // Only this server error code switches to the empty state; other failures
                    // leave the current views as they are.
                    if (!TextUtils.isEmpty(err.getCode()) && "no-alliances-or-suppliers".equals(err.getCode())) {
                        updateEmptyState(profileCompleted, supplierCount > 0, !(list.size() <= 0));
                    }

                }
                dismissProgressDialog();

            }
        });
    }

    /**
     * Posts a new cart entry for the row's sku and seller with quantity now, turned into JSON by
     * Gson. On any HTTP response it reloads the whole cart through loadCart, which sets the row's
     * cart id and amount from the server. On a transport failure the row's amount goes back to
     * before.
     */
    private void createCart(final YJLModelPartsSuppGoods sku, final int before, int now) {
        showProgressDialog();
        YJLModelHttpCreateCart c = new YJLModelHttpCreateCart(sku.getCompanyId(), sku.getId(), now, "");
        String json = new Gson().toJson(c);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        createCartCall = RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .createCart((String) UserPrefs.getValue(context, "SP_Token", ""), body);
        createCartCall.enqueue(new Callback<WrapperRspEntity>() {

            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                loadCart();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                    // Restores the amount held before the edit so the row matches the cart again.
                    sku.setAmount(before);
                    if (partSuppAdapter != null) {
                        partSuppAdapter.notifyDataSetChanged();
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Changes the quantity of an existing cart entry. A row with cart id 0 has no entry yet, so it
     * goes to createCart instead. On a successful response both the row and CartCache take now;
     * otherwise both go back to before, so raising 2 to 3 and failing leaves the row at 2.
     */
    private void updateCartAmount(final YJLModelPartsSuppGoods sku, final int before, final int now) {
        if (sku.getCartId() == 0) {
            createCart(sku, before, now);
            return;
        }

        showProgressDialog();
        // The body is built by hand with the quantity as a JSON string, so now=3 gives
        // {"qty":"3"}.
        String json = "{\"qty\":" + "\"" + now + "\"}";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        updateCartCall = RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .updateCart(String.valueOf(sku.getCartId()), (String) UserPrefs.getValue(context, "SP_Token", ""), body);
        updateCartCall.enqueue(new Callback<WrapperRspEntity>() {

            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                // The cache is kept in step so refreshCartState and the badge agree with the row
                // without a full cart reload.
                if (NetworkHelper.isSuccess(context, response.body())) {
                    sku.setAmount(now);
                    CartCache.updateQty(sku.getCartId(), now);
                } else {
                    sku.setAmount(before);
                    CartCache.updateQty(sku.getCartId(), before);
                }
                if (partSuppAdapter != null) {
                    partSuppAdapter.notifyDataSetChanged();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                    sku.setAmount(before);
                    CartCache.updateQty(sku.getCartId(), before);
                    if (partSuppAdapter != null) {
                        partSuppAdapter.notifyDataSetChanged();
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Must run after emptyView is found in initViews, because every lookup here is scoped to that
     * view.
     */
    private void initEmptyView() {
        emptyImageView = (ImageView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_imageView);
        emptyGoodsNameText = (TextView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_text_goodsName);
        emptyPriceText = (TextView) emptyView.findViewById(R.id.item_activity_yjl_part_supp_emptyView_text_price);
        emptyTipImage = (ImageView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_image_tip);
        emptyTipsTitleText = (TextView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_text_tips);
        emptyTipsContentText = (TextView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_text_tips_con);
        emptyBtn = (Button) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_btn);
    }

    /**
     * headerView must be inflated first, because these lookups are scoped to it.
     */
    private void initHeaderView() {
        headerImageView = (ImageView) headerView.findViewById(R.id.item_activity_yjl_part_supp_list_header_imageView);
        headerGoodsNameText = (TextView) headerView.findViewById(R.id.item_activity_yjl_part_supp_list_header_text_goodsName);
        headerPriceText = (TextView) headerView.findViewById(R.id.item_activity_yjl_part_supp_list_text_price);
        headerSupplerCountText = (TextView) headerView.findViewById(R.id.item_activity_yjl_part_supp_list_text_tips);
    }

    /**
     * Finds the screen's views, builds the empty and header views, and only then calls setupViews,
     * which needs all of them and also starts the first load.
     */
    private void initViews() {
        titleView = (YJLTitleBar) this.findViewById(R.id.activity_yjl_part_supp_title_view);
        filterText = (TextView) this.findViewById(R.id.act_yjl_parts_supp_filter_text);
        priceText = (TextView) this.findViewById(R.id.act_yjl_parts_supp_price_text);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.activity_yjl_part_supp_refreshlayout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        listView = (ListView) this.findViewById(R.id.activity_yjl_part_supp_list);//list
        clearText = (TextView) this.findViewById(R.id.act_yjl_parts_supp_filter_text_clear);//清除筛选

        emptyView = this.findViewById(R.id.act_yjl_part_supp_list_empty);//listView.emptyView
        initEmptyView();

        // Inflated without a parent because ListView attaches it through addHeaderView.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_act_yjl_part_supp_list_header, null);
        initHeaderView();

        setupViews();
    }

    @SuppressLint("DefaultLocale")
    private void updateHeader(boolean update) {
        headerGoodsNameText.setText(title);
        headerPriceText.setText(getString(R.string.item_activity_yjl_part_supp_list_header_text_price, fourSPrice));
        headerSupplerCountText.setText(getString(R.string.item_activity_yjl_part_supp_list_header_text_connet, totalSize));
        if (update) {
            listView.addHeaderView(headerView);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateEmptyState(boolean profileCompleted, boolean hasSuppliers, boolean hasGoods) {
        // Returning here does not show the list again; loadSuppliers does that itself when rows
        // arrive.
        if (profileCompleted && hasSuppliers && hasGoods) {
            return;
        }
        //空视图
        emptyGoodsNameText.setText(getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, oe));
        emptyPriceText.setText(getString(R.string.item_activity_yjl_part_supp_list_header_text_price, fourSPrice));

        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        //1.空视图信息
        if (!profileCompleted) {
            emptyTipImage.setImageResource(R.mipmap.b_no_information_icon);
            emptyTipsTitleText.setText(getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_info));
            emptyBtn.setVisibility(View.VISIBLE);
            emptyTipsContentText.setVisibility(View.VISIBLE);
            //完善资料
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent perfectInfoActivity = new Intent(context, YJLUserEditActivity.class);
                    // The editor opens with the phone number stored in preferences, or an empty
                    // string if none is stored.
                    String phoneNum = (String) UserPrefs.getValue(context, "SP_phone", "");
                    perfectInfoActivity.putExtra("INTENT_Phone", phoneNum);
                    startActivity(perfectInfoActivity);
                }
            });
            listView.setEmptyView(emptyView);
            //筛选，价格——初始化
            Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_price_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            priceText.setCompoundDrawables(null, null, drawable, null);
            priceText.setTextColor(getResources().getColor(R.color.COLOR_CCCCCC));

            drawable = getResources().getDrawable(R.mipmap.b_offer_filter_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filterText.setCompoundDrawables(null, null, drawable, null);
            filterText.setTextColor(getResources().getColor(R.color.COLOR_CCCCCC));
            // Returning here keeps the active sort and filter styling below from overriding the
            // greyed controls.
            return;
        }
        //三角符处理
        if (isAscentNum) {
            Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_price_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            priceText.setCompoundDrawables(null, null, drawable, null);
            priceText.setTextColor(getResources().getColor(R.color.COLOR_FF6700));
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_price_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            priceText.setCompoundDrawables(null, null, drawable, null);
            priceText.setTextColor(getResources().getColor(R.color.COLOR_FF6700));
        }
        Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_filter_nor);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        filterText.setCompoundDrawables(null, null, drawable, null);
        filterText.setTextColor(getResources().getColor(R.color.COLOR_616366));

        // With no suppliers, the tip shows without the button or the extra text; the sort arrow
        // and normal filter styling set above stay in place.
        if (!hasSuppliers) {
            emptyTipsTitleText.setText(getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_supp));
            emptyTipImage.setImageResource(R.mipmap.b_no_supplier_icon);
            emptyBtn.setVisibility(View.GONE);
            emptyTipsContentText.setVisibility(View.GONE);
            return;
        }

        // When suppliers exist but no rows came back, the same empty view shows the out-of-stock
        // tip.
        if (!hasGoods) {
            emptyTipsTitleText.setText(getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_goods));
            emptyTipImage.setImageResource(R.mipmap.b_oos_icon);
            emptyBtn.setVisibility(View.GONE);
            emptyTipsContentText.setVisibility(View.GONE);
        }

    }

    /**
     * Reads CartCache again for the cart badge count and for every row's amount and cart id, then
     * redraws. It is called from onCreate, after loadCart and on cart broadcasts; with an empty
     * list only the badge changes.
     */
    private void refreshCartState() {
        titleView.setRightMsgNum(CartCache.getCartCount());
        for (final YJLModelPartsSuppGoods sku : list) {
            sku.setAmount(CartCache.getQtyBySkuAndSeller(sku.getId(), sku.getCompanyId()));
            sku.setCartId(CartCache.findCartId(sku.getId(), sku.getCompanyId()));
        }
        if (partSuppAdapter != null) {
            partSuppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the images, title bar, adapter, sort, filter, clear, item click and load-more
     * handlers. It then shows the starting empty state and loads the first page only if
     * profileCompleted is set and supplierCount is above zero. title, oe and supplierCount must
     * already be set from the intent.
     */
    private void setupViews() {
        //Header和Empty的设置
        //imgUrl
        RequestManager glideRequest = Glide.with(this);
        // The empty view and the header both load the same preview URL built from title.
        String imgUrl = StorageUtils.getPreviewUrl(title);
        glideRequest.load(imgUrl).placeholder(R.mipmap.ic_launcher).into(emptyImageView);
        RequestManager glideRequestHeader = Glide.with(this);
        String imgUrlHeader = StorageUtils.getPreviewUrl(title);
        glideRequestHeader.load(imgUrlHeader).placeholder(R.mipmap.ic_launcher).into(headerImageView);

        //标题
        titleView.setTitleText(title);
        titleView.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YJLPartsSuppliersListActivity.this.finish();
            }
        });
        titleView.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An incomplete profile blocks the cart screen, and a toast says why nothing
                // opens.
                if (!profileCompleted) {
                    ToastUtils.showTextAsync(context, "尚未完善个人信息，无法购买");
                    return;
                }
                startTargetActivity(YJLPartsShopCartActivity.class);
            }
        });
        // The header is added here, before setAdapter below.
        updateHeader(true);
        if (list == null) {
            list = new ArrayList<>();
        }
        // The adapter holds the same list instance that loadSuppliers clears and refills.
        partSuppAdapter = new PartSupplierAdapter(this, list);
        listView.setAdapter(partSuppAdapter);

        // Shows the empty view at the start. With profile and suppliers present this is the
        // no-goods tip until loadSuppliers brings rows and swaps the list back in.
        updateEmptyState(profileCompleted, supplierCount > 0, false);
        if (partSuppAdapter != null) {
            partSuppAdapter.setOnItemActionListener(new PartSupplierAdapter.OnItemActionListener() {
                @Override
                public void onAddToCart(View view, int position, int before, int now) {
                    // A previous quantity of 0 means there is no cart entry, so one is created.
                    // Any other value updates the existing entry, and updateCartAmount still falls
                    // back to create if the row has no cart id.
                    if (before == 0) {
                        createCart(list.get(position), before, now);
                    } else {
                        updateCartAmount(list.get(position), before, now);
                    }
                }
            });
        }
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no suppliers the filter control does nothing.
                if (supplierCount <= 0) {
                    return;
                }
                //筛选
                Intent intent = new Intent(context, YJLPartsFilterActivity.class);
                intent.putExtra("INTENT_Str_FilterCities", filterCity);
                intent.putExtra("INTENT_Str_FilterSupp", filterSupp);
                intent.putExtra("intent_oe", oe);
                intent.putExtra("intent_vehbrand", vehBrand);
                // onActivityResult accepts only this request code together with result code 11.
                startActivityForResult(intent, 20134);
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets the city and supplier filters and reloads from page 1;
                // filterSeller is not reset here.
                updateFilterState(false);
                filterCity = "";
                filterSupp = "";
                loadSuppliers(false);
            }
        });
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no suppliers the price control does nothing.
                if (supplierCount <= 0) {
                    return;
                }

                // Each click flips the direction, sets the arrow and the sort key, and reloads
                // from page 1.
                if (isAscentNum) {
                    Drawable drawableDown = getResources().getDrawable(R.mipmap.b_offer_price_down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    priceText.setCompoundDrawables(null, null, drawableDown, null);

                    isAscentNum = false;
                    sort = "price-desc";
                    loadSuppliers(false);
                } else {
                    Drawable drawableUp = getResources().getDrawable(R.mipmap.b_offer_price_up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    priceText.setCompoundDrawables(null, null, drawableUp, null);

                    isAscentNum = true;
                    sort = "price-asc";
                    loadSuppliers(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.printError(logTag, "position==" + position + ",id==" + id);
                if (id == -1) {
                    return;//listView的headerView不进如下逻辑
                }
                // Positions count the header as 0, so row n of list sits at position n+1; position
                // 3 opens list.get(2).
                if (position > 0) {
                    Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
                    intent.putExtra("intent_skuid", list.get(position - 1).getId());
                    intent.putExtra("intent_sellerid", list.get(position - 1).getCompanyId());
                    intent.putExtra("intent_qty", list.get(position - 1).getAmount());
                    startActivity(intent);
                }
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Pulling up for more appends the next page.
                loadSuppliers(true);
            }
        });
        updateEmptyState(profileCompleted, supplierCount > 0, false);
        // The first page is fetched only when the profile is complete and the launching screen
        // reported at least one supplier.
        if (profileCompleted && supplierCount > 0) {
            loadSuppliers(false);
        }
    }

    /**
     * With has true it shows the clear button and the highlighted filter icon and colour; with
     * false it hides the button and restores the normal style. Only the styling changes; callers
     * set the filter strings.
     */
    private void updateFilterState(boolean has) {
        if (has) {
            clearText.setVisibility(View.VISIBLE);
            Drawable drawableYesFilter = getResources().getDrawable(R.mipmap.b_offer_filter);
            drawableYesFilter.setBounds(0, 0, drawableYesFilter.getMinimumWidth(), drawableYesFilter.getMinimumHeight());
            filterText.setCompoundDrawables(null, null, drawableYesFilter, null);
            filterText.setTextColor((getResources().getColor(R.color.COLOR_FF6700)));
        } else {
            clearText.setVisibility(View.GONE);
            Drawable drawableYesFilter = getResources().getDrawable(R.mipmap.b_offer_filter_nor);
            drawableYesFilter.setBounds(0, 0, drawableYesFilter.getMinimumWidth(), drawableYesFilter.getMinimumHeight());
            filterText.setCompoundDrawables(null, null, drawableYesFilter, null);
            filterText.setTextColor((getResources().getColor(R.color.COLOR_616366)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 20134 || resultCode != 11) {
            return;
        }
        // Any of the lists may be missing; a null or empty list gives an empty string, which
        // clears that filter.
        ArrayList<Integer> cityIds = data.getIntegerArrayListExtra("INTENT_FilterCity");
        ArrayList<String> suppIds = data.getStringArrayListExtra("INTENT_FilterSupp");
        ArrayList<Integer> sellerIds = data.getIntegerArrayListExtra("INTENT_FilterSellers");
        boolean has = data.getBooleanExtra("INTENT_Filterhas", false);
        StringBuilder citIds = new StringBuilder();
        if (cityIds != null && cityIds.size() > 0) {
            for (int i = 0; i < cityIds.size(); i++) {
                citIds.append(cityIds.get(i));
                if (i < cityIds.size() - 1) {
                    citIds.append(",");
                }
            }
        }
        StringBuilder supIds = new StringBuilder();
        if (suppIds != null && suppIds.size() > 0) {
            for (int i = 0; i < suppIds.size(); i++) {
                supIds.append(suppIds.get(i));
                if (i < suppIds.size() - 1) {
                    supIds.append(",");
                }
            }
        }
        StringBuilder sellIds = new StringBuilder();
        if (sellerIds != null && sellerIds.size() > 0) {
            for (int i = 0; i < sellerIds.size(); i++) {
                sellIds.append(sellerIds.get(i));
                if (i < sellerIds.size() - 1) {
                    sellIds.append(",");
                }
            }
        }
        // Each flag ends up true only when the new string differs from the stored one.
        boolean city = true;
        boolean sup = true;
        boolean seller = true;
        if (citIds.toString().equals(filterCity)) {
            city = false;
        }
        if (supIds.toString().equals(filterSupp)) {
            sup = false;
        }
        if (sellIds.toString().equals(filterSeller)) {
            seller = false;
        }
        filterCity = citIds.toString();
        filterSupp = supIds.toString();
        filterSeller = sellIds.toString();
        // The has flag from the filter screen sets the styling even when no reload follows.
        updateFilterState(has);
        if (city || sup || seller) {
            loadSuppliers(false);
        }
    }

    /**
     * Set to true in onCreate before any view is built; every profile check on this screen reads
     * this field.
     */
    private boolean profileCompleted = false;

    /**
     * Supplier count from the launching intent, never below 0. A value above zero enables sorting,
     * filtering and the first load.
     */
    public int supplierCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras must be read before initViews, because setupViews uses title, oe and
        // supplierCount right away.
        title = getIntent().getStringExtra("intent_title");
        oe = getIntent().getStringExtra("intent_oe");
        vehBrand = getIntent().getStringExtra("intent_vehbrand");
        fourSPrice = getIntent().getStringExtra("intent_4sPrice");
        supplierCount = getIntent().getIntExtra("intent_supps", 0);
        // A negative count is treated as no suppliers.
        if (supplierCount < 0) {
            supplierCount = 0;
        }

        profileCompleted = true;
        setContentView(R.layout.activity_yjl_part_suppliers_list);
        initViews();

        // Sets the cart badge from CartCache. The list is still empty here, so rows get their cart
        // state later, when loadSuppliers tags them.
        refreshCartState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateCartCall != null) {
            updateCartCall.cancel();
        }
        if (createCartCall != null) {
            createCartCall.cancel();
        }
        if (cartListCall != null) {
            cartListCall.cancel();
        }
        if (suppListCall != null) {
            suppListCall.cancel();
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        if (ActionConstants.actionName.equals(intent.getAction())) {
            String action = intent.getStringExtra("BroadCase_INTENT_type");
            if ("BroadCase_INTENT_type_carts_refresh".equals(action)
                     || "BroadCase_INTENT_type_carts_update".equals(action)) {
                refreshCartState();
            }
        }
    }
}

/*
 * Shows the sellers' offers for one OE part number in two lists, the part itself and its
 * replacements, each with its own filters, price sort, paging and add-to-cart. onCreate reads the
 * part from the intent. With a positive supplier count it requests both lists and the cart;
 * otherwise it fetches only the user profile, to choose an empty-state message. Each goods answer
 * merges cart quantities from CartCache into its rows, stores the server total, and counts itself
 * in loadCount, so the first two answers lay out the tabs, tip and empty view and later answers
 * only refresh the list. One ListView is shared: partMode selects which rows, filters, sort key
 * and adapter are live, and a tab switch rebuilds the adapter for the chosen list. Cart changes,
 * from this screen's add button or from broadcasts, go through refreshCartState, which resyncs row
 * quantities and the title-bar badge.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartSupplierAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartSuppliers;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSuppGoods;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserInfoAddActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.StorageUtils;
import app.util.ToastUtils;
import app.widget.util.CartHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLPartsSuppliersReplacementsListActivity extends YJLBaseActivity {
    private RelativeLayout rootLayout;

    private YJLTitleBar titleBar;

    private TextView filterText;
    private TextView filterClearText;
    private TextView orderText;

    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView priceText;

    private LinearLayout switchLayout;
    private TextView partTabText;
    private TextView replaceTabText;

    private TextView listTipsText;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTipText;
    private TextView emptyTipSubText;
    private Button emptyButton;

    private String title;
    /**
     * Next page to request when loading more parts. A fresh load always asks for page 1 and then
     * sets this to 2 if rows came back.
     */
    private int partPage = 1;
    /**
     * Server total of part offers for the current filters. It drives the tab labels, the empty
     * view, and whether filtering, sorting and load-more are allowed.
     */
    private int partTotal = 0;
    private String oeNumber = "";
    private String vehicleBrand;
    private String factoryPrice;
    private int replacePage = 1;
    private int replaceTotal = 0;
    /**
     * Supplier count from the intent. Zero or less sends onCreate down the profile-only path and
     * makes openFilter do nothing.
     */
    private int supplierCount = 0;
    /**
     * Number of goods answers, successes and failures alike, since the activity started. The
     * values 1 and 2 are the two initial loads. The tab and tip layout runs only while this is at
     * most 2, and the progress dialog is dismissed only once it reaches 2.
     */
    private int loadCount = 0;

    /**
     * Starts true and changes only in loadUserInfo, so on the supplier path the cart is never
     * blocked.
     */
    private boolean userNameFilled = true;

    /**
     * Part-list filters as comma-joined strings built in onActivityResult. An empty string means
     * no filter; the replacement list keeps its own three below.
     */
    private String partFilterCities = "";
    private String partFilterSuppliers = "";
    private String partFilterSellers = "";
    /**
     * Sort key sent to the server. toggleSortOrder flips it between price-asc and price-desc.
     */
    private String partSortOrder = "price-asc";

    private String replaceFilterCities = "";
    private String replaceFilterSuppliers = "";
    private String replaceFilterSellers = "";
    private String replaceSortOrder = "price-asc";

    /**
     * Which list is on screen, true for parts. The filter, sort, load-more, click and empty-state
     * paths all read it to pick the matching fields.
     */
    private boolean partMode = true;
    /**
     * Rows of each list. loadGoods clears and appends them in place, and each is handed to its
     * adapter when that adapter is built.
     */
    private ArrayList<YJLModelPartsSuppGoods> partGoods = new ArrayList<>();
    private ArrayList<YJLModelPartsSuppGoods> replaceGoods = new ArrayList<>();
    /**
     * At most one adapter is attached at a time. Each tab switch nulls both and rebuilds the one
     * for the shown list, so null here means that list is not on the ListView.
     */
    private PartSupplierAdapter partsAdapter;
    private PartSupplierAdapter replaceAdapter;
    private Call<WrapperRspEntity<UserInfo>> userInfoCall;
    private Call<WrapperRspEntity> pendingCall;
    private Call<WrapperRspEntity> createCartCall;
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> cartListCall;
    private Call<WrapperRspEntity<YJLModelPartSuppliers>> suppliersCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All five values come from the caller. oeNumber and vehicleBrand are later sent with
        // every goods search and passed to the filter screen.
        title = getIntent().getStringExtra("intent_title");
        oeNumber = getIntent().getStringExtra("intent_oe");
        vehicleBrand = getIntent().getStringExtra("intent_vehbrand");
        factoryPrice = getIntent().getStringExtra("intent_4sPrice");
        supplierCount = getIntent().getIntExtra("intent_supps", 0);

        setContentView(R.layout.activity_yjl_part_suppliers_replacements_list);

        bindViews();
        bindListeners();

        bindHeader();

        // Without suppliers only the profile is fetched, to decide between the no-goods and the
        // fill-in-your-info empty states. Otherwise both lists load from page 1 together, and
        // their two answers, in either order, finish the initial layout through loadCount. The
        // cart list is fetched so that row quantities and the badge match the server.
        if (supplierCount <= 0) {
            loadUserInfo();
        } else {
            loadGoods(true, false);
            loadGoods(false, false);
            loadCartList();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes Retrofit deliver onFailure with isCanceled true, and the callbacks
        // check that to skip UI work on a destroyed screen.
        super.onDestroy();
        if (userInfoCall != null) {
            userInfoCall.cancel();
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (createCartCall != null) {
            createCartCall.cancel();
        }
        if (cartListCall != null) {
            cartListCall.cancel();
        }
        if (suppliersCall != null) {
            suppliersCall.cancel();
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        if (ActionConstants.actionName.equals(intent.getAction())) {
            //更新指定view
            String intentType = intent.getStringExtra("BroadCase_INTENT_type");
            // Both cart broadcast types only resync rows and the badge from CartCache; no request
            // is made here.
            if ("BroadCase_INTENT_type_carts_refresh".equals(intentType)
                    || "BroadCase_INTENT_type_carts_update".equals(intentType)) {
                refreshCartState();
            }
        }
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        titleBar = (YJLTitleBar) findViewById(R.id.activity_yjl_part_supp_replace_title_view);
        filterText = (TextView) findViewById(R.id.act_yjl_parts_supp_replace_filter_text);
        filterClearText = (TextView) findViewById(R.id.act_yjl_parts_supp_replace_filter_text_clear);
        orderText = (TextView) findViewById(R.id.act_yjl_parts_supp_replace_order_text);

        goodsImage = (ImageView) findViewById(R.id.activity_yjl_part_supp_replace_imageView);
        goodsNameText = (TextView) findViewById(R.id.activity_yjl_part_supp_replace_text_goodsName);
        priceText = (TextView) findViewById(R.id.activity_yjl_part_supp_replace_text_price);

        switchLayout = (LinearLayout) findViewById(R.id.activity_yjl_part_supp_replace_switch_layout);
        partTabText = (TextView) findViewById(R.id.activity_yjl_part_supp_replace_switch_part_text);
        replaceTabText = (TextView) findViewById(R.id.activity_yjl_part_supp_replace_switch_replace_text);

        listTipsText = (TextView) findViewById(R.id.activity_yjl_part_supp_replace_list_text_tips);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_yjl_part_supp_replace_refresh_layout);
        // Pull-to-refresh is off. The layout is used only for loading more at the bottom, with
        // setEnableLoadMore toggled per list.
        refreshLayout.setEnableRefresh(false);

        listView = (ListView) findViewById(R.id.activity_yjl_part_supp_replace_list);

        emptyView = findViewById(R.id.act_yjl_part_supp_replace_list_empty);
        emptyImage = (ImageView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_image_tip);
        emptyTipText = (TextView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_text_tips);
        emptyTipSubText = (TextView) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_text_tips_con);
        emptyButton = (Button) emptyView.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_btn);
    }

    private void bindListeners() {
        titleBar.setLeftImageOnClickListener(this::closeActivity);
        titleBar.setRightImageOnClickListener(this::openCart);
        filterText.setOnClickListener(this::openFilter);
        filterClearText.setOnClickListener(this::clearFilter);
        orderText.setOnClickListener(this::toggleSortOrder);

        partTabText.setOnClickListener(this::switchToPartMode);
        replaceTabText.setOnClickListener(this::switchToReplaceMode);

        // The empty-view button is visible only in the missing-user-info state that
        // updateEmptyState sets.
        emptyButton.setOnClickListener(this::openAddUser);

        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        listView.setOnItemClickListener(this::onItemClick);
    }

    private void bindHeader() {
        titleBar.setTitleText(title);
        goodsNameText.setText(context.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, oeNumber));
        // A factory price equal to the string -1.0 means no price, so the fixed placeholder text
        // is shown instead.
        priceText.setText(context.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_price, "-1.0".equals(factoryPrice) ? "暂无" : factoryPrice));
        com.bumptech.glide.DrawableTypeRequest<String> bd;

        // The preview URL is derived from the title, and default_parts is shown until Glide has
        // loaded the image.
        bd = Glide.with(this).load(StorageUtils.getPreviewUrl(title));
        bd.placeholder(R.drawable.default_parts);
        bd.into(goodsImage);
    }

    private void closeActivity(View v) {
        finish();
    }

    private void openCart(View v) {
        // The cart is blocked only when the profile check found no name; see userNameFilled.
        if (!userNameFilled) {
            ToastUtils.showTextAsync(context, "尚未完善个人信息，无法购买");
        } else {
            startTargetActivity(YJLPartsShopCartActivity.class);
        }
    }

    private void openFilter(View v) {
        // Opens the filter screen only when there is something to filter: a positive supplier
        // count and a positive total for the visible list.
        if (supplierCount <= 0) {
            return;
        }
        if (partMode && partTotal <= 0) {
            return;
        }
        if (!partMode && replaceTotal <= 0) {
            return;
        }

        Intent intent = new Intent(context, YJLPartsFilterActivity.class);
        // The mode string mirrors the fourth search argument in loadGoods: empty for parts, only
        // for replacements. The visible list's filters are passed so the filter screen can
        // preselect them. The result comes back in onActivityResult under request code 20134.
        intent.putExtra("INTENT_replMode", partMode ? "" : "only");
        intent.putExtra("INTENT_Str_FilterCities", partMode ? partFilterCities : replaceFilterCities);
        intent.putExtra("INTENT_Str_FilterSupp", partMode ? partFilterSuppliers : replaceFilterSuppliers);
        intent.putExtra("INTENT_FilterSellers", partMode ? partFilterSellers : replaceFilterSellers);
        intent.putExtra("intent_oe", oeNumber);
        intent.putExtra("intent_vehbrand", vehicleBrand);
        startActivityForResult(intent, 20134);
    }

    private void clearFilter(View v) {
        // Resets only the visible list's filters and reloads it from page 1; the other list keeps
        // its filters.
        updateFilterStyle(false);
        if (partMode) {
            partFilterCities = "";
            partFilterSuppliers = "";
            partFilterSellers = "";
        } else {
            replaceFilterSuppliers = "";
            replaceFilterCities = "";
            replaceFilterSellers = "";
        }
        loadGoods(partMode, false);
    }

    private void toggleSortOrder(View v) {
        // Sorting an empty list does nothing. Otherwise the key flips, for example price-asc
        // becomes price-desc, the arrow is redrawn for the new order, and the list reloads from
        // page 1, replacing its rows.
        if (partMode) {
            if (partTotal == 0) {
                return;
            }
            partSortOrder = partSortOrder.equals("price-asc") ? "price-desc" : "price-asc";
        } else {
            if (replaceTotal == 0) {
                return;
            }
            replaceSortOrder = replaceSortOrder.equals("price-asc") ? "price-desc" : "price-asc";
        }
        updateOrderStyle((partMode ? partGoods : replaceGoods).size(), partMode ? partSortOrder : replaceSortOrder);
        loadGoods(partMode, false);
    }

    private void switchToPartMode(View v) {
        if (partMode) {
            return;
        }
        // Filter and sort styles are restored from the part list's own state before partMode
        // flips, since each list keeps its filters and order separately.
        if (TextUtils.isEmpty(partFilterCities) && TextUtils.isEmpty(partFilterSuppliers) && TextUtils.isEmpty(partFilterSellers)) {
            updateFilterStyle(false);
        } else {
            updateFilterStyle(true);
        }
        updateOrderStyle(partGoods.size(), partSortOrder);
        partMode = true;
        updateTabColors(true);
        // Passes list sizes rather than server totals. The message and image set here stay, but
        // refreshPartAdapter below decides visibility again from partGoods' size.
        updateEmptyState(userNameFilled, supplierCount, partGoods.size(), replaceGoods.size());
        // Nulling both adapters makes refreshPartAdapter build a new one and set it on the shared
        // ListView. Notifying an old part adapter would leave the replacement adapter attached.
        replaceAdapter = null;
        partsAdapter = null;
        refreshPartAdapter();
        // Load-more is set again for the newly shown list.
        updateLoadMore();
    }

    private void switchToReplaceMode(View v) {
        if (!partMode) {
            return;
        }
        // The empty view's visibility here comes from refreshReplaceAdapter, which checks
        // replaceGoods' size after the rebuild.
        if (TextUtils.isEmpty(replaceFilterCities) && TextUtils.isEmpty(replaceFilterSuppliers) && TextUtils.isEmpty(replaceFilterSellers)) {
            updateFilterStyle(false);
        } else {
            updateFilterStyle(true);
        }
        updateOrderStyle(replaceGoods.size(), replaceSortOrder);
        partMode = false;
        updateTabColors(false);

        partsAdapter = null;
        replaceAdapter = null;
        refreshReplaceAdapter();
        updateLoadMore();
    }

    /** Loading more follows the list on screen: on while the server holds more of its offers than it shows. */
    private void updateLoadMore() {
        refreshLayout.setEnableLoadMore(partMode ? partGoods.size() < partTotal : replaceGoods.size() < replaceTotal);
    }

    private void openAddUser(View v) {
        startActivity(new Intent(context, YJLUserInfoAddActivity.class));
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Always loads the next page of the visible list. The callback ends the loading state with
        // finishLoadMore.
        loadGoods(partMode, true);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row at position is read from the visible list. Its sku id, its seller company id and
        // the cart quantity merged from CartCache go to the details screen.
        Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
        intent.putExtra("intent_skuid", (partMode ? partGoods : replaceGoods).get(position).getId());
        intent.putExtra("intent_sellerid", (partMode ? partGoods : replaceGoods).get(position).getCompanyId());
        intent.putExtra("intent_qty", (partMode ? partGoods : replaceGoods).get(position).getAmount());
        startActivity(intent);
    }

    /**
     * The adapter's add-button callback; groupPosition picks the row of this adapter's list.
     */
    private void onPartAddClick(View v, int groupPosition, int childPosition, int queryData) {
        addToCart(v, partGoods.get(groupPosition), childPosition, queryData);
    }

    private void onReplaceAddClick(View v, int groupPosition, int childPosition, int queryData) {
        addToCart(v, replaceGoods.get(groupPosition), childPosition, queryData);
    }

    private void loadUserInfo() {
        showProgressDialog();
        // The token is read from preferences with an empty default and sent as is.
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");
        RouteRetrofitClient rrc = RouteRetrofitClient.getInstance(context);
        AccountApi accountApi = rrc.create(AccountApi.class);
        userInfoCall = accountApi.getProfile(token);

        userInfoCall.enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
                dismissProgressDialog();
                if (NetworkHelper.hasData(context, response.body())) {
                    UserInfo ui = response.body().getData();
                    // A profile counts as complete only with a non-null, non-empty name. This flag
                    // then gates the cart and picks the empty-state variant.
                    userNameFilled = ui != null && ui.getName() != null && !"".equals(ui.getName());

                    updateFilterStyle(!TextUtils.isEmpty(partFilterCities) || !TextUtils.isEmpty(partFilterSuppliers) || !TextUtils.isEmpty(partFilterSellers));
                    // This path runs only when supplierCount is zero or less, so the sort control
                    // is drawn grey.
                    updateOrderStyle(supplierCount, "price-asc");
                    // With supplierCount 0 and a complete profile, this shows the no-goods message
                    // in part mode. An incomplete profile, or a negative supplierCount, shows the
                    // add-info state with its button.
                    updateEmptyState(userNameFilled, supplierCount, -1, -1);

                    listTipsText.setVisibility(View.GONE);
                    switchLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable t) {
                // userNameFilled still holds its default here, so the empty state is chosen as for
                // a complete profile.
                if (!call.isCanceled()) {
                    updateEmptyState(userNameFilled, supplierCount, -1, -1);

                    listTipsText.setVisibility(View.GONE);
                    switchLayout.setVisibility(View.GONE);
                }
                dismissProgressDialog();
            }
        });
    }

    private void loadGoods(boolean forPart, boolean loadMore) {
        // Each call shows the progress dialog, but only the callbacks dismiss it, and only once
        // loadCount is at least 2. That holds for every call after the two initial ones.
        showProgressDialog();
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");
        RouteRetrofitClient rrc = RouteRetrofitClient.getInstance(context);
        CartApi cartApi = rrc.create(CartApi.class);
        // Arguments switch by list. The mode string is empty for parts and only for replacements,
        // the vehicle brand goes into one of two slots, and the cities, sellers and sort key come
        // from the chosen list. Both supplier filter strings are sent in every request. The page
        // is 1 for a fresh load and the stored next page when loading more, with 20 rows per page.
        suppliersCall = cartApi.searchSuppliers(token, oeNumber, "", forPart ? "" : "only",
                forPart ? vehicleBrand : "", forPart ? "" : vehicleBrand, forPart ? partFilterCities : replaceFilterCities,
                partFilterSuppliers, replaceFilterSuppliers,
                forPart ? partFilterSellers : replaceFilterSellers, forPart ? partSortOrder : replaceSortOrder,
                loadMore ? (forPart ? partPage : replacePage) + "" : "1", "20", "samx");
        suppliersCall.enqueue(new Callback<WrapperRspEntity<YJLModelPartSuppliers>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelPartSuppliers>> call, Response<WrapperRspEntity<YJLModelPartSuppliers>> response) {
                // Counted first so the checks below see this answer. The first two answers are
                // normally the initial part and replacement loads started in onCreate.
                loadCount++;
                ArrayList<YJLModelPartsSuppGoods> data = null;
                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelPartSuppliers partSupps = response.body().getData();
                    if (forPart) {
                        partTotal = partSupps.getTotalSize();
                    } else {
                        replaceTotal = partSupps.getTotalSize();
                    }
                    // Compares the server's page count with the page that was requested (1 for a
                    // fresh load). With totalPage 3 and page 2 requested, loading more stays
                    // enabled; with page 3 requested it is turned off. Only the answer of the list
                    // on screen sets it; a tab switch sets it for the list it shows.
                    if (forPart == partMode) {
                        refreshLayout.setEnableLoadMore(partSupps.getTotalPage() > (loadMore ? (forPart ? partPage : replacePage) : 1));
                    }
                    data = partSupps.getRows();
                    if (data != null && data.size() > 0) {
                        for (YJLModelPartsSuppGoods temp : data) {
                            // Each row gets the cart id and quantity that CartCache holds for the
                            // same sku and seller, so its add control shows what is already in the
                            // cart.
                            temp.setCartId(CartCache.findCartId(temp.getId(), temp.getCompanyId()));
                            temp.setAmount(CartCache.getQtyBySkuAndSeller(temp.getId(), temp.getCompanyId()));
                        }
                    }
                }

                // Paging: a fresh load that returns rows sets the next page to 2, and a load-more
                // that returns rows advances it by one. For example, a fresh load and then two
                // load-mores with rows request pages 1, 2 and 3 and leave partPage at 4. Empty
                // pages leave the counter unchanged.
                if (loadMore) {
                    refreshLayout.finishLoadMore();
                    if (data != null && data.size() > 0) {
                        if (forPart) {
                            partPage += 1;
                        } else {
                            replacePage += 1;
                        }
                    }
                } else {
                    (forPart ? partGoods : replaceGoods).clear();
                    if (data != null && data.size() > 0) {
                        if (forPart) {
                            partPage = 2;
                        } else {
                            replacePage = 2;
                        }
                    }
                }
                if (data != null && data.size() > 0) {
                    (forPart ? partGoods : replaceGoods).addAll(data);
                }

                // Only the two initial answers lay out the tip, the tabs and the mode, and set
                // load-more from sizes against totals. Later answers keep the mode the user chose.
                if (loadCount <= 2) {
                    updateCountTips(partTotal, replaceTotal);
                    updateLoadMore();
                }
                // This runs after updateCountTips, so its labels replace the ones updateCountTips
                // just set.
                updateTabTitles(partTotal, replaceTotal);

                // From the second answer on, the empty view reflects the server totals and the
                // dialog closes.
                if (loadCount >= 2) {
                    updateEmptyState(userNameFilled, supplierCount, partTotal, replaceTotal);
                    dismissProgressDialog();
                }
                // A part answer redraws only when parts are on screen. A replacement answer
                // redraws only after the initial pair, or during it when the replacement list is
                // the only non-empty one. In the usual initial case updateCountTips has already
                // attached the part list, and the replacement adapter is built when its tab is
                // chosen.
                if (forPart) {
                    if (partMode) {
                        refreshPartAdapter();
                    }
                } else if (loadCount > 2 || (partTotal == 0 && replaceTotal > 0)) {
                    refreshReplaceAdapter();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelPartSuppliers>> call, Throwable t) {
                loadCount++;
                // Canceled calls, such as those cancelled in onDestroy, still count toward
                // loadCount but skip all UI work except closing the dialog.
                if (!call.isCanceled()) {
                    //异常
                    WrapperRspEntity err = NetworkHelper.handleError(context, t);
                    LogUtil.printError(logTag, "errCode");

                    // A failed load-more only ends the loading state as failed; the rows and the
                    // page counter stay.
                    if (loadMore) {
                        refreshLayout.finishLoadMore(false);
                    } else {
                        (forPart ? partGoods : replaceGoods).clear();
                        if (forPart) {
                            partTotal = 0;
                            partTabText.setText("配件列表");
                        } else {
                            replaceTotal = 0;
                            replaceTabText.setText("互换件列表");
                        }
                        if (forPart) {
                            if (partsAdapter != null) {
                                partsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (replaceAdapter != null) {
                                replaceAdapter.notifyDataSetChanged();
                            }
                        }
                        if (loadCount >= 2) {
                            updateEmptyState(userNameFilled, supplierCount, partTotal, replaceTotal);
                        }
                    }

                    // The code no-alliances-or-suppliers refreshes the empty view even during the
                    // initial pair, when loadCount alone would not.
                    if (!TextUtils.isEmpty(err.getCode())) {
                        if ("no-alliances-or-suppliers".equals(err.getCode())) {
                            updateEmptyState(userNameFilled, supplierCount, partTotal, replaceTotal);
                        }
                    }
                }
                if (loadCount >= 2) {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void addToCart(View v, YJLModelPartsSuppGoods bean, int position, int position2) {
        showProgressDialog();
        // Adds the row's minimum order, at least one unit. The position arguments are not used in
        // building the request.
        int minBuyQty = TextUtils.isEmpty(bean.getSwMinBuyQty()) ? 1 : (int) Math.floor(Math.max(1, Double.parseDouble(bean.getSwMinBuyQty())));
        // The body is built from the row's company id, sku id and that quantity, then serialized
        // to JSON with Gson.
        YJLModelHttpCreateCart requestData = new YJLModelHttpCreateCart(bean.getCompanyId(), bean.getId(), minBuyQty, "");
        Gson gson = new Gson();
        String jsonBody = gson.toJson(requestData);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");
        RouteRetrofitClient rrc = RouteRetrofitClient.getInstance(context);
        CartApi cartApi = rrc.create(CartApi.class);
        createCartCall = cartApi.createCart(token, body);
        createCartCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                // Reached only on success. The add animation runs from the tapped view to the cart
                // icon inside the root layout, and the cart is reloaded so the quantities and
                // badge update.
                CartHelper.animateAddToCart(context, v, titleBar.getRightImageView(), rootLayout);
                loadCartList();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled()) {
                    //异常
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }

    private void loadCartList() {
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");
        RouteRetrofitClient rrc = RouteRetrofitClient.getInstance(context);
        CartApi cartApi = rrc.create(CartApi.class);
        cartListCall = cartApi.listCartsLegacy(token);
        cartListCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    ArrayList<YJLModelPartsCart> cartList = response.body().getData();
                    // The fetched carts go into CartCache first, because refreshCartState reads
                    // only from it. A refresh broadcast then goes out.
                    CartCache.setCarts(cartList);
                    refreshCartState();
                    sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");
                }
            }

            // Failures are ignored; rows and the badge keep their last state.
            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {

            }
        });
    }

    private void refreshCartState() {
        // Everything comes from CartCache, so this must run after the cache is updated. Both lists
        // are resynced even though only one adapter is attached, so switching tabs later shows
        // current quantities.
        titleBar.setRightMsgNum(CartCache.getCartCount());

        for (YJLModelPartsSuppGoods bean : partGoods) {
            bean.setAmount(CartCache.getQtyBySkuAndSeller(bean.getId(), bean.getCompanyId()));
            bean.setCartId(CartCache.findCartId(bean.getId(), bean.getCompanyId()));
        }
        if (partsAdapter != null) {
            partsAdapter.notifyDataSetChanged();
        }
        for (YJLModelPartsSuppGoods bean : replaceGoods) {
            bean.setAmount(CartCache.getQtyBySkuAndSeller(bean.getId(), bean.getCompanyId()));
            bean.setCartId(CartCache.findCartId(bean.getId(), bean.getCompanyId()));
        }
        if (replaceAdapter != null) {
            replaceAdapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyState(boolean userFilled, int sellerCount, int partCount, int replaceCount) {
        // Two variants. With a complete profile and a non-negative supplier count, the empty view
        // appears when the visible list's count is zero or less, so -1 counts as empty. Otherwise
        // the add-info variant, with its button and sub-text, always shows.
        if (userFilled && sellerCount >= 0) {
            if (partMode) {
                if (partCount <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);

                    // In part mode the message separates no offers at all from no parts but some
                    // replacements. For example, partCount 0 with replaceCount 5 picks the no-part
                    // message.
                    emptyTipText.setText(getString(replaceCount <= 0 ? R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_goods : R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_part));
                    emptyImage.setImageResource(R.mipmap.b_oos_icon);

                    emptyButton.setVisibility(View.GONE);
                    emptyTipSubText.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (replaceCount <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);

                    // The replacement branch leaves the button and sub-text visibility as they
                    // were.
                    emptyTipText.setText(getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_replace));
                    emptyImage.setImageResource(R.mipmap.b_oos_icon);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            emptyImage.setImageResource(R.mipmap.b_no_information_icon);
            emptyTipText.setText(getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_info));
            emptyButton.setVisibility(View.VISIBLE);
            emptyTipSubText.setVisibility(View.VISIBLE);
        }
    }

    private void updateFilterStyle(boolean hasFilter) {
        // An active filter gets the highlighted icon, orange text and the clear button. setBounds
        // is needed because setCompoundDrawables draws the drawable with the bounds it already
        // has.
        if (hasFilter) {
            filterClearText.setVisibility(View.VISIBLE);

            Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_filter);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filterText.setCompoundDrawables(null, null, drawable, null);
            filterText.setTextColor(getResources().getColor(R.color.COLOR_FF6700));
        } else {
            filterClearText.setVisibility(View.GONE);

            Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_filter_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filterText.setCompoundDrawables(null, null, drawable, null);
            filterText.setTextColor(getResources().getColor(R.color.COLOR_616366));
        }
    }

    private void updateCountTips(int partCount, int replaceCount) {
        // Picks the header layout from the two totals and forces partMode to match. Neither total:
        // tip and tabs hidden. Parts only: a product-count tip and no tabs. Replacements only:
        // tabs in replacement mode. Both: tabs in part mode.
        if (partCount <= 0 && replaceCount <= 0) {
            listTipsText.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
        } else if (replaceCount <= 0) {
            listTipsText.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);

            listTipsText.setText("商品：" + partCount + "种");

            partMode = true;
            refreshLayout.setVisibility(View.VISIBLE);
            refreshPartAdapter();
        } else if (partCount <= 0) {
            listTipsText.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);

            partTabText.setText("配件列表");
            replaceTabText.setText("互换件列表(" + replaceCount + "件)");

            partMode = false;
            updateTabColors(false);
            refreshLayout.setVisibility(View.VISIBLE);
            // The replacement adapter is attached only once both initial answers are in.
            if (loadCount >= 2) {
                refreshReplaceAdapter();
            }
        } else {
            listTipsText.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);

            partTabText.setText("配件列表(" + partCount + "件)");
            replaceTabText.setText("互换件列表(" + replaceCount + "件)");

            partMode = true;
            updateTabColors(true);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshPartAdapter();
        }
    }

    private void updateOrderStyle(int listCount, String sortOrder) {
        // Draws a grey arrow for an empty list; otherwise up for price-asc and down for any other
        // key.
        if (listCount <= 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.b_offer_price_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orderText.setCompoundDrawables(null, null, drawable, null);
            orderText.setTextColor(getResources().getColor(R.color.COLOR_CCCCCC));
        } else {
            Drawable drawable = getResources().getDrawable("price-asc".equals(sortOrder) ? R.mipmap.b_offer_price_up : R.mipmap.b_offer_price_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orderText.setCompoundDrawables(null, null, drawable, null);
            orderText.setTextColor(getResources().getColor(R.color.COLOR_FF6700));
        }
    }

    private void refreshPartAdapter() {
        // Only when a new adapter is built does this also set the empty view's visibility from the
        // row count and wire the add, chat and phone callbacks. An existing adapter is only
        // notified.
        if (partsAdapter == null) {
            if (partGoods == null) {
                partGoods = new ArrayList<>();
            }
            if (partGoods.size() > 0) {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            partsAdapter = new PartSupplierAdapter(context, partGoods);
            listView.setAdapter(partsAdapter);
            partsAdapter.setOnItemActionListener(this::onPartAddClick);
            partsAdapter.setContactListener(new PartSupplierAdapter.OnContactListener() {
                @Override
                public void onChatClick(int position) {
                    // The callbacks index partGoods when they fire, so they also reach rows added
                    // after the adapter was built.
                    startChatWithStaff(partGoods.get(position).getCompanyId());
                }

                @Override
                public void onPhoneClick(int position) {
                    AndroidUtils.dialPhone(YJLPartsSuppliersReplacementsListActivity.this, partGoods.get(position).getPhone());
                }
            });
        } else {
            partsAdapter.notifyDataSetChanged();
        }
    }

    private void refreshReplaceAdapter() {
        // Mirrors refreshPartAdapter for replaceGoods, wiring onReplaceAddClick and the
        // replacement rows' contacts.
        if (replaceAdapter == null) {
            if (replaceGoods == null) {
                replaceGoods = new ArrayList<>();
            }
            if (replaceGoods.size() > 0) {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

            replaceAdapter = new PartSupplierAdapter(context, replaceGoods);
            listView.setAdapter(replaceAdapter);
            replaceAdapter.setOnItemActionListener(this::onReplaceAddClick);
            replaceAdapter.setContactListener(new PartSupplierAdapter.OnContactListener() {
                @Override
                public void onChatClick(int position) {
                    startChatWithStaff(replaceGoods.get(position).getCompanyId());
                }

                @Override
                public void onPhoneClick(int position) {
                    AndroidUtils.dialPhone(YJLPartsSuppliersReplacementsListActivity.this, replaceGoods.get(position).getPhone());
                }
            });
        } else {
            replaceAdapter.notifyDataSetChanged();
        }
    }

    private void updateTabTitles(int partCount, int replaceCount) {
        // A count of zero drops the number in brackets; for example, 12 parts gives the part label
        // followed by (12).
        if (partCount == 0) {
            partTabText.setText("配件列表");
        } else {
            partTabText.setText("配件列表(" + partCount + ")");
        }
        if (replaceCount == 0) {
            replaceTabText.setText("互换件列表");
        } else {
            replaceTabText.setText("互换件列表(" + replaceCount + ")");
        }
    }

    private void updateTabColors(boolean onPartMode) {
        // The active tab gets white text on orange, and the other tab the reverse.
        partTabText.setTextColor(getResources().getColor(onPartMode ? R.color.COLOR_FFFFFF : R.color.COLOR_FF6700));
        partTabText.setBackgroundColor(getResources().getColor(onPartMode ? R.color.COLOR_FF6700 : R.color.COLOR_FFFFFF));

        replaceTabText.setTextColor(getResources().getColor(onPartMode ? R.color.COLOR_FF6700 : R.color.COLOR_FFFFFF));
        replaceTabText.setBackgroundColor(getResources().getColor(onPartMode ? R.color.COLOR_FFFFFF : R.color.COLOR_FF6700));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20134 is the request code openFilter uses, and only result code 11 carries filters.
        if (requestCode == 20134 && resultCode == 11) {
            ArrayList<Integer> INTENT_FilterCity = data.getIntegerArrayListExtra("INTENT_FilterCity");
            ArrayList<String> INTENT_FilterSupp = data.getStringArrayListExtra("INTENT_FilterSupp");
            ArrayList<Integer> INTENT_FilterSellers = data.getIntegerArrayListExtra("INTENT_FilterSellers");
            boolean hasFilterCondition = data.getBooleanExtra("INTENT_Filterhas", false);

            // Each selection list is joined with commas, so cities 3 and 7 become 3,7. A null or
            // empty list gives an empty string, meaning no filter.
            StringBuilder sb_cities = new StringBuilder();
            if (INTENT_FilterCity != null && INTENT_FilterCity.size() > 0) {
                for (int i = 0; i < INTENT_FilterCity.size(); ++i) {
                    sb_cities.append(INTENT_FilterCity.get(i));
                    if (i < INTENT_FilterCity.size() - 1) {
                        sb_cities.append(",");
                    }
                }
            }

            StringBuilder sb_supplies = new StringBuilder();
            if (INTENT_FilterSupp != null && INTENT_FilterSupp.size() > 0) {
                for (int i = 0; i < INTENT_FilterSupp.size(); ++i) {
                    sb_supplies.append(INTENT_FilterSupp.get(i));
                    if (i < INTENT_FilterSupp.size() - 1) {
                        sb_supplies.append(",");
                    }
                }
            }

            StringBuilder sb_sellers = new StringBuilder();
            if (INTENT_FilterSellers != null && INTENT_FilterSellers.size() > 0) {
                for (int i = 0; i < INTENT_FilterSellers.size(); ++i) {
                    sb_sellers.append(INTENT_FilterSellers.get(i));
                    if (i < INTENT_FilterSellers.size() - 1) {
                        sb_sellers.append(",");
                    }
                }
            }

            // Changes are judged against the visible list's current filters before they are
            // overwritten, so these lines must come before the assignments.
            boolean citiesChanged = !sb_cities.toString().equals(partMode ? partFilterCities : replaceFilterCities);
            boolean suppliersChanged = !sb_supplies.toString().equals(partMode ? partFilterSuppliers : replaceFilterSuppliers);
            boolean sellersChanged = !sb_sellers.toString().equals(partMode ? partFilterSellers : replaceFilterSellers);

            if (partMode) {
                partFilterCities = sb_cities.toString();
                partFilterSuppliers = sb_supplies.toString();
                partFilterSellers = sb_sellers.toString();
            } else {
                replaceFilterCities = sb_cities.toString();
                replaceFilterSuppliers = sb_supplies.toString();
                replaceFilterSellers = sb_sellers.toString();
            }

            // The highlight follows the flag returned by the filter screen, not the joined
            // strings.
            updateFilterStyle(hasFilterCondition);

            // Reloads from page 1 only when a filter string changed; applying the same selection
            // again makes no request.
            if (citiesChanged || suppliersChanged || sellersChanged) {
                loadGoods(partMode, false);
            }
        }
    }
}

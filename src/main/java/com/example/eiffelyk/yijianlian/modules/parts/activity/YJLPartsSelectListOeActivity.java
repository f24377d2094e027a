/*
 * Shows a list of OE part results handed over in the launching intent, marks the parts already in
 * the cart, and routes a tapped part to a demand-release or supplier screen. When the query type
 * is "key", pulling up fetches further pages from the server and appends them to the same list the
 * adapter displays. On creation the cart is fetched once, stored in CartCache and announced by
 * broadcast. Cart marks and the title-bar badge are then re-read from CartCache on resume and on a
 * matching broadcast.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsSelectListOeAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLPartsReleaseDemandActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLPartsSelectListOeActivity extends YJLBaseActivity {
    private YJLTitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private YJLPartsSelectListOeAdapter adapter;

    private String brand;//品牌
    private String vehicle;//车型
    /**
     * The adapter is built on this same list instance, so appending to it and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<YJLModelPartsQueryOENew> oeList;
    private String keyword;//关键字
    /**
     * Must be present in the intent, because onCreate calls equals on it; only the value "key"
     * turns on paging.
     */
    private String queryType;
    /**
     * Kept so onDestroy can cancel the cart request; a cancelled call then reaches onFailure,
     * where the isCanceled check suppresses the error report.
     */
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> cartCall;

    //首页数据由 intent 传入，加载更多从第2页开始
    private int pageIndex = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to empty because brand and vehicle are concatenated into one search filter,
        // e.g. brand "A" and no vehicle gives "A" rather than "Anull".
        brand = getIntent().getStringExtra("sp_parts_brand");
        if (brand == null) {
            brand = "";
        }
        vehicle = getIntent().getStringExtra("sp_parts_vehicle");
        if (vehicle == null) {
            vehicle = "";
        }

        oeList = getIntent().getParcelableArrayListExtra("intent_oe_list");
        keyword = getIntent().getStringExtra("intent_keyword");
        queryType = getIntent().getStringExtra("intent_query_type");
        String title = getIntent().getStringExtra("intent_keyword_NAME");

        setContentView(R.layout.activity_yjl_parts_select_list_oe);
        titleBar = findViewById(R.id.yjlTitleBar);
        titleBar.setLeftImageOnClickListener(v -> onBackClick(v));
        titleBar.setRightImageOnClickListener(v -> onCartClick(v));

        if (!TextUtils.isEmpty(title)){
            titleBar.setTitleText(title);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The layout for each row is given here, and oeList is shared rather than copied, as
        // described on the field.
        adapter = new YJLPartsSelectListOeAdapter(R.layout.item_activity_yjl_part_select_list_oe, oeList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(((adapter1, view, position) -> onItemClick(adapter1, view, position)));


        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOePage(pageIndex);
            }
        });
        // Other query types show only the page supplied by the intent, with no paging footer.
        if (queryType.equals("key")) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        // Shows a progress dialog that each callback of the cart request dismisses.
        loadCartList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartCall != null) {
            cartCall.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading CartCache here shows cart changes made while this screen was in the
        // background.
        refreshCartState();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Both the shared action name and the cart-refresh type extra must match; other broadcasts
        // on that action are ignored.
        if (ActionConstants.actionName.equals(intent.getAction())
                && "BroadCase_INTENT_type_carts_refresh".equals(
                intent.getStringExtra("BroadCase_INTENT_type"))){
            refreshCartState();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCartClick(View v) {
        startTargetActivity(YJLPartsShopCartActivity.class);
        // Clears the badge as the cart screen opens; the next refreshCartState sets it again from
        // CartCache.
        titleBar.setRightMsgNum(0);
    }

    private void onItemClick(BaseRecyclerViewAdapter adapter, View view, int position) {
        YJLModelPartsQueryOENew item = oeList.get(position);
        // A part with no sellers opens the demand screen for result 3000, which onActivityResult
        // handles. Otherwise the supplier list opens, carrying the seller count and 4S price.
        if (item.getSellersCount() == 0) {
            Intent intent = new Intent(context, YJLPartsReleaseDemandActivity.class);
            intent.putExtra("intent_vehbrand", item.getVehBrand());
            intent.putExtra("intent_oe", item.getOeCode());
            intent.putExtra("intent_title", item.getStdName());
            startActivityForResult(intent, 3000);
        } else {
            Intent intent = new Intent(context, YJLPartsSuppliersReplacementsListActivity.class);
            intent.putExtra("intent_title", item.getStdName());
            intent.putExtra("intent_oe", item.getOeCode());
            intent.putExtra("intent_vehbrand", item.getVehBrand());
            intent.putExtra("intent_supps", item.getSellersCount());
            intent.putExtra("intent_4sPrice", item.getPrice4s());
            startActivity(intent);
        }
    }

    /**
     * Requests one page of 20 results with the saved token, the keyword, the query type and the
     * combined brand-plus-vehicle filter.
     */
    private void loadOePage(int page) {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .searchOe((String) UserPrefs.getValue(context, "SP_Token", ""), keyword,
                        queryType, page, 20, brand+vehicle)
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
                        dismissProgressDialog();
                        // Stops the load-more footer immediately, whatever the outcome.
                        refreshLayout.finishLoadMore(0);
                        if (NetworkHelper.hasData(context, response.body())){
                            ArrayList<YJLModelPartsQueryOENew> list =  response.body ().getData();
                            // A full page of 20 means more may follow. For example, 20 results
                            // keep paging open, while 7 results or a null list mark the end.
                            if (list != null && list.size() >= 20){
                                refreshLayout.setNoMoreData(false);;
                            }else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // Advances on every response that has data, even an empty list, so the
                            // next pull asks for the following page.
                            pageIndex += 1;
                            if (list != null && list.size() > 0) {
                               oeList.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            // When the response has no data, pageIndex is not advanced, so the
                            // next pull retries the same page.
                            showToast("\u4eb2\uff0c\u672a\u83b7\u53d6\u5230\u914d\u4ef6\u6570\u636e~");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable throwable) {
                        dismissProgressDialog();
                        // A cancelled call is not reported as an error; the footer is still
                        // finished below.
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, throwable);
                        }
                        refreshLayout.finishLoadMore(0);
                    }
                });
    }

    private void loadCartList(){
        showProgressDialog();
        // Stored in cartCall so it can be cancelled in onDestroy.
        cartCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""));
        cartCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                dismissProgressDialog();
                if (NetworkHelper.hasData(context, response.body())) {
                    // The cache must be filled before refreshCartState, which reads the count and
                    // OE codes from it.
                    CartCache.setCarts(response.body().getData());
                    refreshCartState();

                    //发送广播
                    sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");

                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable throwable) {
                dismissProgressDialog();
                // Only real failures are reported; the progress dialog is dismissed either way.
                if (!call.isCanceled()){
                    NetworkHelper.handleError(context,throwable);
                }
            }
        });

    }

    private void refreshCartState(){
        titleBar.setRightMsgNum(CartCache.getCartCount());
        // Sets each part's selected flag to whether its OE code is in the cached cart, so parts
        // removed from the cart are unmarked too.
        for (YJLModelPartsQueryOENew item: oeList){
            item.setSelect(CartCache.containsOeCode(item.getOeCode()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful demand release from request 3000 also closes this list and passes RESULT_OK
        // back to its caller.
        if (resultCode == RESULT_OK && requestCode == 3000) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

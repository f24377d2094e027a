/*
 * Shows one tab of orders filtered by status, paged from the order API ten at a time into a
 * RecyclerView with pull-to-refresh and load-more. onCreate maps the pager number argument to a
 * status filter, and initViews wires the views and listeners. Each time the tab becomes visible,
 * page 1 is reloaded, unless the user just left for a detail, chat or phone screen, in which case
 * that one reload is skipped. loadOrders sends an async request, and its callback updates
 * pageIndex, the adapter items, the no-more-data state and the empty or error view.
 */
package com.example.eiffelyk.yijianlian.modules.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetailActivity;
import com.example.eiffelyk.yijianlian.modules.order.adapter.YJLOrderAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderBean;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
* 订单中心child Fragment
*/

public class YJLOrderChildNewFragment extends YJLBaseFragment {

    /**
     * Number of rows asked for in each request.
     */
    private static int PAGE_SIZE = 10;

    private int pagerNum;
    /**
     * Status filter sent with each request; it stays empty for pager 0, for pager numbers outside
     * 0 to 4, and when there are no arguments.
     */
    private String orderStatus = "";

    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private YJLOrderAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Next page to request on load-more. Each successful page-1 response resets it to 1, and each
     * successful response then increments it, so after page 1 it is 2.
     */
    private int pageIndex = 1;  //下一页

    /**
     * Cleared when the user leaves for a detail, chat or phone screen, so the next time the tab
     * becomes visible it skips one reload.
     */
    private boolean shouldReload = true;


    public static YJLOrderChildNewFragment newInstance(Bundle args) {
        YJLOrderChildNewFragment fragment = new YJLOrderChildNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragement_yjl_order_child_new;
    }

    @Override
    protected void initViews(View view) {
        emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        emptyLayout.setOnRefreshListener(emptyLayout -> onRetry(emptyLayout));
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);


        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh always starts again from page 1, and the response replaces the
                // list.
                loadOrders(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the page after the last one received.
                loadOrders(pageIndex);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new YJLOrderAdapter();
        bindAdapterListeners();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Triggered from the empty or error view; it shows the progress dialog and reloads from page
     * 1.
     */
    private void onRetry(EmptyLayout emptyLayout) {
        showProgressDialog();
        loadOrders(1);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // For example, tapping an order sets the flag false. On return, this branch skips the
            // load and sets the flag back to true, so the following visibility change reloads
            // again.
            if (shouldReload) {
                showProgressDialog();
                loadOrders(1);
            } else
                shouldReload = true;
        }

    }

    private void bindAdapterListeners() {
        adapter.setChildClickListener((adapter, view, position, id) -> onItemChildClick(adapter,  view, position, id));
        adapter.setItemClickListener((adapter, view, position, id) -> onItemClick(adapter,  view, position, id));
    }

    private void onItemClick(YJLOrderAdapter adapter, View view, int position, int id) {
        Intent intent = new Intent(hostActivity, YJLOrderDetailActivity.class);
        // The position from the click indexes the adapter's current items.
        intent.putExtra("intent_orderid", this.adapter.getItems().get(position).getId());
        startActivity(intent);
        shouldReload = false;
    }

    private void onItemChildClick(YJLOrderAdapter adapter, View view, int position, int id) {
        List<YJLModelOrderItem> items = adapter.getItems();
        // Guards the position lookups below against an empty or missing item list.
        if (items == null || items.size() == 0 )
            return;
        switch (view.getId()) {
            case R.id.iv_chat:

                if (getActivity() instanceof YJLMainActivity){
                    YJLMainActivity activity  = (YJLMainActivity ) getActivity();
                    activity.startChatWithStaff(items.get(position).getSellerId());
                    // Set only when the chat actually starts, so a host that is not the main
                    // activity still reloads on return.
                    shouldReload = false;
                }
                break;
            case R.id.iv_phone:
                AndroidUtils.dialPhone(hostActivity, items.get(position).getSellerPhone()) ;
                shouldReload = false;
                break;
            case R.id.bt_confirm:
                showToast("按钮");
                break;
                default :
                    break;
        }
    }

    private void loadOrders(int page) {
        RouteRetrofitClient client = RouteRetrofitClient.getInstance(hostActivity);
        OrderPayApi api = client.create(OrderPayApi.class);
        // The user token is read from preferences on every call, so each request uses the current
        // stored value.
        Call<WrapperRspEntity<YJLModelOrderBean>> call = api.listOrders((String) UserPrefs.getValue(hostActivity, "SP_Token", ""),
                orderStatus,
                page,
                PAGE_SIZE);
        call.enqueue(new Callback<WrapperRspEntity<YJLModelOrderBean>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelOrderBean>> call, Response<WrapperRspEntity<YJLModelOrderBean>> response) {
                // The empty view is hidden first and shown again below only if no items remain.
                emptyLayout.setVisibility(View.GONE);
                dismissProgressDialog();

                // Both animations are finished whichever gesture started the request, with zero
                // delay.
                refreshLayout.finishRefresh(0);
                refreshLayout.finishLoadMore(0);

                if (NetworkHelper.hasData(hostActivity, response.body())) {

                    YJLModelOrderBean orderResp = response.body().getData();
                    if (orderResp != null) {
                        // For example, if totalPage is 3, a response for page 3 marks the list as
                        // fully loaded, while a response for page 2 re-enables load-more.
                        if (page >= orderResp.getTotalPage()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();  //全部加载完毕
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }

                        List<YJLModelOrderItem> orders = orderResp.getRows();
                        // A page-1 response replaces the current list rather than appending to it.
                        if (page == 1) {
                            adapter.clearItems();
                            pageIndex = 1;
                        }
                        // Incremented even when the page has no rows. For example, after page 1 it
                        // is 2, and a load-more that returns page 2 makes it 3.
                        pageIndex = pageIndex + 1;

                        if (orders != null && orders.size() > 0) {
                            adapter.addItems(orders);
                        }

                    }
                }

                // Runs even when the response carried no data, so the list always reflects the
                // adapter's current items.
                adapter.notifyDataSetChanged();

                // The empty placeholder appears only when nothing is loaded; an empty later page
                // leaves existing rows visible.
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    emptyLayout.showEmpty(R.drawable.error_empty_order, "还没有订单哦～");
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelOrderBean>> call, Throwable t) {
                dismissProgressDialog();
                refreshLayout.finishRefresh(0);
                refreshLayout.finishLoadMore(0);
                WrapperRspEntity rspEntity = NetworkHelper.handleError(hostActivity, t) ;
                // On failure, rows already shown stay visible, and the error view appears only
                // when the list is empty.
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    emptyLayout.showError(rspEntity);
                }

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            pagerNum = arguments.getInt("intent_pager_num");
            // Pager numbers 1 to 3 map to the single status codes "9", "2" and "3"; pager 4 sends
            // the comma-separated list "4,5,6,7".
            if (pagerNum == 0) {
                orderStatus = "";
            } else if (pagerNum == 1) {
                orderStatus = "9";
            } else if (pagerNum == 2) {
                orderStatus = "2";
            } else if (pagerNum == 3) {
                orderStatus = "3";
            } else if (pagerNum == 4) {
                orderStatus = "4,5,6,7";
            }
        }

    }
}

/*
 * Shows a paged list of notices fetched through NoticeApi with the stored "SP_Token". Pages hold
 * PAGE_SIZE rows and sit in a ListView inside a SmartRefreshLayout. The pull callbacks and the
 * empty view all go through loadNotices. Its response merges rows into the shared notices list,
 * which the adapter reads, and then decides whether the list or the empty view is visible. Tapping
 * an item first sends a separate mark-as-read request if it is unread, then opens the customer or
 * order screen. Only the latest load request is kept, so onDestroy can cancel it.
 */
package com.example.eiffelyk.yijianlian.modules.chats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.notice.adapter.NoticeListAdapter;
import com.example.eiffelyk.yijianlian.modules.notice.api.NoticeApi;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNotice;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNoticeItem;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetailActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLSystemMsgActivity extends YJLBaseActivity {
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private YJLTitleBar titleBar;

    private ListView listView;
    private NoticeListAdapter noticeAdapter;

    /**
     * Next page to request when loading more. A non-empty first page sets it to 2, and each
     * non-empty later page adds one. An empty or failed page leaves it unchanged, so the same page
     * is asked for again.
     */
    private int page = 1;
    /**
     * Shared with the adapter from onCreate on. It is only changed in place and then notified,
     * never reassigned.
     */
    private ArrayList<YJLModelMsgNoticeItem> notices;
    /**
     * Holds only the most recent load call. markAsRead calls are not stored, so onDestroy cannot
     * cancel them.
     */
    private Call<WrapperRspEntity<YJLModelMsgNotice>> noticeRequest;

    private static int PAGE_SIZE = 20;

    /**
     * pageIndex 1 replaces the list contents, and any other value appends to them. pageIndex is
     * final because both callbacks read it later.
     */
    private void loadNotices(final int pageIndex) {
        noticeRequest = RouteRetrofitClient.getInstance(context).create(NoticeApi.class)
                .getNotices((String)UserPrefs.getValue(context, "SP_Token", ""), "",
                        String.valueOf(pageIndex), "" + PAGE_SIZE);
        noticeRequest.enqueue(new Callback<WrapperRspEntity<YJLModelMsgNotice>>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity<YJLModelMsgNotice>> call, @NonNull Response<WrapperRspEntity<YJLModelMsgNotice>> response) {
                dismissProgressDialog();

                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelMsgNotice temp = response.body().getData();
                    // The flag is false once pageIndex reaches getTotalPage. With 3 total pages,
                    // requests 1 and 2 pass true and request 3 passes false.
                    if (temp.getTotalPage() <= pageIndex) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }

                    ArrayList<YJLModelMsgNoticeItem> orders = temp.getRows();
                    if (orders != null && orders.size() > 0) {
                        // Example trace: first load returns rows, so page becomes 2. The next load
                        // more requests 2 and page becomes 3.
                        if(pageIndex == 1){
                            notices.clear();
                            page = 2;
                        } else {
                            page++;
                        }
                        notices.addAll(orders);
                    } else {
                        // An empty first page still clears old rows, so a refresh drops stale
                        // items. An empty later page changes nothing.
                        if(pageIndex == 1){
                            notices.clear();
                        }
                    }

                } else {
                    // A response without data is treated like an empty page.
                    if(pageIndex == 1){
                        notices.clear();
                    }
                }

                noticeAdapter.notifyDataSetChanged();

                // Only first-page results decide between the empty view and the list. The empty
                // view stays tappable to reload page 1.
                if(pageIndex == 1){
                    refreshLayout.finishRefresh();
                    if(notices.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelMsgNotice>> call, Throwable t) {
                dismissProgressDialog();
                // Calls cancelled from onDestroy end here and touch no views.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);

                    if (pageIndex == 1) {
                        if(notices.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        noticeAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }
            }
        });
    }

    /**
     * noticeIds carries one id as a string. It is compared with each item's id in string form, so
     * id 42 matches "42". Only the first match is updated.
     */
    private void markAsRead(final String noticeIds) {
        RouteRetrofitClient.getInstance(context).create(NoticeApi.class)
                .markNoticesRead((String)UserPrefs.getValue(context, "SP_Token", ""), noticeIds)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        // The local status changes on any response, since the body is not checked.
                        // On failure nothing changes, so status stays 0 and the next tap sends the
                        // request again.
                        if (notices != null) {
                            for (YJLModelMsgNoticeItem notice : notices) {
                                if (("" + notice.getId()).equals(noticeIds)) {
                                    notice.setStatus(1);
                                    noticeAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                    }
                });
    }

    private void initListeners() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotices(1);
            }
        });

        // One callback reloads from page 1, and the other requests the stored next page.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadNotices(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadNotices(page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigation below does not wait for the read request to finish.
                if(notices.get(position).getStatus() == 0){
                    markAsRead("" + notices.get(position).getId());
                }

                // Association types other than "customer" and "order" only get marked read.
                if ("customer".equals(notices.get(position).getAssociationType())) {
                    Intent intent = new Intent(context, YJLUserSuppsActivity.class);
                    startActivity(intent);
                } else {
                    if("order".equals(notices.get(position).getAssociationType())){
                        Intent intent = new Intent(context, YJLOrderDetailActivity.class);
                        intent.putExtra("intent_orderid", notices.get(position).getAssociationId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_yjl_msg);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.fragment_yjl_msg_refreshlayout);
        titleBar = (YJLTitleBar) findViewById(R.id.fragment_yjl_msg_title);
        emptyView = (TextView) findViewById(R.id.fragment_yjl_msg_empty);

        listView = (ListView) findViewById(R.id.act_yjl_user_address_list_list);

        titleBar.setTitleText("消息中心");
        titleBar.setLeftImageOnClickListener(v -> onBackClick(v));

        // Hidden until the first page decides whether the list or the empty view shows.
        refreshLayout.setVisibility(View.GONE);

        // Created before the adapter, the listeners and the first load, because all of them use
        // this list.
        notices = new ArrayList<YJLModelMsgNoticeItem>();
        noticeAdapter = new NoticeListAdapter(this, notices);
        listView.setAdapter(noticeAdapter);

        initListeners();
        // Only the initial load shows the dialog, but every response and failure dismisses it.
        showProgressDialog();
        loadNotices(1);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With Retrofit, cancelling an enqueued call reports onFailure with isCanceled true, which
        // that callback skips.
        if(noticeRequest != null){
            noticeRequest.cancel();
        }
    }
}

package com.example.eiffelyk.yijianlian.modules.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNotice;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNoticeItem;
import com.example.eiffelyk.yijianlian.modules.notice.adapter.NoticeListAdapter;
import com.example.eiffelyk.yijianlian.modules.notice.api.NoticeApi;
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

/**
 * Message list with pull-to-refresh and load-more, plus an unread count that is shown in the title
 * and on the main screen's third tab badge.
 */
public class YJLSystemMsgFragment extends YJLBaseFragment {

    private static int PAGE_SIZE = 20;

    private ListView listView;
    private YJLTitleBar titleBar;
    private SmartRefreshLayout refreshLayout;

    private NoticeListAdapter adapter;
    private ArrayList<YJLModelMsgNoticeItem> notices;
    private TextView emptyView;
    private Call<WrapperRspEntity<YJLModelMsgNotice>> msgRequest;
    /**
     * The next page to fetch when loading more. A refresh always asks for page 1 and then sets
     * this to 2.
     */
    private int pageIndex = 1;

    /**
     * loadMore=false replaces the list starting from page 1. loadMore=true appends pageIndex. If a
     * page comes back empty, pageIndex stays where it is, so the next load-more asks for that same
     * page again.
     */
    private void loadMessages(boolean loadMore) {
        msgRequest = RouteRetrofitClient.getInstance(hostActivity).create(NoticeApi.class).getNotices(
                (String) UserPrefs.getValue(hostActivity, "SP_Token", ""),
                "", loadMore?""+pageIndex:"1", ""+PAGE_SIZE);
        msgRequest.enqueue(new Callback<WrapperRspEntity<YJLModelMsgNotice>>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity<YJLModelMsgNotice>> call, @NonNull Response<WrapperRspEntity<YJLModelMsgNotice>> response) {
                if(NetworkHelper.hasData(hostActivity, response.body())) {
                    YJLModelMsgNotice data = response.body().getData();
                    ArrayList<YJLModelMsgNoticeItem> rs = data.getRows();
                    if(rs!=null && rs.size()>0) {
                        if(!loadMore) {
                            notices.clear();
                            // Page 1 has just loaded, so the next load-more asks for page 2.
                            pageIndex = 2;
                        }
                        else pageIndex++;
                        notices.addAll(rs);
                    }
                    else {
                        if(!loadMore) notices.clear();
                    }
                    // The page count comes from totalPage. For example, totalPage 3 and pageIndex
                    // 3 after two pages loaded turns load-more off, even though page 3 has not
                    // been fetched yet.
                    if(data.getTotalPage() <= pageIndex) refreshLayout.setEnableLoadMore(false);
                    else refreshLayout.setEnableLoadMore(true);
                }
                else {
                    if(!loadMore) {
                        notices.clear();
                    }
                }
                adapter.notifyDataSetChanged();
                // Only a refresh switches between the empty view and the list. A load-more just
                // finishes its footer.
                if(!loadMore) {
                    refreshLayout.finishRefresh();
                    if(notices.size()==0) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    else {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelMsgNotice>> call, Throwable t) {
                // Cancelled in onDestroyView. The views may already be gone, so nothing is
                // touched.
                if(call.isCanceled()) {
                    return;
                }
                else {
                    NetworkHelper.handleError(hostActivity, t);
                }
                // A failed refresh keeps the rows shown; the empty or list visibility follows them.
                if(!loadMore) {
                    if(notices.size()==0) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    else {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(false);
                }
                else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * 刷新未读通知数量
     */
    private void refreshUnreadCount() {
        Call<WrapperRspEntity<YJLModelMsgNotice>> call = RouteRetrofitClient.getInstance(hostActivity).create(NoticeApi.class).getNotices(
                (String) UserPrefs.getValue(hostActivity, "SP_Token", ""),
                "0", "1", "1");
        call.enqueue(new Callback<WrapperRspEntity<YJLModelMsgNotice>>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity<YJLModelMsgNotice>> call, @NonNull Response<WrapperRspEntity<YJLModelMsgNotice>> response) {
                if(NetworkHelper.hasData(hostActivity, response.body())) {
                    YJLModelMsgNotice unReadNotice = response.body().getData();
                    if(unReadNotice.getTotalSize()<=0) {
                        titleBar.setTitleText("消息中心");
                        if(hostActivity!=null) {
                            ((YJLMainActivity) hostActivity).setTabThreeBadge(-1);
                        }
                    }
                    else {
                        titleBar.setTitleText("消息中心（"+unReadNotice.getTotalSize()+"）");
                        if(hostActivity!=null) {
                            ((YJLMainActivity) hostActivity).setTabThreeBadge(unReadNotice.getTotalSize());
                        }
                    }
                }
                else {
                    titleBar.setTitleText("消息中心");
                    if(hostActivity!=null) {
                        ((YJLMainActivity) hostActivity).setTabThreeBadge(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelMsgNotice>> call, Throwable t) {

            }
        });
    }

    /**
     * 标记消息为已读
     * @param noticeId 消息id
     */
    private void markAsRead(String noticeId) {
        Call<WrapperRspEntity> call = RouteRetrofitClient.getInstance(hostActivity).create(NoticeApi.class).markNoticesRead(
                (String) UserPrefs.getValue(hostActivity, "SP_Token", ""),
                noticeId);
        call.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                if(notices!=null) {
                    for(YJLModelMsgNoticeItem item : notices) {
                        // Ids are compared as strings because the caller passes the id
                        // concatenated into a String.
                        if((item.getId()+"").equals(noticeId)) {
                            item.setStatus(1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                refreshUnreadCount();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_msg;
    }

    /**
     * Tapping the empty view retries a refresh. Pull-down refreshes and pull-up loads more.
     */
    private void bindListeners() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages(false);
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMessages(false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMessages(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 0 is unread. An unread item is marked read, and it still opens its target
                // at the same time.
                if(notices.get(position).getStatus()==0) {
                    markAsRead(""+notices.get(position).getId());
                }
                // The association type picks the screen. Types other than "customer" and "order"
                // only mark the item as read.
                if("customer".equals(notices.get(position).getAssociationType())) {
                    Intent intent = new Intent(hostActivity, YJLUserSuppsActivity.class);
                    startActivity(intent);
                }
               else if("order".equals(notices.get(position).getAssociationType())) {
                    Intent intent = new Intent(hostActivity, YJLOrderDetailActivity.class);
                    intent.putExtra("intent_orderid",notices.get(position). getAssociationId());
                    hostActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.fragment_yjl_msg_refreshlayout);
        titleBar = (YJLTitleBar) rootView.findViewById(R.id.fragment_yjl_msg_title);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_yjl_msg_empty);
        listView = (ListView) rootView.findViewById(R.id.act_yjl_user_address_list_list);

        titleBar.setTitleText("消息中心");
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        // The adapter holds this same list object, so the callbacks change it in place and then
        // call notifyDataSetChanged, instead of replacing it.
        notices = new ArrayList<>();
        adapter = new NoticeListAdapter(hostActivity, notices);
        listView.setAdapter(adapter);
        bindListeners();
        // The unread count is loaded as soon as the views exist. The list itself loads only when
        // the fragment becomes visible.
        refreshUnreadCount();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Each time the fragment becomes visible, both the unread count and page 1 are loaded
        // again.
        if(isVisibleToUser) {
            refreshUnreadCount();
            loadMessages(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(msgRequest!=null) msgRequest.cancel();
    }
}

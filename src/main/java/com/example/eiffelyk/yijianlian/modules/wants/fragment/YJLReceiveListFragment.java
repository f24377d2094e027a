/*
 * Shows the demands the user has received as a paged, pull-to-refresh list with two modes:
 * listType 1 requests the "today" set and 2 requests the "history" set. Both loaders fill the
 * single items list that the adapter displays, and track paging through nextPage. The parent
 * YJLDemandFragment's click opens a filter popup, which switches the mode, reloads page 1 and
 * retitles the selected tab. NotificationPoller calls loadTodayCount, which updates the main
 * activity's badge and, from the second successful poll on, shows a banner that reloads the today
 * list when tapped. When the list is empty, an EmptyLayout takes the refresh layout's place.
 */
package com.example.eiffelyk.yijianlian.modules.wants.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLDemandFragment;
import com.example.eiffelyk.yijianlian.modules.msg.sync.NotificationPoller;
import com.example.eiffelyk.yijianlian.modules.state.WantsApi;
import com.example.eiffelyk.yijianlian.modules.wants.adapter.YJLWantsReceiveDemandListAdapter;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandList;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.ScreenUtils;
import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收到需求列表
 */
public class YJLReceiveListFragment extends YJLBaseFragment {
    /**
     * Rows requested per page; the no-more-data test compares totalSize against requestPage *
     * pageSize.
     */
    private static int pageSize = 10;
    /**
     * Current mode: 1 loads the "today" list and 2 loads the "history" list; the popup selectors
     * set it, and refresh, load-more and retry read it.
     */
    public int listType = 1;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private PopupWindow popupWindow;
    /**
     * Each in-flight call is held so that onDestroy or a mode switch can cancel it; a cancelled
     * call ends in onFailure with isCanceled() true, which skips the error view.
     */
    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> todayCall;
    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> historyCall;
    private Call<WrapperRspEntity> pendingCall;
    private YJLWantsReceiveDemandListAdapter adapter;
    private YJLDemandFragment demandFragment;
    private TabLayout tabLayout;
    /**
     * Popup position worked out once, when the popup is first built, and reused for every later
     * show.
     */
    private int[] popupOffset;
    /**
     * Page that load-more requests next: a page-1 response resets it to 1 and then increments it
     * to 2, and each later successful page adds one more.
     */
    private int nextPage = 1;
    /**
     * Set when scrollToPosition had to scroll toward a target beyond the last visible row; the
     * scroll listener then aims at scrollTarget again once the list is idle.
     */
    private boolean scrollPending;
    private int scrollTarget;
    /**
     * Stays 0 until the first successful poll and is 1 afterwards, so the first poll result only
     * sets the badge and later results also show the banner.
     */
    private long loadCount = 0;
    private TextView notifyView;

    /**
     * Last visibility reported by onVisibilityChanged; a failed today load shows its error only
     * while this is true.
     */
    private boolean isVisibleToUser;

    /**
     * Rows for both modes; the same list is handed to the adapter, so every change here is
     * followed by notifyDataSetChanged.
     */
    private List<YJLModelWantsReleaseDemandListItem> items = new ArrayList<>();

    public static YJLReceiveListFragment newInstance() {
        return new YJLReceiveListFragment();
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean force) {
        super.onVisibilityChanged(visible, force);
        isVisibleToUser = visible;
        if (!visible || force) {
            return;
        }
        if (listType == 1) {
            loadToday(1);
        } else {
            loadHistory(1);
        }
    }

    @Override
    protected void initViews(View view) {
        // Views must be found before setupEmptyLayout and setupList, because both use
        // refreshLayout and recyclerView.
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fragment_yjl_part_release_demand_list_refreshlayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        notifyView = (TextView) view.findViewById(R.id.tv_notify);
        setupEmptyLayout(view);
        setupList();
        loadToday(1);
        // Only a YJLDemandFragment parent wires its receive click to the popup and supplies the
        // tab layout; otherwise demandFragment and tabLayout stay null and tab retitling is
        // skipped.
        if (getParentFragment() instanceof YJLDemandFragment) {
            demandFragment = (YJLDemandFragment) getParentFragment();
            demandFragment.setReceiveClickListener(this::showFilterPopup);
            tabLayout = demandFragment.getTabLayout();
        }
        notifyView.setOnClickListener(this::onNotifyClick);
        // Second half of scrollToPosition's far-target case: once the list settles with the target
        // now in view, the repeated call aligns it to the top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (!scrollPending) return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Finish the pending scroll once the list has come to rest
                    scrollPending = false;
                    scrollToPosition(rv, scrollTarget);
                }
            }
        });

        // The listener is registered before start() and cleared in onDestroy, so the poller stops
        // calling loadTodayCount on a destroyed fragment.
        NotificationPoller poller = NotificationPoller.getInstance();
        poller.setWantsUnreadListener(this::loadTodayCount);
        poller.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_receive_list;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationPoller.getInstance().setWantsUnreadListener(null);
        if (todayCall != null) todayCall.cancel();
        if (historyCall != null) historyCall.cancel();
        if (pendingCall != null) pendingCall.cancel();
    }

    /**
     * Makes the refresh layout visible at first; a retry from the empty layout goes through
     * onEmptyRetry.
     */
    private void setupEmptyLayout(View view) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        emptyLayout.setOnRefreshListener(this::onEmptyRetry);
    }

    /**
     * A pull to refresh reloads page 1 of the current mode, and load-more asks for nextPage. A
     * today refresh also hides the banner, because the fresh results already include the rows it
     * was announcing.
     */
    private void setupList() {
        adapter = new YJLWantsReceiveDemandListAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setPhoneClickListener(this::callPhone);
        adapter.setChatClickListener(this::openDemandDetail);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (listType == 1) {
                    loadToday(1);
                    notifyView.setVisibility(View.GONE);
                } else {
                    loadHistory(1);
                }
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (listType == 1) {
                    loadToday(nextPage);
                } else {
                    loadHistory(nextPage);
                }
            }
        });
    }

    /**
     * Row taps arrive as adapter positions into items; a demand with an empty tel shows a toast
     * instead of dialling.
     */
    private void callPhone(int position) {
        YJLModelWantsReleaseDemandListItem item = items.get(position);
        if (TextUtils.isEmpty(item.getTel())) {
            showToast("很遗憾，该需求未留电话~");
            return;
        }
        AndroidUtils.dialPhone(hostActivity, items.get(position).getTel());
    }

    /**
     * Hands the tapped position to the main activity's startChatWithStaff and does nothing under
     * any other host activity.
     */
    private void openDemandDetail(int position) {
        if (getActivity() instanceof YJLMainActivity) {
            ((YJLMainActivity) getActivity()).startChatWithStaff(position);
        }
    }

    /**
     * The progress dialog shown here is dismissed by the loader's onResponse or onFailure.
     */
    private void onEmptyRetry(EmptyLayout layout) {
        showProgressDialog();
        if (listType == 1) {
            loadToday(1);
            notifyView.setVisibility(View.GONE);
        } else {
            loadHistory(1);
        }
    }

    /**
     * Brings the list to the top and requests page 1 of the "today" set, then hides the banner.
     */
    private void onNotifyClick(View view) {
        scrollToPosition(recyclerView, 0);
        loadToday(1);
        notifyView.setVisibility(View.GONE);
    }

    /**
     * Requests page 1 with a page size of 1 only to read totalSize. The badge gets that total, or
     * -1 when it is zero. Failures are ignored, so a failed poll leaves the badge and banner
     * unchanged.
     */
    private void loadTodayCount() {
        Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call = RouteRetrofitClient.getInstance(getContext()).create(WantsApi.class)
                .listReceivedWants((String) UserPrefs.getValue(getContext(), "SP_Token", ""), "today", 1, 1);
        call.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    YJLModelWantsReleaseDemandList data = response.body().getData();
                    if (getActivity() instanceof YJLMainActivity) {
                        ((YJLMainActivity) getActivity()).setTabFiveBadge(data.getTotalSize() > 0 ? data.getTotalSize() : -1);
                    }
                    // The first successful response only moves loadCount from 0 to 1, and every
                    // later one shows the banner.
                    if (loadCount > 0) {
                        notifyView.setVisibility(View.VISIBLE);
                    } else {
                        loadCount++;
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches one page of the "today" set. Both refresh indicators are stopped before the body is
     * checked, so the spinner ends even when the body has no data. The badge is refreshed from
     * totalSize on each successful page.
     */
    private void loadToday(int requestPage) {
        todayCall = RouteRetrofitClient.getInstance(getContext()).create(WantsApi.class)
                .listReceivedWants((String) UserPrefs.getValue(getContext(), "SP_Token", ""), "today", requestPage, pageSize);
        todayCall.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    YJLModelWantsReleaseDemandList data = response.body().getData();
                    if (getActivity() instanceof YJLMainActivity) {
                        ((YJLMainActivity) getActivity()).setTabFiveBadge(data.getTotalSize() > 0 ? data.getTotalSize() : -1);
                    }
                    // With totalSize 25, page 2 gives 25 <= 20, which is false, so load-more stays
                    // enabled; page 3 gives 25 <= 30, so it is finished with no more data.
                    if (data.getTotalSize() <= requestPage * pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    List<YJLModelWantsReleaseDemandListItem> rows = data.getRows();
                    // Page 1 replaces the list and restarts paging, while later pages append, so
                    // refresh, mode switches and load-more all share this path.
                    if (requestPage == 1) {
                        items.clear();
                        nextPage = 1;
                    }
                    nextPage++;
                    if (rows != null && rows.size() > 0) {
                        items.addAll(rows);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs even when the body has no data; passing null means an empty list shows the
                // "no demands" state, not an error.
                updateEmptyView(null);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable throwable) {
                dismissProgressDialog();
                // Errors are shown only for calls that were not cancelled and while the fragment
                // is visible.
                if (!call.isCanceled() && isVisibleToUser) {
                    WrapperRspEntity entity = NetworkHelper.handleError(hostActivity, throwable);
                    updateEmptyView(entity);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Same paging as loadToday for the "history" set, but the badge is not touched and errors from
     * uncancelled calls are shown whether or not the fragment is visible.
     */
    private void loadHistory(int requestPage) {
        historyCall = RouteRetrofitClient.getInstance(getContext()).create(WantsApi.class)
                .listReceivedWants((String) UserPrefs.getValue(getContext(), "SP_Token", ""), "history", requestPage, pageSize);
        historyCall.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    YJLModelWantsReleaseDemandList data = response.body().getData();
                    if (data.getTotalSize() <= requestPage * pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    List<YJLModelWantsReleaseDemandListItem> rows = data.getRows();
                    if (requestPage == 1) {
                        items.clear();
                        nextPage = 1;
                    }
                    nextPage++;
                    if (rows != null && rows.size() > 0) {
                        items.addAll(rows);
                    }
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView(null);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable throwable) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    WrapperRspEntity entity = NetworkHelper.handleError(hostActivity, throwable);
                    updateEmptyView(entity);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Only an empty list swaps the refresh layout for the empty layout: a null entity shows the
     * empty illustration and text, and anything else shows that error. A non-empty list hides the
     * empty layout.
     */
    private void updateEmptyView(WrapperRspEntity entity) {
        boolean shouldShow = items == null || items.size() == 0;
        if (shouldShow) {
            if (entity == null) {
                emptyLayout.showEmpty(R.drawable.error_empty_wants, "竟然没有需求单～");
            } else {
                emptyLayout.showError(entity);
            }
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup and its two labels, each with a 0.7-scaled suffix after the text "收到", are built
     * on first use only. Later calls reuse them and the offset computed then. The background
     * drawable together with setOutsideTouchable lets a touch outside dismiss the popup.
     */
    private void showFilterPopup(View anchor) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            View contentView = getLayoutInflater().inflate(R.layout.popup_release_demand, null);
            TextView today = contentView.findViewById(R.id.tv_demand_today);
            TextView history = contentView.findViewById(R.id.tv_demand_history);
            SpanTexts.SpanBuilder sb1 = SpanTexts.of("收到");
            sb1.append("(24h)");
            sb1.relativeSize(0.7f);
            today.setText(sb1.build());
            SpanTexts.SpanBuilder sb2 = SpanTexts.of("收到");
            sb2.append("(历史)");
            sb2.relativeSize(0.7f);
            history.setText(sb2.build());
            popupOffset = calculatePopupOffset(anchor, contentView);
            today.setOnClickListener(view -> selectToday(today, history, view));
            history.setOnClickListener(view -> selectHistory(today, history, view));
            popupWindow.setContentView(contentView);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!popupWindow.isShowing()) {
            // The x coordinate is taken 58 pixels left of the right-aligned offset; a popup that
            // is already showing is not shown again.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, popupOffset[0] - 58, popupOffset[1]);
        }
    }

    /**
     * The popup is measured unconstrained and always placed at the right screen edge. It opens
     * above the anchor when the space below is smaller than its height: with a screen height of
     * 1920, an anchor top of 1700 and height 100, only 120 remains below, so a 300-high popup gets
     * y = 1700 - 300 = 1400.
     */
    private int[] calculatePopupOffset(View anchor, View popupContent) {
        int[] offset = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int screenHeight = ScreenUtils.getScreenHeight(anchor.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(anchor.getContext());
        popupContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupContent.getMeasuredHeight();
        int popupWidth = popupContent.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - location[1] - anchorHeight < popupHeight);
        if (isNeedShowUp) {
            offset[0] = screenWidth - popupWidth;
            offset[1] = location[1] - popupHeight;
        } else {
            offset[0] = screenWidth - popupWidth;
            offset[1] = location[1] + anchorHeight;
        }
        return offset;
    }

    /**
     * Moves the checkmark to the history label, closes the popup and switches to mode 2. The
     * pending today call is cancelled so that a late response cannot refill items with today rows.
     * The selected tab's title is then rebuilt from the parent's tabTitle with the new listType.
     */
    private void selectHistory(TextView today, TextView history, View view) {
        today.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        history.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_2, 0);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        listType = 2;
        if (todayCall != null) todayCall.cancel();
        loadHistory(1);
        if (demandFragment != null && tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (tab != null) {
                tab.setText(demandFragment.tabTitle(tabLayout.getSelectedTabPosition(), listType));
            }
        }
    }

    /**
     * Mirror of selectHistory: checks the today label, switches to mode 1, cancels the history
     * call, reloads today page 1 and retitles the tab.
     */
    private void selectToday(TextView today, TextView history, View view) {
        today.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_2, 0);
        history.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        listType = 1;
        if (historyCall != null) historyCall.cancel();
        loadToday(1);
        if (demandFragment != null && tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (tab != null) {
                tab.setText(demandFragment.tabTitle(tabLayout.getSelectedTabPosition(), listType));
            }
        }
    }

    /**
     * Chooses between three cases using the first and last attached children. A target before the
     * first visible row scrolls straight there. A visible target is scrolled by its top offset so
     * it lines up with the top. A target past the last visible row is scrolled into view and
     * recorded as pending. For example, with rows 3 to 8 visible and target 12,
     * smoothScrollToPosition brings row 12 in at the bottom, then the idle callback repeats the
     * call and now takes the middle case.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView
                .getChildCount() - 1));
        if (position < firstVisibleItem) {
            // If item to scroll is before first currently visible item, just call smoothScrollToPosition(int)
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            // If item to scroll is currently visible, scroll to it with smoothScrollBy(int, int)
            int movePosition = position - firstVisibleItem;
            // Keeps getChildAt inside the attached children before reading the target's top.
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
            // Item to scroll is further than last currently visible item, just call smoothScrollToPosition(int).
            // Once the scroll comes to rest, scroll to the target again
            scrollTarget = position;
            scrollPending = true;
        }
    }
}

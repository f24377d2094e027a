/*
 * Shows the user's published demand list in a paged, pull-to-refresh RecyclerView, switching
 * between a today list and a history list through a popup opened from a button in the parent
 * YJLDemandFragment. Both loaders share demandItems, pageIndex and the refresh layout: a page-1
 * response clears the list and resets pageIndex, each successful page increments it, and load-more
 * asks for the page pageIndex names. Choosing a list cancels the other list's in-flight call
 * before loading its page 1. Deletion passes through a confirm dialog, a bounds check and an API
 * call, and updateEmptyState picks list, empty message or error view after each change.
 */
package com.example.eiffelyk.yijianlian.modules.wants.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLDemandFragment;
import com.example.eiffelyk.yijianlian.modules.state.WantsApi;
import com.example.eiffelyk.yijianlian.modules.state.WantsFlags;
import com.example.eiffelyk.yijianlian.modules.wants.adapter.YJLWantsReleaseDemandListAdapter;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandList;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ScreenUtils;
import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLReleaseListFragment extends YJLBaseFragment {

    /**
     * Rows per request, also used to detect the end of data: with a total of 25, page 2 gives 20 <
     * 25 so more may load, while page 3 gives 30 >= 25 and load-more is closed.
     */
    private static int PAGE_SIZE = 10;

    private SmartRefreshLayout refreshLayout;
    private YJLDemandFragment demandFragment;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private YJLWantsReleaseDemandListAdapter adapter;

    /**
     * Latest today-list request; reassigned on every today load, cancelled when switching to
     * history and in onDestroy.
     */
    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> listCall;
    /**
     * Latest history-list request; cancelled when switching to today and in onDestroy.
     */
    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> pendingListCall;
    private Call<WrapperRspEntity> deleteCall;
    /**
     * Built on the first showPopup and reused afterwards, so its content and click handlers are
     * wired only once.
     */
    private PopupWindow popupWindow;
    /**
     * Screen position computed once, when the popup is first built, and reused for every later
     * show.
     */
    private int[] popupLocation;
    /**
     * Last visibility passed to onVisibilityChanged; only the today loader's failure path checks
     * it.
     */
    private boolean userVisible;
    /**
     * Next page for load-more; after any successful page-1 response it is 2.
     */
    private int pageIndex = 1;
    //1: today 2：history
    public int releaseType = 1;

    /**
     * Handed to the adapter in setupList; loaders and deleteDemand mutate it and then notify the
     * adapter.
     */
    private List<YJLModelWantsReleaseDemandListItem> demandItems = new ArrayList<>();

    /**
     * Measures the content with no size limits, right-aligns it to the screen edge and places it
     * below the anchor unless the space below is too small, in which case it goes above. Example:
     * screen height 1920, anchor top 1700 and height 100 leave 120 below; a 300-high popup
     * therefore gets y = 1700 - 300 = 1400.
     */
    private int[] calculatePopupPosition(View anchorView, View contentView) {
        int[] position = new int[2];
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int anchorHeight = anchorView.getHeight();
        int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentHeight = contentView.getMeasuredHeight();
        int contentWidth = contentView.getMeasuredWidth();
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < contentHeight);
        if (isNeedShowUp) {
            position[0] = screenWidth - contentWidth;
            position[1] = anchorLoc[1] - contentHeight;
        } else {
            position[0] = screenWidth - contentWidth;
            position[1] = anchorLoc[1] + anchorHeight;
        }
        return position;
    }

    /**
     * A null rspEntity means no error to report, so an empty list shows the empty message; a
     * non-null one shows that error instead. A non-empty list always wins, so errors from later
     * pages are not shown over existing rows.
     */
    private void updateEmptyState(WrapperRspEntity rspEntity) {
        if (demandItems == null || demandItems.size() == 0) {
            if (rspEntity == null) {
                emptyLayout.showEmpty(R.drawable.error_empty_wants, "竟然没有需求单～");
            } else {
                emptyLayout.showError(rspEntity);
            }
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the request id and the captured item are read at the given position before the call is
     * sent; the caller must have checked that position against demandItems.
     */
    private void deleteDemand(final int position) {
        deleteCall = RouteRetrofitClient.getInstance(getContext()).create(WantsApi.class).deleteWant(
            (String) UserPrefs.getValue(getContext(), "SP_Token", ""),
            demandItems.get(position).getWantId());
        final YJLModelWantsReleaseDemandListItem deletedItem = demandItems.get(position);
        deleteCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                // The item is removed only on a successful response, and it is looked up again
                // because the list may have been reloaded while the request was pending.
                if (!NetworkHelper.isSuccess(getContext(), response.body())) {
                    return;
                }
                final int index = demandItems.indexOf(deletedItem);
                if (index < 0) {
                    return;
                }
                demandItems.remove(index);
                adapter.notifyItemRemoved(index);
                // Rebinds every row from the removed index to the end, since each of them has
                // moved up by one.
                adapter.notifyItemRangeChanged(index, demandItems.size() - index);
                // Passing null means that emptying the list by deletion shows the empty message,
                // not an error.
                updateEmptyState(null);
            }

            // Cancelled calls, such as those from onDestroy, reach this callback and are ignored.
            @Override public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                NetworkHelper.handleError(getContext(), t);
            }
        });
    }

    /**
     * Requests one history page and merges it into demandItems; the response handling mirrors
     * loadTodayDemands except for the call field it uses.
     */
    private void loadHistoryDemands(final int page) {
        pendingListCall = RouteRetrofitClient.getInstance(getContext())
            .create(WantsApi.class)
            .listPublishedHistory((String) UserPrefs.getValue(getContext(), "SP_Token", "")
                , page, PAGE_SIZE);
        pendingListCall.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                dismissProgressDialog();
                // Both finish calls run on every response, since the same callback serves
                // pull-to-refresh and load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    final YJLModelWantsReleaseDemandList demandPage = response.body().getData();
                    if (demandPage.getTotalSize() <= page * PAGE_SIZE) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    final List<YJLModelWantsReleaseDemandListItem> newItems = demandPage.getRows();
                    // A refresh keeps the old rows until its response arrives; after three loaded
                    // pages pageIndex is 4, and a page-1 response resets it to 1 and then to 2.
                    if (page == 1) {
                        demandItems.clear();
                        pageIndex = 1;
                    }
                    // Increments even when the page has no rows.
                    pageIndex++;
                    if (newItems != null && newItems.size() > 0) {
                        demandItems.addAll(newItems);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Also runs when the body has no data, so an empty list then shows the empty
                // message, not an error.
                updateEmptyState(null);
            }

            @Override public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable t) {
                dismissProgressDialog();
                // A cancelled call comes from onDestroy or a switch to the today list, so no error
                // or empty state is shown for it.
                if (!call.isCanceled()) {
                    final WrapperRspEntity rspEntity = NetworkHelper.handleError(hostActivity, t);
                    updateEmptyState(rspEntity);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Requests one today page; it is the list loaded first, the one restored by WantsFlags, and
     * the default on return to view when releaseType is 1.
     */
    private void loadTodayDemands(final int page) {
        listCall = RouteRetrofitClient.getInstance(getContext()).create(WantsApi.class)
            .listPublishedToday((String) UserPrefs.getValue(getContext(), "SP_Token", "")
                , page, PAGE_SIZE);
        listCall.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    final YJLModelWantsReleaseDemandList demandPage = response.body().getData();
                    if (demandPage.getTotalSize() <= page * PAGE_SIZE) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    final List<YJLModelWantsReleaseDemandListItem> newItems = demandPage.getRows();
                    if (page == 1) {
                        demandItems.clear();
                        pageIndex = 1;
                    }
                    pageIndex++;
                    if (newItems != null && newItems.size() > 0) {
                        demandItems.addAll(newItems);
                    }
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState(null);
            }

            @Override public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable t) {
                dismissProgressDialog();
                // Unlike the history loader, failures while the fragment is hidden are dropped
                // silently, so a background reload cannot replace the view with an error.
                if (!call.isCanceled() && userVisible) {
                    final WrapperRspEntity rspEntity = NetworkHelper.handleError(hostActivity, t);
                    updateEmptyState(rspEntity);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Refresh always asks for page 1 and load-more for pageIndex, each routed by releaseType, so
     * releaseType must be changed before a list switch starts loading.
     */
    private void setupList() {
        adapter = new YJLWantsReleaseDemandListAdapter(getContext(), demandItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Deletion is never immediate; the click only opens the confirmation.
        adapter.setDeleteClickListener(position -> showDeleteConfirm(position));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (releaseType == 1) {
                    loadTodayDemands(1);
                } else {
                    loadHistoryDemands(1);
                }
            }

            @Override public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (releaseType == 1) {
                    loadTodayDemands(pageIndex);
                } else {
                    loadHistoryDemands(pageIndex);
                }
            }
        });
    }

    /**
     * Must run before any load, because the load callbacks call updateEmptyState, which uses
     * emptyLayout.
     */
    private void setupEmptyLayout(View parentView) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout = parentView.findViewById(R.id.emptyLayout);
        emptyLayout.setOnRefreshListener(layout -> onEmptyRetry(layout));
    }

    /**
     * The progress dialog shown here is dismissed by the load callbacks on both response and
     * failure.
     */
    private void onEmptyRetry(EmptyLayout layout) {
        showProgressDialog();
        if (releaseType == 1) {
            loadTodayDemands(1);
        } else {
            loadHistoryDemands(1);
        }
    }

    /**
     * The position was captured when the dialog opened; a reload or another delete may have shrunk
     * the list since, so out-of-range positions are dropped.
     */
    private void deleteDemandAt(int position) {
        if (position < 0 || position >= demandItems.size()) {
            return;
        }
        deleteDemand(position);
    }

    /**
     * Marks the today option, closes the popup and reloads page 1 of the today list with deletion
     * enabled. releaseType is set before the load so refresh and load-more follow the new list,
     * and the history call is cancelled first so a late history page cannot merge into today's
     * rows. The parent's selected tab title is then rebuilt from the new releaseType.
     */
    private void onTodaySelected(TextView todayDemands, TextView historyDemands, View popupContentView) {
        todayDemands.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_2, 0);
        historyDemands.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        releaseType = 1;
        adapter.setDeleteVisible(true);
        if (pendingListCall != null) {
            pendingListCall.cancel();
        }
        loadTodayDemands(1);

        //更新需求单标签栏状态
        if (demandFragment != null && tabLayout != null) {
            TabLayout.Tab selectedTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (selectedTab != null) {
                selectedTab.setText(demandFragment.tabTitle(tabLayout.getSelectedTabPosition(), releaseType));
            }
        }
    }

    /**
     * Mirror of onTodaySelected for the history list; delete buttons are hidden there, and the tab
     * title is rebuilt with releaseType 2.
     */
    private void onHistorySelected(TextView todayDemands, TextView historyDemands, View popupContentView) {
        todayDemands.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        historyDemands.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_2, 0);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        releaseType = 2;
        adapter.setDeleteVisible(false);
        if (listCall != null) {
            listCall.cancel();   // a today list still loading must not replace the history
        }
        loadHistoryDemands(1);
        //更新需求单标签栏状态
        if (demandFragment != null && tabLayout != null) {
            TabLayout.Tab selectedTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (selectedTab != null) {
                selectedTab.setText(demandFragment.tabTitle(tabLayout.getSelectedTabPosition(), releaseType));
            }
        }
    }

    public static YJLReleaseListFragment newInstance() {
        return new YJLReleaseListFragment();
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_yjl_release_list;
    }

    /**
     * requireNonNull throws if the fragment has no context; the dialog is skipped when the host
     * activity is finishing, and only the submit action does anything.
     */
    private void showDeleteConfirm(int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog(Objects.requireNonNull(getContext()), R.style.dialog);
        confirmDialog.setDialogTitle("确认要删除所选需求？");
        confirmDialog.setCancelAction("取消", null);
        confirmDialog.setSubmitAction("确认删除", () -> deleteDemandAt(position));
        if (!hostActivity.isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * Opened by the parent's release button; the popup lists the today and history options with
     * their selection handlers.
     */
    private void showPopup(View anchorView) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
            View contentView = getLayoutInflater().inflate(R.layout.popup_release_demand, null);
            final TextView tvTodayDemands = contentView.findViewById(R.id.tv_demand_today);
            final TextView tvHistoryDemands = contentView.findViewById(R.id.tv_demand_history);
            SpanTexts.SpanBuilder todayText = SpanTexts.of("发布");
            todayText.append("(24h)");
            todayText.relativeSize(0.7f);
            tvTodayDemands.setText(todayText.build());
            SpanTexts.SpanBuilder historyText = SpanTexts.of("发布");
            historyText.append("(历史)");
            historyText.relativeSize(0.7f);
            tvHistoryDemands.setText(historyText.build());
            popupLocation = calculatePopupPosition(anchorView, contentView);
            tvTodayDemands.setOnClickListener(view -> onTodaySelected(tvTodayDemands, tvHistoryDemands, view));
            tvHistoryDemands.setOnClickListener(view -> onHistorySelected(tvTodayDemands, tvHistoryDemands, view));
            popupWindow.setContentView(contentView);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Repeated clicks while it is open do nothing; otherwise it is placed at the cached
        // location, shifted 58 pixels left.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START
                , popupLocation[0] - 58, popupLocation[1]);
        }
    }

    /**
     * On returning to view after the first time, page 1 of the current list reloads. In every
     * other case, hiding or the first visibility, a set WantsFlags.refreshing triggers a today
     * reload whatever releaseType is, and the flag is cleared so it fires once.
     */
    @Override public void onVisibilityChanged(boolean visible, boolean init) {
        super.onVisibilityChanged(visible, init);
        userVisible = visible;
        if (visible && !init) {
            if (releaseType == 1) {
                loadTodayDemands(1);
            } else {
                loadHistoryDemands(1);
            }
        } else {
            if (WantsFlags.refreshing) {
                loadTodayDemands(1);
                WantsFlags.refreshing = false;
            }
        }
    }

    /**
     * Order matters: views and the empty layout first, then the adapter, since load callbacks use
     * all of them, then the first today load. The popup and tab updates are wired only under a
     * YJLDemandFragment parent; otherwise demandFragment and tabLayout stay null and tab-title
     * updates are skipped.
     */
    @Override protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.fragment_yjl_part_release_demand_list_refreshlayout);
        recyclerView = rootView.findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        setupEmptyLayout(rootView);
        setupList();
        loadTodayDemands(1);
        if (getParentFragment() instanceof YJLDemandFragment) {
            demandFragment = (YJLDemandFragment) getParentFragment();
            demandFragment.setReleaseClickListener(view -> showPopup(view));
            tabLayout = demandFragment.getTabLayout();
        }
    }

    /**
     * Cancelled calls end in onFailure with isCanceled true, so their callbacks skip error
     * display.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (listCall != null) {
            listCall.cancel();
        }
        if (pendingListCall != null) {
            pendingListCall.cancel();
        }
        if (deleteCall != null) {
            deleteCall.cancel();
        }
    }
}

/*
 * Shows a paged list of the user's published demands, switchable between a today mode and a
 * history mode through a popup under the title bar's right image. onCreate wires views, listeners
 * and the adapter, then loads page 1 of today; the refresh layout's listener reloads page 1 or
 * fetches the page held in pageIndex for the current listMode. Both loaders and the delete call
 * change the shared demands list, notify the adapter, then call refreshEmptyState to swap between
 * the empty view and the list. Pending requests are kept in fields so onDestroy can cancel them,
 * and every failure handler skips error reporting for cancelled calls.
 */
package com.example.eiffelyk.yijianlian.modules.wants.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.state.WantsApi;
import com.example.eiffelyk.yijianlian.modules.wants.adapter.YJLWantsReleaseDemandListAdapter;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandList;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLWantsReleaseDemandListActivity extends YJLBaseActivity {
    /**
     * 分页大小
     */
    private static int PAGE_SIZE = 10;

    private YJLTitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The latest request of each kind is kept here only so onDestroy can cancel it; each new load
     * or delete overwrites its field.
     */
    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> todayRequest;
    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> historyRequest;
    private Call<WrapperRspEntity> cancelRequest;

    private YJLWantsReleaseDemandListAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Screen coordinates computed once, when the popup is first built, and reused for every later
     * showing.
     */
    private int[] popupOffset;
    private View emptyView;

    /**
     * Next page to request on load-more; a page-1 response resets it to 1 and then advances it to
     * 2, and every later successful page advances it by one more.
     */
    private int pageIndex = 1;
    private int listMode = 1; // 1.今日 2.历史
    /**
     * Backing data handed to the adapter in initAdapter; each change to it below is followed by an
     * adapter notify call.
     */
    private List<YJLModelWantsReleaseDemandListItem> demands = new ArrayList<>();

    /**
     * Decides visibility only from the size of demands: with no items the empty view replaces the
     * whole refresh layout, otherwise the list is shown; the list contents are not touched.
     */
    private void refreshEmptyState() {
        if (demands == null || demands.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the top-left screen point for the popup, right-aligned to the screen edge and placed
     * directly below the anchor, or directly above it when the space below the anchor is smaller
     * than the popup's measured height.
     */
    private int[] calculatePopupPosition(View anchorView, View popupView) {
        int[] position = new int[2];
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);// 获取View在整个屏幕中的绝对坐标（将状态栏和标题栏也计算在内）

        // 获取anchorView的高度
        final int anchorHeight = anchorView.getHeight();

        // 获取屏幕的宽高
        int windowHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        int windowWidth = ScreenUtils.getScreenWidth(anchorView.getContext());

        // 计算contentView的高宽
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();

        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (windowHeight - anchorViewLocation[1] - anchorHeight < popupHeight);

        if (isNeedShowUp) {
            // Both branches use the same x: a 1080 px wide screen and a 400 px wide popup give x =
            // 680, so the popup's right edge meets the screen edge.
            position[0] = windowWidth - popupWidth;
            position[1] = anchorViewLocation[1] - popupHeight;
        } else {
            position[0] = windowWidth - popupWidth;
            position[1] = anchorViewLocation[1] + anchorHeight;
        }
        return position;
    }

    /**
     * Sends the delete for the item at position and, once the server answers "ok", removes that
     * row locally and refreshes the empty state.
     */
    private void deleteDemand(final int position) {
        showProgressDialog();
        cancelRequest = RouteRetrofitClient.getInstance(context).create(WantsApi.class).deleteWant((String) UserPrefs.getValue(context, "SP_Token", ""), demands.get(position).getWantId());
        final YJLModelWantsReleaseDemandListItem deletedItem = demands.get(position);
        cancelRequest.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                // The item is looked up again, as the list may have changed while the request was pending.
                final int index = demands.indexOf(deletedItem);
                if (!NetworkHelper.isSuccess(context, response.body()) || index < 0) {
                    return;
                }
                demands.remove(index);
                adapter.notifyItemRemoved(index);
                // Rebinds the rows that shifted up so their positions stay current: with 5 items
                // and position 1 deleted, 4 remain and rows 1 to 3 (count 4 - 1 = 3) are rebound.
                adapter.notifyItemRangeChanged(index, demands.size() - index);
                refreshEmptyState();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                // A call cancelled from onDestroy also lands here; error reporting is skipped for
                // it, but the progress dialog is still dismissed.
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches one page of history; a page-1 response replaces the list and any other page appends
     * to it.
     */
    private void loadHistory(final int page) {
        showProgressDialog();
        historyRequest = RouteRetrofitClient.getInstance(context).create(WantsApi.class).listPublishedHistory((String) UserPrefs.getValue(context, "SP_Token", ""), page, PAGE_SIZE);
        historyRequest.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                if(NetworkHelper.hasData(context, response.body())) {
                    YJLModelWantsReleaseDemandList data = response.body().getData();
                    // Decides from the total count whether another page exists: with 25 items in
                    // total, page 3 covers up to 30 so false is passed to E, while page 2 covers
                    // only 20 so true is passed.
                    if(data.getTotalSize() <= page * PAGE_SIZE) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    List<YJLModelWantsReleaseDemandListItem> items = data.getRows();
                    // A page-1 response clears earlier items and resets pageIndex, so after the
                    // increment below the next load-more asks for page 2.
                    if(page == 1) {
                        demands.clear();
                        pageIndex = 1;
                    }
                    pageIndex++;
                    // An empty or missing rows list still counts as a loaded page: pageIndex has
                    // already advanced and only the adapter is notified.
                    if(items != null && items.size() > 0) {
                        demands.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs even when hasData fails, so a response without data on an empty list still
                // shows the empty view.
                refreshEmptyState();
                // Page 1 calls q and every other page calls l, the same split the failure handler
                // uses.
                if(page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable t) {
                // For a cancelled call the refresh layout is left untouched and only the progress
                // dialog is dismissed.
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                    if(page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same flow as loadHistory, using the today endpoint and todayRequest; a change to paging or
     * empty handling has to be made in both.
     */
    private void loadToday(final int page) {
        showProgressDialog();
        todayRequest = RouteRetrofitClient.getInstance(context).create(WantsApi.class).listPublishedToday((String) UserPrefs.getValue(context, "SP_Token", ""), page, PAGE_SIZE);
        todayRequest.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandList>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandList>> response) {
                if(NetworkHelper.hasData(context, response.body())) {
                    YJLModelWantsReleaseDemandList data = response.body().getData();
                    if(data.getTotalSize() <= page * PAGE_SIZE) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    List<YJLModelWantsReleaseDemandListItem> items = data.getRows();
                    if(page == 1) {
                        demands.clear();
                        pageIndex = 1;
                    }
                    pageIndex++;
                    if(items != null && items.size() > 0) {
                        demands.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                }
                refreshEmptyState();
                if(page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> call, Throwable t) {
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                    if(page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    private void initAdapter() {
        adapter = new YJLWantsReleaseDemandListAdapter(context, demands);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The adapter reports a row position, and a confirmation dialog is shown before any
        // request is sent.
        adapter.setDeleteClickListener(position -> confirmDelete(position));
    }

    /**
     * Sets the empty view's text and starts with the list visible; the first load result then
     * decides through refreshEmptyState.
     */
    private void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        TextView tv = (TextView) findViewById(R.id.tv_content);
        tv.setText("暂无发布的需求~");
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        titleBar.setLeftImageOnClickListener(v -> onBackClicked(v));
        titleBar.setRightImageOnClickListener(v -> onRightClicked(v));
        // Callback b always reloads page 1 and f requests the page stored in pageIndex, each for
        // the mode held in listMode.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if(listMode == 1) {
                    loadToday(1);
                } else {
                    loadHistory(1);
                }
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if(listMode == 1) {
                    loadToday(pageIndex);
                } else {
                    loadHistory(pageIndex);
                }
            }
        });
    }

    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.activity_yjl_part_release_demand_list_title);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_yjl_part_release_demand_list_refreshlayout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_yjl_part_release_demand_list_rv);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRightClicked(View view) {
        showPopup(titleBar.getRightImageView());
    }

    /**
     * Re-checks the position at confirmation time because demands may have been cleared or
     * reloaded while the dialog was open; an out-of-range position does nothing.
     */
    private void deleteDemandAt(int position) {
        if(position >= 0 && position < demands.size()) {
            deleteDemand(position);
        }
    }


    /**
     * Switching mode dismisses the popup, turns delete visibility on and reloads from page 1, so
     * pageIndex restarts for the new mode.
     */
    private void showToday(View view) {
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        listMode = 1;
        adapter.setDeleteVisible(true);
        loadToday(1);
        titleBar.setTitleText(getString(R.string.activity_yjl_parts_release_demand_today));
    }

    /**
     * History mode turns delete visibility off and reloads page 1 from the history endpoint.
     */
    private void showHistory(View view) {
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        listMode = 2;
        adapter.setDeleteVisible(false);
        loadHistory(1);
        titleBar.setTitleText(getString(R.string.activity_yjl_parts_release_demand_history));
    }

    private void confirmDelete(final int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, R.style.dialog);
        confirmDialog.setDialogTitle("确认要删除所选需求？");
        confirmDialog.setCancelAction("取消", null);
        confirmDialog.setSubmitAction("确认删除", () -> deleteDemandAt(position));
        // The dialog is not shown once the activity is finishing, so a late click does not try to
        // show it.
        if(!isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * The popup and its offset are built on the first call only; later calls reuse them and show
     * the window only when it is not already showing.
     */
    private void showPopup(View view){
        if(popupWindow == null) {
            popupWindow=new PopupWindow(this);
            View contentView = getLayoutInflater().inflate(R.layout.popup_release_demand, null);
            contentView.setAlpha(0.5f);
            // The offset is computed against the view passed in on first use and is never
            // recomputed.
            popupOffset = calculatePopupPosition(view, contentView);

            View todayTv = contentView.findViewById(R.id.tv_demand_today);
            View historyTv = contentView.findViewById(R.id.tv_demand_history);

            todayTv.setOnClickListener((v) -> showToday(v));
            historyTv.setOnClickListener((v) -> showHistory(v));

            popupWindow.setContentView(contentView);
            // 设置PopupWindow外部区域是否可触摸
            popupWindow.setOutsideTouchable(true);
            // A non-null background is what lets outside touches dismiss a PopupWindow on older
            // platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable()); //设置PopupWindow的背景
        }
        if (!popupWindow.isShowing()) {
            // Positioned from the screen's top-left corner, so the computed absolute coordinates
            // apply directly; x is shifted 40 px left of the right-aligned position.
            popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP, popupOffset[0] - 40, popupOffset[1]);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_part_release_demand_list);

        // Order matters: initEmptyView and bindListeners use views found in initViews, and the
        // adapter must exist before the first load response notifies it.
        initViews();
        initEmptyView();
        bindListeners();
        initAdapter();

        loadToday(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(todayRequest != null) {
            todayRequest.cancel();
        }
        if(historyRequest != null) {
            historyRequest.cancel();
        }
        if(cancelRequest != null) {
            cancelRequest.cancel();
        }
    }
}

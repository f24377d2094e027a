/*
 * Shows the signed-in user's suppliers as a paged list with pull-to-refresh, load-more and a
 * multi-select delete mode. loadSuppliers fetches one page at a time and keeps two parallel lists
 * index-aligned: the suppliers shown by the adapter and the adapter's per-row selection flags. A
 * long press enters selection mode, clicks toggle rows, and the host YJLUserSuppsActivity is told
 * the running count. Deletion sends the selected supplier ids as one JSON string and, on success,
 * removes those rows from both lists. When the list is empty, an empty view offers to add a
 * supplier, first asking the user to complete their profile if needed.
 */
package com.example.eiffelyk.yijianlian.modules.user.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.modules.user.adapter.YJLUserSuppsAdapter;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliers;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersItem;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Works fully only inside YJLUserSuppsActivity; under another host the chat, selection-count,
 * user-info and invite calls are skipped.
 */
public class YJLUserSuppsFragment extends YJLBaseFragment
{

    private ImageButton deleteButton;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private YJLUserSuppsAdapter adapter;

    /**
     * Next page to request; page 1 resets it to 1 and each accepted response adds one, so after
     * the first page it is 2.
     */
    private int pageIndex = 1;

    /**
     * Both calls are kept so onDestroyView can cancel whichever request is still in flight.
     */
    private Call<WrapperRspEntity<YJLModelSuppliers>> suppliersCall;
    private Call<WrapperRspEntity> deleteCall;

    private View emptyView;

    /**
     * Per-row selection flags, one per supplier at the same index; replaced on each first-page
     * load and handed to the adapter.
     */
    private List<Boolean> checkedFlags = new ArrayList<>();

    /**
     * Passed to the adapter's constructor and changed in place, followed by notifyDataSetChanged.
     */
    private List<YJLModelSuppliersItem> suppliers = new ArrayList<>();

    /**
     * -1 means not in selection mode and hides the delete button; 0 or more is the number of
     * checked rows.
     */
    private int selectedCount = 0;

    /**
     * Kept so showPerfectInfoDialog does not stack a second dialog on one already showing.
     */
    private SubtitleDialog dialog;

    @Override
    public void onDestroyView()
    {
        // Cancelling makes Retrofit call onFailure with isCanceled() true, so no error is shown
        // but the progress dialog and refresh state are still closed.
        if (suppliersCall != null)
        {
            suppliersCall.cancel();
        }
        if (deleteCall != null)
        {
            deleteCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_yjl_user_supps;
    }

    private void onDeleteClick(View view)
    {
        showDeleteDialog();
    }

    private void onItemChildClick(int position)
    {
        if (getActivity() instanceof YJLUserSuppsActivity)
        {
            ((YJLUserSuppsActivity) getActivity()).startChatWithStaff(position);
        }
    }


    public static YJLUserSuppsFragment newInstance()
    {
        return new YJLUserSuppsFragment();
    }

    @Override
    protected void initViews(View view)
    {
        // 初始状态，界面处于非编辑状态，长按进入编辑状态
        deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(view1 -> onDeleteClick(view1));
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the suppliers list itself, so later changes to it show after
        // notifyDataSetChanged.
        adapter = new YJLUserSuppsAdapter(R.layout.item_act_yjl_user_supps, suppliers);
        adapter.setAnimationMode(1);
        adapter.setMode(1);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view1, position) -> onItemClick(adapter, view1, position));
        adapter.setOnItemLongClickListener((adapter, view1, position) -> onItemLongClick(adapter, view1, position));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout)
            {
                // 重置加载相关变量
                loadSuppliers(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout)
            {
                // 加载对应页面的数据
                loadSuppliers(pageIndex);
            }
        });
        // 绑定子控件监听事件
        adapter.setOnChatClickListener((position) -> onItemChildClick(position));
        // The first page is requested as soon as the views exist.
        loadSuppliers(1);
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);
    }

    /**
     * Only the first long press acts: it counts the pressed row as 1, checks it and switches the
     * adapter to selection mode; in selection mode later long presses do nothing.
     */
    private boolean onItemLongClick(BaseRecyclerViewAdapter adapter, View view, int position)
    {
        if (!this.adapter.isSelectable())
        {
            selectedCount = 1;
            updateSelectedCount(selectedCount);
            this.adapter.toggle(position);
            this.adapter.setSelectable(true);
            this.adapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press.
        return true;
    }

    private void onItemClick(BaseRecyclerViewAdapter adapter, View view, int position)
    {
        if (this.adapter.isSelectable()) // 若处于复选状态
        {
            // The flag is read before toggle, so a checked item decrements the count and an
            // unchecked one increments it.
            if (this.adapter.getSelected().get(position))
            {
                selectedCount--;
            }
            else
            {
                selectedCount++;
            }
            updateSelectedCount(selectedCount);
            this.adapter.toggle(position);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any count of 0 or more shows the delete button, so it stays visible with nothing checked;
     * only -1 hides it.
     */
    private void updateSelectedCount(int count)
    {
        if (getActivity() instanceof YJLUserSuppsActivity)
        {
            ((YJLUserSuppsActivity) getActivity()).updateSelection(count);
        }
        if (count >= 0)
        {
            deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The count is the size of the flag list after selectAll(true), so with 12 loaded rows it
     * becomes 12.
     */
    public void selectAll()
    {
        selectedCount = 0;
        adapter.selectAll(true);
        for (boolean b : adapter.getSelected())
        {
            selectedCount ++;
        }
        updateSelectedCount(selectedCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets -1 so the delete button hides and the activity sees the mode end, then clears every
     * flag.
     */
    public void cancelSelection()
    {
        selectedCount = -1;
        updateSelectedCount(selectedCount);
        adapter.setSelectable(false);
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
    }

    public YJLUserSuppsAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * The parameter shadows the field; inside the callback the bare name is the requested page and
     * YJLUserSuppsFragment.this.pageIndex is the field.
     */
    public void loadSuppliers(int pageIndex)
    {
        showProgressDialog();

        // The token comes from UserPrefs, with an empty string when none is stored.
        suppliersCall = RouteRetrofitClient.getInstance(getContext())
                .create(AccountApi.class)
                .getSuppliers((String) UserPrefs.getValue(getContext(), "SP_Token", ""),
                        "1",
                        pageIndex + "",
                        "10");
        suppliersCall.enqueue(new Callback<WrapperRspEntity<YJLModelSuppliers>>()
        {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelSuppliers>> call, Response<WrapperRspEntity<YJLModelSuppliers>> response)
            {
                dismissProgressDialog();

                refreshLayout.finishRefresh(); // 停止加载刷新
                refreshLayout.finishLoadMore();

                if (NetworkHelper.hasData(getContext(), response.body()))
                {
                    YJLModelSuppliers supps = response.body().getData();
                    // With 3 pages in total, loading page 3 stops load-more, while page 2 clears
                    // any earlier no-more-data state so load-more works again.
                    if (supps.getTotalPage() <= pageIndex)
                    {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    else
                    {
                        refreshLayout.setNoMoreData(false);
                    }
                    ArrayList<YJLModelSuppliersItem> items = supps.getRows();
                    // 如果是第一页需要清空界面，并重置页码
                    if (pageIndex == 1)
                    {
                        suppliers.clear();
                        // Reset here and raised by the increment below, so after a refresh the
                        // next load-more asks for page 2.
                        YJLUserSuppsFragment.this.pageIndex = 1;

                        // 第一页处理
                        checkedFlags = new ArrayList<>();
                        if (items != null && items.size() > 0)
                        {
                            for (YJLModelSuppliersItem item : items)
                            {
                                checkedFlags.add(false);
                            }
                        }
                        // 改成非编辑状态
                        selectedCount = -1;
                        updateSelectedCount(selectedCount);
                        adapter.setSelectable(false);
                        adapter.setSelected(checkedFlags);
                    }
                    else
                    {
                        if (items != null && items.size() > 0)
                        {
                            for (YJLModelSuppliersItem item : items)
                            {
                                // Later pages append false to the adapter's own flag list, one per
                                // new row, so flags stay aligned with the rows appended below.
                                adapter.getSelected().add(false);
                            }
                        }
                    }
                    YJLUserSuppsFragment.this.pageIndex++;
                    if (items != null && items.size() > 0)
                    {
                        suppliers.addAll(items);
                    }
                }
                else
                {
                    // A failed later page changes nothing, so the same page is asked for again on
                    // the next load-more.
                    if (pageIndex == 1)
                    {
                        suppliers.clear();
                        checkedFlags = new ArrayList<>();
                        adapter.setSelected(checkedFlags);
                        // A first page without data clears the list and the flags, and advances the
                        // page number, so a later load-more does not request page 1 again.
                        YJLUserSuppsFragment.this.pageIndex ++;
                    }
                }
                // An empty list after any response shows the add-supplier empty view.
                if (suppliers == null || suppliers.size() == 0)
                    adapter.setEmptyView(getEmptyView());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelSuppliers>> call, Throwable t)
            {
                dismissProgressDialog();

                if (!call.isCanceled())
                {
                    NetworkHelper.handleError(getContext(), t);
                }
                refreshLayout.finishRefresh(); // 停止加载刷新
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Inflated once and cached, using the RecyclerView's parent only for layout params, since
     * attachToRoot is false; the click listener is set again on each call.
     */
    private View getEmptyView()
    {
        // 显示空布局
        if (emptyView == null)
            emptyView = getLayoutInflater().inflate(R.layout.include_empty_view_supp, (ViewGroup) recyclerView.getParent(), false);
        ((Button)emptyView.findViewById(R.id.bt_supp_add)).setOnClickListener(v -> onAddSupplierClick(v));
        return emptyView;
    }

    /**
     * Null when the host is not YJLUserSuppsActivity; onAddSupplierClick treats that like an
     * incomplete profile.
     */
    private UserInfo getUserInfo()
    {
        if (getActivity() instanceof YJLUserSuppsActivity)
        {
            return ((YJLUserSuppsActivity)getActivity()).getUserInfo();
        }
        return null;
    }

    private void onAddSupplierClick(View view)
    {
        UserInfo info = getUserInfo();
        // A missing profile, name or area sends the user to the complete-profile dialog with the
        // stored phone; otherwise the host shows its invite dialog.
        if (info == null || TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(info.getAreas()))
            showPerfectInfoDialog((String) UserPrefs.getValue(getContext(), "SP_phone", ""));
        else
            if (getActivity() instanceof YJLUserSuppsActivity)
        {
            ((YJLUserSuppsActivity)getActivity()).showInviteDialog();
        }
    }

    private void showDeleteDialog()
    {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.dialog);
        dialog.setDialogTitle("确认要删除所选供应商？");
        dialog.setCancelAction("取消", null);
        dialog.setSubmitAction("确认删除", () ->
        {
            onDeleteConfirmed();
        });
        // Not shown while the activity is finishing.
        if (!getActivity().isFinishing())
        {
            dialog.show();
        }
    }

    private void onDeleteConfirmed()
    {
        deleteSelectedSuppliers();
    }

    /**
     * The ids are gathered from the last row back to the first, so flags [true, false, true] with
     * ids 7, 8, 9 build ",9,7".
     */
    private void deleteSelectedSuppliers()
    {
        // 显示进度条
        showProgressDialog();
        StringBuilder builder = new StringBuilder();
        // 获取选中的supplierId
        for (int i = adapter.getSelected().size() - 1; i >= 0; i--)
        {
            if (adapter.getSelected().get(i))
            {
                builder.append(",");
                builder.append(suppliers.get(i).getSupplierId());
            }
        }
        // {"supplierIds":"1,2,3,4"}
        String content = "{\"supplierIds\":\"" + (builder.length() > 0 ? builder.deleteCharAt(0) : builder) + "\"}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        deleteCall = RouteRetrofitClient.getInstance(getContext())
                .create(AccountApi.class)
                .deleteSuppliers((String) UserPrefs.getValue(getContext(), "SP_Token", ""),
                        requestBody);
        deleteCall.enqueue(new Callback<WrapperRspEntity>()
        {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response)
            {
                dismissProgressDialog();
                // On a rejected response nothing is removed and the selection stays as it was.
                if (!NetworkHelper.isSuccess(getContext(), response.body()))
                {
                    return;
                }
                // 从界面移除删除的供应商
                for (int i = adapter.getSelected().size() - 1; i >= 0; i--)
                {
                    if (adapter.getSelected().get(i))
                    {
                        suppliers.remove(i);
                        adapter.getSelected().remove(i);
                    }
                }
                // Leaves selection mode on with a count of 0, so the delete button stays visible.
                selectedCount = 0;
                updateSelectedCount(selectedCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t)
            {
                if (!call.isCanceled())
                {
                    NetworkHelper.handleError(getContext(), t);
                }
                // The progress dialog closes even when the call was cancelled.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Without a complete profile the screen cannot be used: both buttons finish the host activity.
     */
    public void showPerfectInfoDialog(String phone)
    {
        if (dialog != null && dialog.isShowing())
        {
            return;
        }
        dialog = new SubtitleDialog(getActivity(), R.style.dialog);
        dialog.setTitleText("尚未完善基本信息");
        dialog.setSubtitle("请先完成个人信息");
        dialog.setCancelButton("返回", () ->
        {
            getActivity().finish();
        });
        // Opens the profile editor with the phone plus the current name and areas, empty when no
        // user info is available, then closes this screen.
        dialog.setSubmitButton("去完善", () ->
        {
            UserInfo info = getUserInfo();
            Intent intent = new Intent(getContext(), YJLUserEditActivity.class);
            intent.putExtra("INTENT_Phone", phone);
            intent.putExtra("INTENT_Name", info == null ? "" : info.getName());
            intent.putExtra("INTENT_Areas", info == null ? "" : info.getAreas());
            startActivity(intent);
            dialog.dismiss();
            getActivity().finish();
        });
        if (!getActivity().isFinishing())
            dialog.show();
    }

}

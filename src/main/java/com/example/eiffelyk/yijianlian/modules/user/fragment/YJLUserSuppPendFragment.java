/*
 * Shows pending suppliers in a paged, pull-to-refresh list and lets the user select rows and
 * delete them on the server. loadSuppliers fetches a page with the stored token, rebuilds or
 * extends the supplier list together with a parallel list of selection flags, and advances
 * pageNumber. Refresh restarts at page 1, and load-more asks for pageNumber. A long press enters
 * edit mode, taps then toggle flags while selectedCount tracks them, and a confirmed delete sends
 * the selected ids and removes those rows locally on success. The host activity receives
 * selectedCount, can call selectAll and exitEditMode, and supplies user info, the invite dialog
 * and chat.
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
 * 待签约的供应商
 */

public class YJLUserSuppPendFragment extends YJLBaseFragment {
    private RecyclerView recyclerView;
    private YJLUserSuppsAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page for load-more. It becomes 2 after a page-1 load and grows by one after each later
     * load with data, so a refresh followed by one load-more requests page 1 and then page 2.
     */
    private int pageNumber = 1;
    /**
     * Selection flags built on a page-1 load, one false per row, and handed to the adapter. Later
     * code reads and changes the flags through adapter.getSelected(), whose indices must match
     * those in suppliers.
     */
    private List<Boolean> checkedList = new ArrayList<>();
    /**
     * Rows passed to the adapter at creation. Loads and deletes change this list in place and then
     * call notifyDataSetChanged.
     */
    private List<YJLModelSuppliersItem> suppliers = new ArrayList<>();
    /**
     * -1 means not in edit mode and hides the delete button; 0 or more is the number of selected
     * rows while editing.
     */
    private int selectedCount = 0;
    /**
     * Kept so onDestroyView can cancel a request that is still in flight.
     */
    private Call<WrapperRspEntity<YJLModelSuppliers>> suppliersCall;
    private Call<WrapperRspEntity> deleteCall;
    private ImageButton deleteButton;

    private View emptyView;
    /**
     * Held so showIncompleteInfoDialog does not open a second copy while one is showing.
     */
    private SubtitleDialog dialog;

    @Override
    protected void initViews(View rootView) {
        deleteButton = rootView.findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(v -> {
            onDeleteClick(v);
        });

        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 列表数据
        adapter = new YJLUserSuppsAdapter(R.layout.item_act_yjl_user_supps, suppliers);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            onItemClick(adapter, view, position);
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            return onItemLongClick(adapter, view, position);
        });
        // Refresh always restarts at page 1; load-more asks for pageNumber, which the previous
        // successful response already advanced.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSuppliers(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadSuppliers(pageNumber);
            }
        });
        // The chat control on a row passes its position on to the host activity.
        adapter.setOnChatClickListener(position -> {
            onItemChildClick(position);
        });

        loadSuppliers(1);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    /**
     * Reports the count to the host when it is a YJLUserSuppsActivity. The delete button is shown
     * for any count of 0 or more and hidden for -1, so it stays visible in edit mode even with
     * nothing selected.
     */
    private void updateDeleteButton(int selectedCount) {
        if (getActivity() instanceof YJLUserSuppsActivity) {
            ((YJLUserSuppsActivity)getActivity()).updateSelection(selectedCount);
        }
        if (selectedCount >= 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the empty view once, against the list's parent and without attaching it, and then
     * reuses it. The add button listener is set again on each call.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.include_empty_view_supp, (ViewGroup) recyclerView.getParent(), false);
        }
        Button suppAdd = emptyView.findViewById(R.id.bt_supp_add);
        suppAdd.setOnClickListener(v -> {
            onAddClick(v);
        });
        return emptyView;
    }

    /**
     * Returns null when the host is not a YJLUserSuppsActivity; onAddClick treats null like
     * incomplete info.
     */
    private UserInfo getUserInfo() {
        if (getActivity() instanceof YJLUserSuppsActivity) {
            return((YJLUserSuppsActivity) getActivity()).getUserInfo();
        }
        return null;
    }

    private void deleteSelected() {
        showProgressDialog();
        StringBuilder builder = new StringBuilder();
        // Walks the flags from last to first and prefixes each selected id with a comma. For flags
        // [true,false,true] and ids A,B,C this builds ",C,A".
        for (int i = adapter.getSelected().size()-1; i >= 0; i --) {
            if (adapter.getSelected().get(i)) {
                builder.append(",");
                builder.append(suppliers.get(i).getSupplierId());
            }
        }
        // deleteCharAt(0) drops the leading comma, giving {"supplierIds":"C,A"}; with nothing
        // selected the value is an empty string.
        String json = "{\"supplierIds\":\"" + (builder.length() > 0 ? builder.deleteCharAt(0) : builder) + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        deleteCall = RouteRetrofitClient.getInstance(getContext())
                .create(AccountApi.class)
                .deleteSuppliers((String)UserPrefs.getValue(getContext(), "SP_Token", ""), body);
        deleteCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                // On a response that NetworkHelper does not accept, rows, flags and count stay as
                // they were.
                if (!NetworkHelper.isSuccess(getContext(), response.body())) {
                    return;
                }
                // Removes back to front so that each removal leaves the lower indices still to
                // visit unchanged. Rows and flags are removed together so the two lists stay
                // aligned.
                for (int i = adapter.getSelected().size()-1; i >= 0; i --) {
                    if (adapter.getSelected().get(i)) {
                        suppliers.remove(i);
                        adapter.getSelected().remove(i);
                    }
                }
                // Edit mode stays on after a delete: a count of 0 keeps the delete button visible.
                selectedCount = 0;
                updateDeleteButton(selectedCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                // A call cancelled by onDestroyView shows no error.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(getContext(), t);
                }
                dismissProgressDialog();
            }
        });
    }

    private void onAddClick(View v) {
        UserInfo userInfo = getUserInfo();
        // Adding needs both a name and areas. Otherwise the user is asked to complete their
        // profile, and the phone number stored in preferences is passed along.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getName()) || TextUtils.isEmpty(userInfo.getAreas())) {
            showIncompleteInfoDialog((String)UserPrefs.getValue(getContext(), "SP_phone", ""));
        } else {
            if (getActivity() instanceof YJLUserSuppsActivity) {
                ((YJLUserSuppsActivity) getActivity()).showInviteDialog();
            }
        }
    }

    private void onDeleteClick(View v) {
        showDeleteDialog();
    }

    private void onItemClick(BaseRecyclerViewAdapter adapter, View view, int position) {
        // The count is adjusted from the flag before toggle flips it: a row now false adds one,
        // and a row now true subtracts one.
        if (this.adapter.isSelectable()) {
            if (this.adapter.getSelected().get(position)) {
                selectedCount--;
            } else {
                selectedCount++;
            }
            updateDeleteButton(selectedCount);
            this.adapter.toggle(position);
            this.adapter.notifyDataSetChanged();
        } else {
            // Outside edit mode a tap only shows a toast with the position.
            showToast("点击了 " + position);
        }
    }

    private boolean onItemLongClick(BaseRecyclerViewAdapter adapter, View view, int position) {
        // 开始编辑
        if (!this.adapter.isSelectable()) {
            // A long press outside edit mode enters edit mode with the pressed row as the only
            // selection. Returning true consumes the event.
            selectedCount = 1;
            updateDeleteButton(selectedCount);
            this.adapter.toggle(position);
            this.adapter.setSelectable(true);
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }

    private void onItemChildClick(int position) {
        if (getActivity() instanceof YJLUserSuppsActivity) {
            ((YJLUserSuppsActivity)getActivity()).startChatWithStaff(position);
        }
    }

    private void onConfirmDelete() {
        deleteSelected();
    }

    public static YJLUserSuppPendFragment newInstance() {
        YJLUserSuppPendFragment fragment = new YJLUserSuppPendFragment();
        return fragment;
    }

    /**
     * The dialog appears only while the activity is not finishing. Confirm runs deleteSelected,
     * and cancel just closes it.
     */
    private void showDeleteDialog() {
        ConfirmDialog m_dlg = new ConfirmDialog(getActivity(), R.style.dialog);
        m_dlg.setDialogTitle("确认要删除所选供应商？");
        m_dlg.setCancelAction("取消", null);
        m_dlg.setSubmitAction("确认删除", () -> {
            onConfirmDelete();
        });
        if (!getActivity().isFinishing()) {
            m_dlg.show();
        }
    }

    /**
     * Sets the count to -1, which tells the host and hides the delete button, then clears every
     * flag and leaves selectable mode.
     */
    public void exitEditMode() {
        selectedCount = -1;
        updateDeleteButton(selectedCount);
        adapter.setSelectable(false);
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
    }

    public YJLUserSuppsAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows a progress dialog and requests the given page with the stored token. The call is kept
     * in suppliersCall so it can be cancelled.
     */
    public void loadSuppliers(int page) {
        showProgressDialog();
        suppliersCall = RouteRetrofitClient.getInstance(getContext())
                .create(AccountApi.class)
                .getSuppliers((String)UserPrefs.getValue(getContext(), "SP_Token", "")
                        , "0", "" + page, "10");
        suppliersCall.enqueue(new Callback<WrapperRspEntity<YJLModelSuppliers>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelSuppliers>> call, Response<WrapperRspEntity<YJLModelSuppliers>> response) {
                dismissProgressDialog();
                // Refresh and load-more are both finished whatever the result, so whichever
                // gesture started the call stops its indicator.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    // For example, with totalPage 3, page 3 marks no more data while page 2
                    // re-enables load-more.
                    YJLModelSuppliers data = response.body().getData();
                    // totalPage counts pages: the last page ends loading more.
                    if (data.getTotalPage() <= page) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    // This local list shadows the field, which is why the field is reached as
                    // YJLUserSuppPendFragment.this.suppliers.
                    ArrayList<YJLModelSuppliersItem> suppliers = data.getRows();
                    // Page 1 replaces everything: rows are cleared, each new row gets one false
                    // flag, the count becomes -1 and selectable mode is turned off. A refresh
                    // therefore always leaves edit mode.
                    if (page == 1) {
                        YJLUserSuppPendFragment.this.suppliers.clear();
                        pageNumber = 1;
                        checkedList = new ArrayList<>();
                        if (suppliers != null && suppliers.size() > 0) {
                            for (YJLModelSuppliersItem supplier : suppliers) {
                                checkedList.add(Boolean.FALSE);
                            }

                        }
                        selectedCount = -1;
                        updateDeleteButton(selectedCount);
                        adapter.setSelectable(false);
                        adapter.setSelected(checkedList);
                    } else {
                        // Later pages append one false flag per new row to the adapter's flag
                        // list, so it stays the same length as suppliers once the rows are added
                        // below.
                        if (suppliers != null && suppliers.size() > 0) {
                            for (YJLModelSuppliersItem supplier : suppliers) {
                                adapter.getSelected().add(Boolean.FALSE);
                            }
                        }
                    }
                    // Advanced on every response with data, even when that page has no rows.
                    pageNumber++;
                    if (suppliers != null && suppliers.size() > 0) {
                        YJLUserSuppPendFragment.this.suppliers.addAll(suppliers);
                    }
                } else {
                    // A later page without data changes neither the rows nor pageNumber, so the
                    // next load-more asks for the same page again.
                    if (page == 1) {
                        YJLUserSuppPendFragment.this.suppliers.clear();
                        checkedList = new ArrayList<>();
                        adapter.setSelected(checkedList);
                        // A page-1 response without data still clears the list and the flags, and
                        // sets the counter to the next page.
                        pageNumber = 2;
                    }
                }
                // The empty view is set only when no rows remain after this response.
                if (YJLUserSuppPendFragment.this.suppliers == null || YJLUserSuppPendFragment.this.suppliers.size() == 0) {
                    adapter.setEmptyView(getEmptyView());
                }
                adapter.notifyDataSetChanged();
            }

            // On failure the rows and pageNumber stay as they were; only the dialog and indicators
            // are cleared, and cancelled calls show no error.
            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelSuppliers>> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(getContext(), t);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }
        });
    }

    /**
     * Marks every flag true and reports the row count to the host as the selection.
     */
    public void selectAll() {
        selectedCount = 0;
        adapter.selectAll(true);
        // Every entry is counted regardless of its value, so after selectAll(true) the count
        // equals the number of rows.
        for (boolean checked : adapter.getSelected()) {
            selectedCount++;
        }
        updateDeleteButton(selectedCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns early while an earlier copy is still showing. Both buttons finish the host activity.
     * Submit first opens YJLUserEditActivity with the phone, name and areas, using empty strings
     * when there is no user info.
     */
    public void showIncompleteInfoDialog(final String mobile) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new SubtitleDialog(getActivity(), R.style.dialog);
        dialog.setTitleText("尚未完善基本信息");
        dialog.setSubtitle("请先完成个人信息");
        dialog.setCancelButton("返回", new SubtitleDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });

        dialog.setSubmitButton("去完善", new SubtitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                UserInfo userInfo = getUserInfo();
                Intent intent = new Intent(getContext(), YJLUserEditActivity.class);
                intent.putExtra("INTENT_Phone", mobile);
                intent.putExtra("INTENT_Name", userInfo == null ? "" : userInfo.getName());
                intent.putExtra("INTENT_Areas", userInfo == null ? "" : userInfo.getAreas());
                startActivity(intent);
                dialog.dismiss();
                getActivity().finish();
            }
        });

        if(!getActivity().isFinishing()){
            dialog.show();
        }

    }


    @Override
    public void onDestroyView() {
        // Cancels any list or delete request still pending before the view goes away. Retrofit
        // reports a cancelled enqueued call through onFailure, where the isCanceled check skips
        // the error message.
        if (suppliersCall != null) {
            suppliersCall.cancel();
        }
        if (deleteCall != null) {
            deleteCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_user_supps;
    }
}

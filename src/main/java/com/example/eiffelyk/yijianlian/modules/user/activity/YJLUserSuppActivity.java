/*
 * Shows the signed-in user's suppliers in a paged pull-to-refresh list, and lets the user add a
 * supplier by invite code or delete one after confirming. The invite code can be typed, scanned
 * after the camera permission is granted, or taken from a "code" query parameter in the launching
 * intent. Page 1 is reloaded on every resume and refresh, while load-more asks for currentPage,
 * which always holds the next page to fetch. When the first page is empty or fails, the profile is
 * fetched, and a blank name prompts the user to complete their info first. The adapter shares the
 * supplierItems list, so every change to it must be followed by an adapter notify call, and
 * onDestroy cancels all four network calls.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.PermissionRationale;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.adapter.YJLUserSuppAdapter;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliers;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersItem;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.SpaceItemDecoration;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleEditDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.LogUtil;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 用户-供应商管理页面
 */

public class YJLUserSuppActivity extends YJLBaseActivity {

    /**
     * 供应商每页显示数量
     */
    private static int pageSize = 10;
    /**
     * 页面刷新框
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 标题栏
     */
    private YJLTitleBar titleBar;
    /**
     * 列表
     */
    private RecyclerView recyclerView;
    /**
     * 列表空页面
     */
    private LinearLayout emptyLayout;
    /**
     * 列表空页面按钮
     */
    private Button emptyButton;
    /**
     * 等待刷新更多页标志
     */
    private int currentPage = 1;
    /**
     * 供应商列表
     */
    private List<YJLModelSuppliersItem> supplierItems;
    /**
     * 供应商列表适配器
     */
    private YJLUserSuppAdapter adapter;
    /**
     * 用户信息
     */
    private UserInfo userInfo;
    /**
     * 启动时打开添加窗口标志
     */
    private boolean openAddOnLoad;

    /**
     * 供应商列表网络请求
     */
    private Call<WrapperRspEntity<YJLModelSuppliers>> suppliersCall;
    //网络请求
    private Call<WrapperRspEntity<UserInfo>> userInfoCall;
    //删除供应商
    private Call<WrapperRspEntity> deleteCall;
    //添加供应商
    private Call<WrapperRspEntity> addCall;


    //YJL权限请求帮助类
    private PermissionRationale loadingHelper;

    /**
     * 添加供应商框
     */
    private SubtitleEditDialog addSupplierDialog;
    /**
     * 完善信息框
     */
    SubtitleDialog completeInfoDialog;

    /**
     * 初始化List Activity
     *
     * @param savedInstanceState 旧Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_supp);
        // Read once here and cleared after use in loadUserInfo. That method only runs when the
        // first page is empty or fails, so with existing suppliers the flag never opens the add
        // dialog.
        openAddOnLoad = getIntent().getBooleanExtra(IntentKeys.addSuppExtra, false);
        refreshLayout = findViewById(R.id.activity_yjl_user_supp_refreshlayout);
        titleBar = findViewById(R.id.activity_yjl_user_supp_title);
        recyclerView = findViewById(R.id.activity_yjl_user_supp_rv);
        emptyLayout = findViewById(R.id.activity_yjl_user_supp_emptyView_layout);
        emptyButton = findViewById(R.id.item_act_yjl_part_supp_list_emptyView_btn);
        initListeners();

        // A new instance always starts with null here. The adapter gets this same list object, and
        // later code only clears, fills or removes from it in place, so replacing the reference
        // would leave the adapter showing a stale list.
        if (supplierItems == null) {
            supplierItems = new ArrayList<>();
        }
        adapter = new YJLUserSuppAdapter(this, supplierItems);
        recyclerView.setAdapter(adapter);
        // Converts 10dp of item spacing to pixels for this screen. For example, a density of 3.0
        // gives 30px.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports the row position, and the dialog checks that position against the
        // list again before it is used.
        adapter.setOnDeleteListener(new YJLUserSuppAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                showDeleteDialog(position);
            }
        });

        // Must exist before any permission request, because requestPermissions passes it as the
        // rationale, and handleIntentCode on the next line can already open the add dialog with
        // its scan button.
        loadingHelper = new PermissionRationale();
        handleIntentCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The onFailure handlers below test isCanceled, so a call cancelled here shows no error
        // and skips its list updates.
        if (suppliersCall != null) {
            suppliersCall.cancel();
        }
        if (userInfoCall != null) {
            userInfoCall.cancel();
        }
        if (addCall != null) {
            addCall.cancel();
        }
        if (deleteCall != null) {
            deleteCall.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult when coming back from the scanner, and after returning from
        // the edit screen, so both paths see a fresh page 1.
        updateEmptyView();
        loadSuppliers(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, handleIntentCode would still read the data of the intent that first
        // created the activity.
        setIntent(intent);
        handleIntentCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Matches the request code used when the capture activity is started. A scanned code
            // fills the dialog that is currently held, and an empty result leaves the input
            // unchanged.
            if (requestCode == 10237) {
                String scanCode = data.getStringExtra("INTENT_scan_code");
                if (addSupplierDialog != null && !TextUtils.isEmpty(scanCode)) {
                    addSupplierDialog.setInputText(scanCode);
                }
            }
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        requestPermissions("android.permission.CAMERA");
    }

    private void onPermissionDenied(List<String> deniedList) {
        // Only a permission marked as always denied gets the settings dialog (request code 20); a
        // plain denial does nothing, so the user can tap scan again.
        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, deniedList)) {
            showPermissionSettingDialog(this, deniedList, 20);
        }
    }

    /**
     * 添加扫码供应商
     */
    private void showAddSupplierDialog() {
        // A new dialog is built on each call and replaces the field, so scan results and link
        // codes go to the most recent dialog.
        addSupplierDialog = new SubtitleEditDialog(context, R.style.dialog);
        addSupplierDialog.setTitleText("请输入供应商的邀请码");
        addSupplierDialog.setSubtitle("邀请码示例：HY7711");
        addSupplierDialog.setSubmitButton("添加供应商", new SubtitleEditDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String inputText) {
                // An empty code shows a toast and keeps the dialog open for another try.
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.showTextAsync(context, "请输入供应商的邀请码");
                    return;
                }
                // The dialog closes right away without waiting for the request; the result is
                // shown by the success dialog or by NetworkHelper.
                addSupplier(inputText);
                addSupplierDialog.dismiss();
            }
        });
        // Scan goes through the camera permission. When it is granted, handlePermissionDenied
        // opens the capture screen.
        addSupplierDialog.setScanListener(() -> {
            requestCameraPermission();
        });

        if (!isFinishing()) {
            addSupplierDialog.show();
        }
    }

    /**
     * 显示添加供应商成功框
     */
    private void showAddSuccessDialog() {
        SubtitleDialog addSuccessDialog = new SubtitleDialog(context, R.style.dialog);
        addSuccessDialog.setTitleText("添加成功！");
        addSuccessDialog.setSubtitle("请耐心等待供应商审核");
        addSuccessDialog.setSubtitleImageVisible(true);
        // "再添加一家" builds a fresh add dialog. The "完成" button has no listener and only closes this
        // dialog.
        addSuccessDialog.setCancelButton("再添加一家", new SubtitleDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                showAddSupplierDialog();
            }
        });

        addSuccessDialog.setSubmitButton("完成", null);

        if (!isFinishing()) {
            addSuccessDialog.show();
        }
    }

    /**
     * 显示供应商确认删除框
     *
     * @param position 删除内容位置
     */
    private void showDeleteDialog(int position) {
        ConfirmDialog deleteDialog = new ConfirmDialog(context, R.style.dialog);
        deleteDialog.setDialogTitle("确认要删除所选供应商？");
        deleteDialog.setCancelAction("取消", null);
        deleteDialog.setSubmitAction("确认删除", new ConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                // The list can be reloaded or shortened while the dialog is open, so a stale
                // position is skipped instead of throwing IndexOutOfBoundsException.
                if (position >= 0 && position < supplierItems.size()) {
                    deleteSupplier(supplierItems.get(position).getSupplierId(), position);
                }
            }
        });

        if (!isFinishing()) {
            deleteDialog.show();
        }
    }

    /**
     * 显示完善信息框
     */
    private void showCompleteInfoDialog(final String phone) {
        // Several paths can request this dialog (the profile load and both add buttons), and this
        // guard keeps a second copy from stacking on a visible one.
        if (completeInfoDialog != null && completeInfoDialog.isShowing()) {
            return;
        }

        completeInfoDialog = new SubtitleDialog(context, R.style.dialog);
        completeInfoDialog.setTitleText("尚未完善基本信息");
        completeInfoDialog.setSubtitle("请先完成个人信息");
        completeInfoDialog.setCancelButton("返回", new SubtitleDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                // Leaving without completing the profile closes the whole supplier page.
                finish();
            }
        });

        completeInfoDialog.setSubmitButton("去完善", new SubtitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                // Passes the phone to the edit screen. When the user comes back, onResume reloads,
                // and an empty list triggers the profile check again.
                Intent intent = new Intent(context, YJLUserEditActivity.class);
                intent.putExtra("INTENT_Phone", phone);
                startActivity(intent);
            }
        });

        if (!isFinishing()) {
            completeInfoDialog.show();
        }
    }

    /**
     * 进入扫描二维码页面
     *
     * @param deniedList 权限列表
     */
    private void handlePermissionDenied(List<String> deniedList) {
        // Wired as the onGranted callback, so it runs once the camera permission is held and
        // starts the scanner, whose result arrives in onActivityResult with request code 10237.
        startActivityForResult(new Intent(context, YJLUserCaptureActivity.class), 10237);
    }


    /**
     * 动态获取权限
     *
     * @param permissions 权限清单
     */
    private void requestPermissions(String... permissions) {
        // The AndPermission flow: loadingHelper handles the rationale step, a grant opens the
        // scanner, and a denial goes to onPermissionDenied.
        com.yanzhenjie.permission.AndPermission.with(this)
                .permission(permissions)
                .rationale(loadingHelper)
                .onGranted(deniedList -> handlePermissionDenied(deniedList))
                .onDenied(deniedList -> onPermissionDenied(deniedList))
                .start();
    }


    /**
     * 处理来自链接的邀请码
     */
    private void handleIntentCode() {
        // For a URI whose query has code=HY7711, the add dialog opens already holding HY7711. A
        // missing URI or an empty code does nothing.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String code = uri.getQueryParameter("code");
            if (!TextUtils.isEmpty(code)) {
                showAddSupplierDialog();
                // Safe to use the field here because showAddSupplierDialog has just assigned it.
                addSupplierDialog.setInputText(code);
            }
        }
    }

    /**
     * 网络请求获取用户信息
     */
    private void loadUserInfo() {
        showProgressDialog();
        // The token comes from preferences and defaults to "" when it is absent.
        userInfoCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .getProfile((String) UserPrefs.getValue(context, "SP_Token", ""));

        userInfoCall.enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
            @Override

            public void onResponse(Call<WrapperRspEntity<UserInfo>> call, retrofit2.Response<WrapperRspEntity<UserInfo>> response) {
                // A blank name means the profile is incomplete, so the user is sent to complete
                // it. The empty view is refreshed because the list was cleared before this
                // request.
                if (NetworkHelper.hasData(context, response.body())) {
                    userInfo = response.body().getData();

                    //如果用户姓名为空，则提示完善信息
                    if (TextUtils.isEmpty(userInfo.getName())) {
                        showCompleteInfoDialog(userInfo.getPhone());
                        updateEmptyView();
                    } else {
                        // The one-shot request from the launching intent is cleared before the
                        // dialog opens, so later profile loads do not open it again.
                        if (openAddOnLoad) {
                            openAddOnLoad = false;
                            showAddSupplierDialog();
                        }
                    }
                } else {
                    LogUtil.printInfo(logTag, "异常：数据Data=null");
                    // With no profile data, the dialog falls back to the phone number saved in
                    // preferences.
                    showCompleteInfoDialog((String) UserPrefs.getValue(context, "SP_phone", ""));
                    updateEmptyView();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable throwable) {
                // A cancelled call (from onDestroy) is not reported as an error, but the progress
                // dialog is still dismissed.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, throwable);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 通过邀请码添加供应商
     */
    private void addSupplier(String inviteCode) {
        showProgressDialog();
        addCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .createCustomer((String) UserPrefs.getValue(context, "SP_Token", ""), inviteCode);
        addCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull retrofit2.Response<WrapperRspEntity> response) {
                // Only a body whose code is "ok" counts as a successful add. The list is then
                // reloaded from page 1 before the success dialog is shown.
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                // The progress dialog is dismissed before this line, and loadSuppliers shows its
                // own.
                loadSuppliers(false);
                showAddSuccessDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable throwable) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, throwable);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 网络请求加载供应商
     *
     * @param isLoadMore 是否加载更多供应商信息
     */
    private void loadSuppliers(final boolean isLoadMore) {
        // Each load shows a progress dialog, and an empty first page then calls loadUserInfo,
        // which shows one more.
        showProgressDialog();
        // Arguments are token, an empty filter, the page and the page size. For example, a refresh
        // asks for "1" with "10", and load-more asks for the current value of currentPage.
        suppliersCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .getSuppliers(
                        (String) UserPrefs.getValue(context, "SP_Token", ""),
                        "",
                        isLoadMore ? "" + currentPage : "1",
                        "" + pageSize
                );

        suppliersCall.enqueue(new Callback<WrapperRspEntity<YJLModelSuppliers>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelSuppliers>> call, retrofit2.Response<WrapperRspEntity<YJLModelSuppliers>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelSuppliers YJLSuppliers = response.body().getData();

                    //设置能否加载更多
                    if (YJLSuppliers.getTotalPage() <= (isLoadMore ? currentPage : 1)) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    ArrayList<YJLModelSuppliersItem> rows = YJLSuppliers.getRows();
                    if (rows != null && rows.size() > 0) {
                        // After a refresh with rows, currentPage becomes 2, the next page to
                        // fetch. Each non-empty load-more then adds one (2→3→4). An empty
                        // load-more page leaves both the list and currentPage unchanged.
                        if (!isLoadMore) {
                            supplierItems.clear();
                            currentPage = 2;
                        } else {
                            currentPage += 1;
                        }
                        supplierItems.addAll(rows);
                    } else {
                        // An empty first page clears old rows and checks the profile, which
                        // decides whether to prompt for the missing info.
                        if (!isLoadMore) {
                            supplierItems.clear();
                            loadUserInfo();
                        }
                    }
                } else {
                    // A body without data is handled like an empty first page. A failed load-more
                    // keeps the rows already shown.
                    if (!isLoadMore) {
                        supplierItems.clear();
                        loadUserInfo();
                    }
                }
                // The empty view is updated before the adapter notify. When the list is empty the
                // refresh layout is hidden, so only a resume or a successful add reloads it.
                updateEmptyView();
                adapter.notifyDataSetChanged();

                // Ends whichever of the two animations started this request.
                if (!isLoadMore) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelSuppliers>> call, Throwable throwable) {
                // Skipped entirely for a cancelled call, because the activity is being destroyed
                // and its views should not be touched.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, throwable);
                    if (!isLoadMore) {
                        supplierItems.clear();
                        adapter.notifyDataSetChanged();
                        loadUserInfo();
                    }
                    updateEmptyView();
                    if (!isLoadMore) {
                        // Passing false marks the refresh or load-more as failed.
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 网络请求删除某个供应商
     *
     * @param supplierId 目标供应商的Id
     * @param position   删除内容位置
     */
    private void deleteSupplier(int supplierId, int position) {
        showProgressDialog();
        // The supplier id is sent as a string, and it comes before the token, unlike the other
        // calls.
        deleteCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .deleteSupplier("" + supplierId, (String) UserPrefs.getValue(context, "SP_Token", ""));

        deleteCall.enqueue(new Callback<WrapperRspEntity>() {
            // The row is looked up by supplier id, since the list may be reloaded while the
            // request is running and the position captured earlier may no longer match.
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull retrofit2.Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                // Only the first row with a matching id is removed, and notifyItemRemoved animates
                // just that row. If no row matches, for example because a refresh already dropped
                // it, the list is left alone.
                for (int i = 0; i < supplierItems.size(); i++) {
                    if (supplierItems.get(i).getSupplierId() == supplierId) {
                        supplierItems.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable throwable) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, throwable);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 添加各种事件监听
     */
    private void initListeners() {
        // The back arrow in the title bar closes the page.
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-to-refresh reloads page 1, and load-more fetches currentPage.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSuppliers(false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadSuppliers(true);
            }
        });

        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is allowed once the user has any supplier or a named profile. userInfo is
                // only loaded when the list came back empty, so with suppliers present it may
                // still be null, and the list check alone lets the user through.
                if ((supplierItems != null && supplierItems.size() != 0)
                        || (userInfo != null && !TextUtils.isEmpty(userInfo.getName()))) {
                    showAddSupplierDialog();
                } else {
                    showCompleteInfoDialog((String) UserPrefs.getValue(context, "SP_phone", ""));
                }
            }
        });

        // The empty-view button follows the same rule as the title bar's add action.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((supplierItems != null && supplierItems.size() != 0)
                        || (userInfo != null && !TextUtils.isEmpty(userInfo.getName()))) {
                    showAddSupplierDialog();
                } else {
                    showCompleteInfoDialog((String) UserPrefs.getValue(context, "SP_phone", ""));
                }
            }
        });
    }

    /**
     * 更新空页面状态
     */
    private void updateEmptyView() {
        // Exactly one of the two is visible at a time, and a null list counts as empty.
        if (supplierItems == null || supplierItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}

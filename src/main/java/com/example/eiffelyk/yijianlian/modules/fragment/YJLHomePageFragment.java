/*
 * Drives the home screen for looking up car parts by VIN, by OE part number or by keyword, and
 * also shows a swipeable carousel of part categories, a list of recent VIN lookups and the user's
 * VIN service status. onViewCreated loads the stored lookup history into the list adapter and
 * starts loadPartsWearing. Its category response is held until loadVipServices returns, so the
 * categories, the VIP status and the collapsing header all appear together. The search button
 * sends the input to queryVin or queryPartsByOe according to searchType, which the tab clicks set.
 * The screens opened from here use request code 3000, and an OK result switches the main
 * activity's tab. The stored Call fields are cancelled in onDestroy, and their callbacks check
 * isCanceled before touching the UI.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.DensityUtils;
import app.util.StorageUtils;
import app.vin.VinSettings;
import app.lib.ui.widget.util.NoTransformation;
import app.widget.util.SpanTexts;
import app.widget.util.VinQueryCallback;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.PermissionRationale;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.adapter.YJLHomeFragmentRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsLockCarActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListOeActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsShopCartActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsWearingGridActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsWearingVerticalActivity;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLHomeViewPagerAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleListVehicle;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpVinCreate;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearingChild;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelQueryRecord;
import com.example.eiffelyk.yijianlian.modules.state.WantsFlags;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartPrefs;
import com.example.eiffelyk.yijianlian.modules.vip.VinVipActivity;
import com.example.eiffelyk.yijianlian.modules.vip.api.VipApi;
import com.example.eiffelyk.yijianlian.modules.vip.api.VipCallback;
import com.example.eiffelyk.yijianlian.modules.vip.api.VipManager;
import com.example.eiffelyk.yijianlian.modules.vip.model.HasVinServices;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kernal.smartvision.ocr.CameraActivity;
import com.mj.sdk.bean.CarInfo;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.SettingService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the single click listener for the three search tabs, the scan icon, the search button,
 * the cart icon and the VIP text. initViews registers each of them, and onClick tells them apart
 * by view id.
 */
public class YJLHomePageFragment extends YJLBaseFragment implements View.OnClickListener {
    private EditText searchInput;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private EmptyLayout emptyLayout;
    private LinearLayout pointContainer;
    private TextView vinTab;
    /**
     * Holds one of "vin", "oe" or "key". queryPartsByOe passes it unchanged as the query type of
     * searchOe. It starts as "vin" without a call to setSearchType, so the starting tab styling
     * comes from the layout.
     */
    private String searchType = "vin";
    private TextView oeTab;
    private TextView keywordsTab;
    private ImageView scanIcon;
    private Button searchButton;
    /**
     * This is the same list instance that setupRecyclerView hands to recordAdapter. queryVin
     * changes it in place and then notifies the adapter, so assigning a new list here would leave
     * the adapter showing the old one.
     */
    private List<YJLModelQueryRecord> queryRecords;
    private YJLHomeFragmentRecyclerViewAdapter recordAdapter;
    private ImageView shopCartIcon;
    private LinearLayout partsLayout;
    private Rationale permissionRequest;
    /**
     * Marks the first time the fragment becomes visible. On that visit the category load started
     * in onViewCreated already fetches the VIP status, so onVisibilityChanged refreshes it only on
     * later visits.
     */
    private boolean firstResume = true;
    private TextView vipText;
    private TextView queryCountText;
    /**
     * The Call fields are kept only so that onDestroy can cancel requests that are still in
     * flight.
     */
    private Call<WrapperRspEntity<HasVinServices>> vinServicesCall;
    private Call<WrapperRspEntity> recordCall;
    private List<View> pageDots = new ArrayList<>();
    private Call<WrapperRspEntity<List<YJLModelPartsWearing>>> partsWearingCall;
    /**
     * Index into pageDots of the highlighted dot. selectPageDot reads it to un-highlight the
     * previous dot, so it must stay a valid index once dots exist.
     */
    private int currentDot = 0;

    private Call<WrapperRspEntity<Integer>> queryCountCall;

    /**
     * Stores the mode and restyles all three tabs. The selected tab gets the orange text and the
     * underline drawable, and the other two get grey text and no drawable. It also swaps the input
     * hint, and shows the scan icon and query count only in VIN mode. A value other than the three
     * cases updates the field but leaves the UI unchanged.
     */
    private void setSearchType(String searchType) {
        this.searchType = searchType;
        switch (searchType) {
            case "vin": {
                this.vinTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_FF6700));
                this.vinTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_selected);

                this.oeTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_AAACB7));
                this.oeTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                this.keywordsTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_AAACB7));
                this.keywordsTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.searchInput.setHint("输入17位车架号");

                this.scanIcon.setVisibility(View.VISIBLE);
                // The count is shown here whatever the VIP status is. A later showVipServices call
                // hides it again when the user has no VIN service.
                this.queryCountText.setVisibility(View.VISIBLE);
                break;
            }
            case "oe": {
                this.vinTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_AAACB7));
                this.vinTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                this.oeTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_FF6700));
                this.oeTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_selected);

                this.keywordsTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_AAACB7));
                this.keywordsTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                this.searchInput.setHint("输入5位及以上件号进行查询");
                this.scanIcon.setVisibility(View.GONE);
                this.queryCountText.setVisibility(View.GONE);
                break;
            }
            case "key": {
                this.vinTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_AAACB7));
                this.vinTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                this.oeTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_AAACB7));
                this.oeTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                this.keywordsTab.setTextColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_FF6700));
                this.keywordsTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_selected);

                this.searchInput.setHint("输入关键字 如：奥迪A6 大灯");
                this.scanIcon.setVisibility(View.GONE);
                this.queryCountText.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * 显示配件分类轮播
     */
    private void showPartsWearing(List<YJLModelPartsWearing> datas) {
        // Builds the pager adapter over the category list. A click on a category passes the same
        // list and the clicked position to onPartsWearingClick, which then opens the sub-category
        // or search screen.
        final YJLHomeViewPagerAdapter yjlHomeViewPagerAdapter = new YJLHomeViewPagerAdapter(datas);
        yjlHomeViewPagerAdapter.setOnItemClickListener((adapter, view, position) ->
                onPartsWearingClick(datas, adapter, view, position));
        viewPager.setAdapter(yjlHomeViewPagerAdapter);
        // Appends one dot per page to pageDots and pointContainer, then highlights the first one
        // to match the pager's starting page.
        addPageDots(yjlHomeViewPagerAdapter.getCount());
        selectPageDot(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the page the user swiped to.
                selectPageDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * A null status returns early and leaves the label and count as they were. getHas() decides
     * between the renew and buy labels and decides whether the count stays visible. The count text
     * is rebuilt in both cases, so it is up to date when the VIN tab shows it.
     */
    private void showVipServices(HasVinServices hasVinServices) {
        if (hasVinServices == null) {
            return;
        }

        vipText.setVisibility(View.VISIBLE);
        if (hasVinServices.getHas()) {
            vipText.setText("功能续费");
            queryCountText.setVisibility(View.VISIBLE);
        } else {
            vipText.setText("功能购买");
            queryCountText.setVisibility(View.GONE);
        }

        SpanTexts.SpanBuilder countText = SpanTexts.of("当日剩余查询次数：");
        countText.append(String.valueOf(hasVinServices.getCount()));
        // The colour depends on the remaining count: a count of 3 or less uses orange and 4 or
        // more uses dark grey. For example, 3 gives orange and 4 gives grey.
        countText.foregroundColor(ContextCompat.getColor(requireContext(), hasVinServices.getCount() <= 3 ? R.color.COLOR_FF6700 : R.color.COLOR_333333));
        countText.append(" 次");
        queryCountText.setText(countText.build());
    }


    /**
     * 添加轮播图小圆点
     */
    private void addPageDots(int count) {
        // Each dot is a grey bar 16dp wide and 1dp high with 1dp of margin on the left and right,
        // sized in pixels through DensityUtils.dp. Its id is its page index, counting from 0.
        for (int i = 0; i < count; i++) {
            View dotView = new View(this.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = DensityUtils.dp(StorageUtils.getAppContext(), 16.0F);
            layoutParams.height = DensityUtils.dp(StorageUtils.getAppContext(), 1.0F);
            layoutParams.setMargins(
                    DensityUtils.dp(StorageUtils.getAppContext(), 1.0F),
                    0, DensityUtils.dp(StorageUtils.getAppContext(), 1.0F), 0);
            dotView.setLayoutParams(layoutParams);
            dotView.setBackgroundColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_EDEFF1));
            dotView.setId(i);
            pageDots.add(dotView);
            pointContainer.addView(dotView);
        }
    }

    /**
     * A position at or beyond the number of dots is ignored. Otherwise the new dot turns orange,
     * and the old one turns grey and currentDot moves only when they differ. Example: with
     * currentDot 0 and position 2, dot 2 turns orange, dot 0 turns grey and currentDot becomes 2.
     */
    private void selectPageDot(int position) {
        if (pageDots.size() > position) {
            this.pageDots.get(position).setBackgroundColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_FF6700));
            if (currentDot != position) {
                this.pageDots.get(currentDot).setBackgroundColor(ContextCompat.getColor(StorageUtils.getAppContext(), R.color.COLOR_EDEFF1));
                currentDot = position;
            }
        }
    }

    /**
     * Maps the vehicle found for a VIN onto the body that saveVinRecord posts. brandClass becomes
     * vehBrand, vehicleChn becomes vehModel, year becomes time and displacement becomes
     * sweptVolume, and the VIN is the one the user queried.
     */
    private YJLModelHttpVinCreate buildVinCreate(VINVehicleListVehicle item, String vin) {
        YJLModelHttpVinCreate create = new YJLModelHttpVinCreate();
        create.setVin(vin);
        create.setVehBrand(item.getBrandClass());
        create.setVehModel(item.getVehicleChn());
        create.setTime(item.getYear());
        create.setSweptVolume(item.getDisplacement());
        create.setTransmission(item.getTransmission());
        return create;
    }

    /**
     * Looks up the vehicle through VipManager, and both callbacks close the progress dialog. A
     * success without a vehicle does nothing more. With a vehicle, the method saves the car info,
     * moves this VIN to the top of the history, opens the confirmation screen with the whole
     * result and posts the record to the server.
     */
    private void queryVin(String th) {
        showProgressDialog(false);
        VipManager.queryVinVehicle(requireContext(), th, new VinQueryCallback() {
            @Override
            public void onFail() {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(@NotNull VINVehicleList it) {
                dismissProgressDialog();
                VINVehicleListVehicle item = it.getVehicle();
                if (item != null) {
                    saveCarInfo(item);

                    // The history is updated only when it already holds at least one entry. If the
                    // stored JSON held an empty list, it stays empty and nothing is written back.
                    if (queryRecords != null && queryRecords.size() > 0) {
                        YJLModelQueryRecord record = new YJLModelQueryRecord();
                        record.setBrandClass(item.getBrandClass());
                        record.setModelName(item.getVehicleChn());
                        record.setProduceYear(item.getYear());
                        record.setVin(th);

                        //删除原有的
                        for (int i = 0; i < queryRecords.size(); i++) {
                            // Only the first entry with the same VIN is removed. A repeated lookup
                            // therefore moves to the top instead of appearing twice.
                            if (queryRecords.get(i).getVin().equals(th)) {
                                queryRecords.remove(i);
                                break;
                            }
                        }

                        //删除多余的
                        if (queryRecords.size() > 10) {
                            // Drops every entry from index 10 onward, leaving 10, so with the
                            // insert below the list holds at most 11. Example: 12 entries lose
                            // indices 10 and 11, and after the insert there are 11.
                            int i = 10;
                            while (i < queryRecords.size()) {
                                // i never increases, because each removal shifts the following
                                // entries down into index 10 until the size reaches 10.
                                queryRecords.remove(i);
                            }
                        }
                        // The newest lookup goes first. The JSON is saved under the phone-prefixed
                        // key that loadQueryRecords reads back.
                        queryRecords.add(0, record);
                        Gson gson = new Gson();
                        String userRecord = gson.toJson(queryRecords);
                        CartPrefs.putValue(hostActivity, UserPrefs.getValue(hostActivity, "SP_phone", "") + "_SP_RecommedList", userRecord);
                        if (hostActivity != null) {
                            // The adapter refresh is posted to the UI thread. When hostActivity is
                            // null it is skipped, even though the list and the stored JSON have
                            // already changed.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (recordAdapter != null) {
                                        recordAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }

                    }
                    // 进入车型确认界面
                    Intent intent = new Intent(hostActivity, YJLPartsLockCarActivity.class);
                    intent.putExtra("intent_object_vin", it);
                    // Request code 3000 is shared with the category and OE result screens, and
                    // onActivityResult reacts to it only on RESULT_OK.
                    startActivityForResult(intent, 3000);
                    // The server record is posted after the next screen starts, and its outcome
                    // does not affect this flow.
                    saveVinRecord(item, th);
                }
            }
        });
    }

    /**
     * 查询购物车商品数量
     */
    private void loadQueryCount() {
        // Asks for the total item count in the logged-in user's cart using the stored token. The
        // cart icon shows only when the total is above 0 and hides when the response has no data.
        // On a network failure the error is handed to NetworkHelper and the icon keeps its current
        // state.
        queryCountCall = RouteRetrofitClient.getInstance(hostActivity).create(CartApi.class)
                .getCartQtySum((String) UserPrefs.getValue(hostActivity, "SP_Token", ""));

        queryCountCall.enqueue(new Callback<WrapperRspEntity<Integer>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<Integer>> call, Response<WrapperRspEntity<Integer>> response) {
                if (NetworkHelper.hasData(hostActivity, response.body())) {
                    // 当前登录人购物车里商品数量
                    int cartQuantity = response.body().getData();

                    if (cartQuantity > 0) {
                        shopCartIcon.setVisibility(View.VISIBLE);
                    } else {
                        shopCartIcon.setVisibility(View.GONE);
                    }
                } else {
                    shopCartIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<Integer>> call, Throwable t) {
                NetworkHelper.handleError(hostActivity, t);
            }
        });
    }

    /**
     * Shows the loading state and fetches the categories without rendering them. Any response is
     * passed on to loadVipServices, which shows the content once the VIP status also returns. A
     * failure that was not a cancellation puts emptyLayout in its error state, and the refresh
     * listener set in onViewCreated calls this method again.
     */
    private void loadPartsWearing() {
        emptyLayout.showLoading();
        partsWearingCall = RouteRetrofitClient.getInstance(getContext()).create(CartApi.class)
                .getCategories((String) UserPrefs.getValue(getContext(), "SP_Token", ""));

        partsWearingCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsWearing>>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelPartsWearing>>> call, Response<WrapperRspEntity<List<YJLModelPartsWearing>>> response) {
                // The raw response is passed on even when it carries no data. loadVipServices
                // checks it later with hasData.
                loadVipServices(response);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsWearing>>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                WrapperRspEntity body = NetworkHelper.handleError(getContext(), t);
                emptyLayout.showError(body);
            }
        });
    }

    /**
     * A non-null partsResponse means a full load from loadPartsWearing: the header is unlocked,
     * the categories are cached and shown, and a failure shows an error screen. A null one comes
     * from onVisibilityChanged and refreshes only the VIP status. In both cases the status is
     * cached, displayed and may trigger the one-time purchase prompt.
     */
    private void loadVipServices(Response<WrapperRspEntity<List<YJLModelPartsWearing>>> partsResponse) {
        vinServicesCall = RouteRetrofitClient.getInstance(getContext()).create(VipApi.class)
                .fetchVinStatus((String) UserPrefs.getValue(getContext(), "SP_Token", ""));

        vinServicesCall.enqueue(new Callback<WrapperRspEntity<HasVinServices>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<HasVinServices>> call, Response<WrapperRspEntity<HasVinServices>> response) {
                // Switches to content on every response, including visibility refreshes where the
                // content is already shown.
                emptyLayout.showContent();
                if (partsResponse != null) {

                    // 恢复 CollapsingToolbarLayout 默认高度
                    AppBarLayout.LayoutParams titleParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                    // Adds SCROLL_FLAG_SCROLL to the flag that initViews left alone. This lets the
                    // header scroll away and collapse only after the first data has arrived.
                    titleParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    collapsingToolbar.setLayoutParams(titleParams);

                    if (NetworkHelper.hasData(getContext(), partsResponse.body())) {
                        List<YJLModelPartsWearing> partsList = partsResponse.body().getData();
                        if (partsList != null && partsList.size() > 0) {
                            partsLayout.setVisibility(View.VISIBLE);

                            // Caches the category list under "sp_parts_wearing" before it is
                            // shown. An empty or missing list leaves partsLayout hidden and the
                            // cache untouched.
                            PrefsUtil.putList("sp_parts_wearing", partsList);

                            showPartsWearing(partsList);
                        }
                    }
                }

                // With no body, the previously cached status stays in prefs and on screen.
                if (response.body() == null) {
                    return;
                }

                HasVinServices hasVinServices = response.body().getData();
                // Caching the status lets onVisibilityChanged show it straight away on later
                // visits, before the refresh returns.
                PrefsUtil.putObject("HasVinServices", hasVinServices);
                showVipServices(hasVinServices);

                //提醒一次续费
                boolean needShowPrompt = PrefsUtil.getBoolean(VinSettings.getVinTipKey(), true);
                // A token error answers with no data (the interceptor has already sent the user
                // to the login screen).
                if (hasVinServices != null && !hasVinServices.getHas() && needShowPrompt) {
                    VipManager.showVipDialog(requireContext());
                    PrefsUtil.putBoolean(VinSettings.getVinTipKey(), false);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<HasVinServices>> call, Throwable t) {
                // An error screen appears only on the first load. On a refresh with null, a
                // failure is ignored and the current content stays. A call cancelled in onDestroy
                // touches nothing.
                if (partsResponse != null && !call.isCanceled()) {
                    WrapperRspEntity body = NetworkHelper.handleError(getContext(), t);
                    emptyLayout.showError(body);
                }
            }
        });
    }

    // 用户VIN记录入库
    private void saveVinRecord(VINVehicleListVehicle item, String th) {
        YJLModelHttpVinCreate create = buildVinCreate(item, th);
        Gson gson = new Gson();
        String createParams = gson.toJson(create);
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), createParams);
        recordCall = RouteRetrofitClient.getInstance(hostActivity).create(CartApi.class)
                .createVin(jsonBody);
        recordCall.enqueue(new Callback<WrapperRspEntity>() {

            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_home_page;
    }

    @Override
    protected void initViews(final View view) {
        CoordinatorLayout coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_tool_bar_layout);

        viewPager = view.findViewById(R.id.view_pager);
        pointContainer = view.findViewById(R.id.ll_vp_point);

        vinTab = view.findViewById(R.id.tv_vin);
        vinTab.setOnClickListener(this);
        oeTab = view.findViewById(R.id.tv_oe);
        oeTab.setOnClickListener(this);
        keywordsTab = view.findViewById(R.id.tv_keywords);
        keywordsTab.setOnClickListener(this);
        searchInput = view.findViewById(R.id.et_content);
        scanIcon = view.findViewById(R.id.iv_scan);
        scanIcon.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        shopCartIcon = view.findViewById(R.id.iv_shop_cart);
        shopCartIcon.setOnClickListener(this);
        shopCartIcon.setVisibility(View.GONE);
        partsLayout = view.findViewById(R.id.ll_parts);
        partsLayout.setVisibility(View.GONE);
        searchButton = view.findViewById(R.id.bt_search);
        searchButton.setOnClickListener(this);
        vipText = view.findViewById(R.id.tv_vip);
        vipText.setVisibility(View.GONE);
        vipText.setOnClickListener(this);
        queryCountText = view.findViewById(R.id.tv_query_count);
        queryCountText.setVisibility(View.GONE);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyLayout.setBackgroundResource(R.color.white_1);
        permissionRequest = new PermissionRationale();

        // 初始时关闭 CollapsingToolbarLayout 高度
        AppBarLayout.LayoutParams titleParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Leaving out SCROLL_FLAG_SCROLL keeps the header from scrolling while content loads.
        // loadVipServices restores the full flags once both requests have answered.
        titleParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setLayoutParams(titleParams);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);

        if (isVisibleToUser) {
            loadQueryCount();

            if (!firstResume) {
                HasVinServices hasVinServices = PrefsUtil.getObject("HasVinServices", HasVinServices.class);
                if (hasVinServices != null) {
                    showVipServices(hasVinServices);
                }
                loadVipServices(null);
            }
            firstResume = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the one showPermissionDialog passes to the settings screen. Coming
        // back from settings re-requests the camera whatever the result code, so the scanner opens
        // if the user granted it there.
        if (requestCode == 20) {
            requestCameraPermission(Manifest.permission.CAMERA);
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // An OK result from any screen opened with 3000 switches the main activity to tab
                // index 3 and sets WantsFlags.refreshing. Nothing happens when the host is not
                // YJLMainActivity.
                case 3000:
                    if (getActivity() instanceof YJLMainActivity) {
                        ((YJLMainActivity) getActivity()).selectTab(3);
                        WantsFlags.refreshing = true;
                    }
                    break;
                case 6002:
                    // Puts the code returned by the scanner, read from the "vinCode" extra, into
                    // the search box. The user still has to press search.
                    searchInput.setText(data.getStringExtra("vinCode"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_vin: {
                this.setSearchType("vin");
                break;
            }
            case R.id.tv_oe: {
                this.setSearchType("oe");
                break;
            }
            case R.id.tv_keywords: {
                this.setSearchType("key");
                break;
            }
            case R.id.bt_search: {
                // The input is trimmed and upper-cased before the length checks. For example, "
                // abc12  " becomes "ABC12", which has 5 characters and passes the OE check.
                String th = this.searchInput.getText().toString().trim().toUpperCase();
                switch (this.searchType) {
                    case "vin": {
                        // VIN mode requires exactly 17 characters after trimming, so 16 or 18
                        // characters only show a toast.
                        if (th.length() != 17) {
                            this.showToast("请输入17位车架号");
                            break;
                        }
                        this.queryVin(th);
                        break;
                    }
                    case "oe": {
                        // OE mode requires at least 5 characters. "1234" is rejected and "12345"
                        // is searched.
                        if (th.length() < 5) {
                            this.showToast("请输入5位及以上件号进行查询");
                            break;
                        }
                        this.queryPartsByOe(th);
                        break;
                    }
                    case "key": {
                        // Keyword mode accepts any non-empty input and reuses queryPartsByOe,
                        // which sends searchType "key" as the query type.
                        if (TextUtils.isEmpty(th)) {
                            this.showToast("输入关键字 如：奥迪A6 大灯");
                            return;
                        }
                        this.queryPartsByOe(th);
                        break;
                    }
                }
                break;
            }
            case R.id.iv_scan:
                showProgressDialog();
                // The camera permission request, and so the scanner, is started only from
                // onProgress. onDone just closes the dialog.
                VipManager.checkVipServices(requireContext(), new VipCallback() {
                    @Override
                    public void onDone() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onProgress(int i) {
                        dismissProgressDialog();
                        requestCameraPermission(Manifest.permission.CAMERA);
                    }
                });
                break;
            case R.id.iv_shop_cart:
                Intent intentCart = new Intent(getContext(), YJLPartsShopCartActivity.class);
                startActivity(intentCart);
                break;
            case R.id.tv_vip:
                Intent intentVip = new Intent(getContext(), VinVipActivity.class);
                startActivity(intentVip);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queryCountCall != null) {
            queryCountCall.cancel();
        }
        if (recordCall != null) {
            recordCall.cancel();
        }
        if (partsWearingCall != null) {
            partsWearingCall.cancel();
        }
        if (vinServicesCall != null) {
            vinServicesCall.cancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        queryRecords = loadQueryRecords();
        setupRecyclerView();
        setupSearchInput();
        loadPartsWearing();

        emptyLayout.setOnRefreshListener(layout -> onRefresh(layout));
    }

    /**
     * Reloads the categories, which also re-fetches the VIP status through loadVipServices.
     */
    private void onRefresh(EmptyLayout layout) {
        loadPartsWearing();
    }

    private void onCameraPermissionGranted(List<String> permissions) {
        // The scanner's result comes back to onActivityResult under 6002, which fills the search
        // box.
        startActivityForResult(new Intent(getContext(), CameraActivity.class), 6002);
    }

    private void onCameraPermissionDenied(List<String> permissions) {
        // Only a permanent denial leads to the dialog that sends the user to settings with request
        // code 20. An ordinary denial does nothing, so the next scan tap asks again.
        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            showPermissionDialog(hostActivity, permissions, 20);
        }
    }

    private void onRecordClick(BaseRecyclerViewAdapter adapter, View view, int position) {
        // A history tap re-runs the full VIN lookup with the stored VIN upper-cased. That also
        // moves the tapped record to the top of the list.
        queryVin(queryRecords.get(position).getVin().toUpperCase());
    }

    /**
     * A category with no children runs a keyword search on its value with type "key", or shows a
     * toast when the value is empty. A category with children opens the grid screen when its
     * colspan is 2 and the vertical list otherwise. That screen receives the category's index and
     * empty brand and vehicle extras, and uses request code 3000.
     */
    private void onPartsWearingClick(List<YJLModelPartsWearing> partsList, BaseRecyclerViewAdapter adapter, View view, int position) {
        List<YJLModelPartsWearingChild> children = partsList.get(position).getChildren();
        if (children == null || children.size() == 0) {
            YJLModelPartsWearing yjlModelPartsWearing = partsList.get(position);
            if (TextUtils.isEmpty(yjlModelPartsWearing.getValue())) {
                showToast("抱歉，暂无此配件");
            } else {
                queryPartsByKeyword(yjlModelPartsWearing, "key");
            }
            return;
        }

        Intent intent;
        if (partsList.get(position).getColspan() == 2) {
            intent = new Intent(getContext(), YJLPartsWearingGridActivity.class);
        } else {
            intent = new Intent(getContext(), YJLPartsWearingVerticalActivity.class);
        }

        intent.putExtra("sp_parts_brand", "");
        intent.putExtra("sp_parts_vehicle", "");
        intent.putExtra("position", position);
        startActivityForResult(intent, 3000);
    }

    private ArrayList<YJLModelPartsQueryOENew> sortOeByCode(ArrayList<YJLModelPartsQueryOENew> oeList) {
        // The TreeSet orders results by oeCode using plain string comparison, so "10" sorts before
        // "9". It also drops later entries whose code equals one already added: codes B, A, B give
        // A, B.
        Set<YJLModelPartsQueryOENew> oeCodeSet = new TreeSet<>((yjlModelPartsQueryoe, t1) ->
                yjlModelPartsQueryoe.getOeCode().compareTo(t1.getOeCode()));
        oeCodeSet.addAll(oeList);
        return new ArrayList<>(oeCodeSet);
    }

    /**
     * Same search as queryPartsByOe, but the term is the category's value and the query type comes
     * from the caller. A non-empty result is sorted and opens the selection screen with the
     * category name and value, the query type and empty brand and vehicle extras. An empty result
     * or one without data only shows a toast.
     */
    private void queryPartsByKeyword(YJLModelPartsWearing model, final String queryType) {
        showProgressDialog();
        RouteRetrofitClient.getInstance(getContext()).create(CartApi.class)
                .searchOe((String) UserPrefs.getValue(getContext(), "SP_Token", ""), model.getValue(), queryType, 1, 20, "")
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
                        dismissProgressDialog();
                        if (NetworkHelper.hasData(getContext(), response.body())) {
                            ArrayList<YJLModelPartsQueryOENew> oeList = response.body().getData();
                            if (oeList != null && oeList.size() != 0) {
                                ArrayList<YJLModelPartsQueryOENew> oeSortList = sortOeByCode(oeList);
                                Intent intent = new Intent(getContext(), YJLPartsSelectListOeActivity.class);
                                intent.putExtra("intent_oe_list", oeSortList);
                                intent.putExtra("intent_keyword_NAME", model.getName());
                                intent.putExtra("intent_keyword", model.getValue());
                                intent.putExtra("intent_query_type", queryType);
                                intent.putExtra("sp_parts_brand", "");
                                intent.putExtra("sp_parts_vehicle", "");
                                startActivityForResult(intent, 3000);
                            } else {
                                showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", ""));
                            }
                        } else {
                            showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable t) {
                        // The dialog closes on every failure, while a cancelled call skips the
                        // error message.
                        dismissProgressDialog();
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(getContext(), t);
                        }
                    }
                });
    }

    /**
     * Searches with the typed code and the current searchType, so OE and keyword modes share this
     * path. A non-empty result is sorted and opens the selection screen with the code and query
     * type under request code 3000. A result that is empty or has no data shows a toast.
     */
    private void queryPartsByOe(String oeCode) {
        showProgressDialog();
        RouteRetrofitClient.getInstance(hostActivity).create(CartApi.class)
                .searchOe((String) UserPrefs.getValue(hostActivity, "SP_Token", ""), oeCode, searchType, 1, 20, "")
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
                        dismissProgressDialog();
                        if (NetworkHelper.hasData(hostActivity, response.body())) {
                            ArrayList<YJLModelPartsQueryOENew> oeList = response.body().getData();
                            if (oeList != null && oeList.size() != 0) {
                                ArrayList<YJLModelPartsQueryOENew> oeSortList = sortOeByCode(oeList);

                                Intent intent = new Intent(hostActivity, YJLPartsSelectListOeActivity.class);
                                intent.putExtra("intent_oe_list", oeSortList);
                                intent.putExtra("intent_keyword", oeCode);
                                intent.putExtra("intent_query_type", searchType);
                                startActivityForResult(intent, 3000);
                            } else {
                                showToast("亲，未获取到配件数据~");
                            }
                        } else {
                            showToast("亲，未获取到配件数据~");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable t) {
                        dismissProgressDialog();
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(hostActivity, t);
                        }
                    }
                });
    }

    /**
     * permissionRequest serves as the rationale handler, and the grant and denial results go to
     * onCameraPermissionGranted and onCameraPermissionDenied.
     */
    private void requestCameraPermission(String... permissionCamera) {
        com.yanzhenjie.permission.AndPermission.with(this)
                .permission(permissionCamera)
                .rationale(permissionRequest)
                .onGranted(permissions -> onCameraPermissionGranted(permissions))
                .onDenied(permissions -> onCameraPermissionDenied(permissions))
                .start();
    }

    private void setupSearchInput() {
        // The input uses the NoTransformation method.
        searchInput.setTransformationMethod(new NoTransformation());
        // Tapping or focusing the input collapses the app bar with animation, which gives the
        // search box and the history list more room.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBarLayout.setExpanded(false, true);
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    appBarLayout.setExpanded(false, true);
                }
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the queryRecords instance itself, which is why later in-place changes
        // need only notifyDataSetChanged.
        recordAdapter = new YJLHomeFragmentRecyclerViewAdapter(R.layout.item_fragment_home_vin, queryRecords);
        recyclerView.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener((adapter, view, position) ->
                onRecordClick(adapter, view, position));
    }

    /**
     * Clears and refills the existing list rather than replacing it, so an adapter that already
     * holds it stays in sync. The history JSON sits under the logged-in phone followed by
     * "_SP_RecommedList", the same key queryVin writes. With nothing stored, one built-in sample
     * record is used. The method returns the same instance it filled.
     */
    private List<YJLModelQueryRecord> loadQueryRecords() {
        if (queryRecords == null) {
            queryRecords = new ArrayList<>();
        } else {
            queryRecords.clear();
        }

        // 加载最近查询记录, 无记录默认添加一个车型记录
        String userPhone = String.valueOf(UserPrefs.getValue(hostActivity, "SP_phone", ""));
        String userInfo = (String) CartPrefs.getValue(hostActivity, userPhone + "_SP_RecommedList", "");
        if (TextUtils.isEmpty(userInfo)) {
            YJLModelQueryRecord model = new YJLModelQueryRecord();
            model.setBrandClass("奥迪");
            model.setModelName("Q7");
            model.setProduceYear("2012");
            model.setVin("WAUAMD4L2CD005389");
            queryRecords.add(model);
        } else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // YJLModelQueryRecord objects rather than maps.
            Type type = new TypeToken<List<YJLModelQueryRecord>>() {
            }.getType();
            List<YJLModelQueryRecord> list2 = gson.fromJson(userInfo, type);
            queryRecords.addAll(list2);
        }
        return queryRecords;
    }

    public void showPermissionDialog(Context context, List<String> permissions, int requestCode) {
        // The message lists the denied permissions one per line. The dialog cannot be dismissed,
        // so the user must choose between cancelling the settings request and opening settings
        // with the given request code.
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, permissions)));
        SettingService setting = com.yanzhenjie.permission.AndPermission.permissionSetting(this);
        ConfirmDialog permissionDialog = new ConfirmDialog(this.getContext(), R.style.dialog);
        permissionDialog.setDialogTitle(message);
        permissionDialog.setCancelAction(getResources().getString(R.string.no), () -> {
            setting.cancel();
        });
        permissionDialog.setSubmitAction(getResources().getString(R.string.setting), () -> {
            setting.execute(requestCode);
        });
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    /**
     * A null vehicle is ignored. The identifying fields are copied, the image URL, VIN, year and
     * transmission are set to empty strings, and the result is stored under "object_car_info",
     * replacing the previous car.
     */
    public void saveCarInfo(VINVehicleListVehicle item) {
        if (item == null) {
            return;
        }
        CarInfo carInfo = new CarInfo();
        carInfo.setVinCode(item.getVinCode());
        carInfo.setOptionCode(item.getOptionCode());
        carInfo.setMaker(item.getMaker());
        carInfo.setBrand(item.getBrand());
        carInfo.setVehicleChn(item.getVehicleChn());
        carInfo.setImageUrl("");
        carInfo.setVin("");
        carInfo.setYear("");
        carInfo.setTransmission("");
        carInfo.setBody(item.getBody());
        carInfo.setPrefix(item.getPrefix());
        PrefsUtil.putObject("object_car_info", carInfo);
    }
}

/*
 * Runs the home search screen, where the user picks a query type (VIN, OE part number or keyword)
 * from a drop-down popup, types or scans a code, and starts a search. A valid VIN is decoded
 * through RequestManager, and the first vehicle it returns opens the lock-car screen. OE and
 * keyword searches go through the CartApi Retrofit service and open the parts list screen. Both
 * screens are started with request code 3000, and an OK result switches the main activity to tab 3
 * and sets WantsFlags.refreshing. Recent VIN lookups are kept per phone number in CartPrefs, shown
 * in a bottom-sheet list, and updated after each successful decode.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartPrefs;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.adapter.YJLHomeFragmentQueryTypeAdapter;
import com.example.eiffelyk.yijianlian.modules.fragment.adapter.YJLHomeFragmentRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsLockCarActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListOeActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsShopCartActivity;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleListVehicle;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpVinCreate;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelQueryRecord;
import com.example.eiffelyk.yijianlian.modules.state.WantsFlags;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kernal.smartvision.ocr.CameraActivity;
import com.mj.sdk.bean.CarInfo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.SettingService;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.DensityUtils;
import app.core.ui.text.method.InputTransformationMethod;
import net.melsatia.ResultCallback;
import app.sdk.core.request.RequestManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLHomeFragment extends YJLBaseFragment implements View.OnClickListener {

    private android.widget.ImageView lockModelsIcon;
    private android.widget.EditText searchEditText;
    private android.widget.Button searchButton;
    private android.widget.TextView whyText;
    private android.support.v7.widget.RecyclerView resultList;
    private LinearLayout contentLayout;
    private BottomSheetBehavior<RecyclerView> sheetBehavior;
    private TextView headerText;
    private LinearLayout keyboardLayout;
    private Rationale rationale;
    /**
     * Each pending Retrofit call is kept in a field so that onDestroy can cancel it.
     */
    private Call<WrapperRspEntity<Integer>> vipCountCall;
    private Call<WrapperRspEntity> vinCreateCall;
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> partsQueryCall;
    private ImageView shopCartFab;
    /**
     * The adapter is built over this same list object, so edits made in place show up after
     * notifyDataSetChanged. loadRecentRecords clears and refills it rather than replacing it.
     */
    private List<YJLModelQueryRecord> recentRecords;
    private YJLHomeFragmentRecyclerViewAdapter vinAdapter;
    /**
     * The order matters: indices 0, 1 and 2 are compared throughout, and popup item positions
     * index straight into this array.
     */
    private final String[] queryTypes = {"VIN", "OE", "关键字"};
    private View maskView;
    /**
     * Starts as "VIN", so a search before any popup choice is checked as a 17-character frame
     * number.
     */
    private String selectedQueryType = queryTypes[0];

    private TextView queryTypeText;
    /**
     * Created on first use in showQueryTypePopup and reused for later openings.
     */
    private PopupWindow queryTypePopup = null;
    private YJLHomeFragmentQueryTypeAdapter queryTypeAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_home;
    }

    @Override
    protected void initViews(View view) {

        maskView = view.findViewById(R.id.view_mask);
        contentLayout = (LinearLayout) view.findViewById(R.id.fl_content);
        lockModelsIcon = view.findViewById(R.id.fragment_tab_yjl_home_b_lock_models_icon);
        searchEditText = view.findViewById(R.id.fragment_tab_yjl_home_editText);
        searchEditText.setTransformationMethod(new InputTransformationMethod());
        searchButton = view.findViewById(R.id.fragment_tab_yjl_home_btn_search);
        whyText = view.findViewById(R.id.yjl_fragment_home_text_why);
        resultList = view.findViewById(R.id.yjl_fragment_home_list);
        shopCartFab = view.findViewById(R.id.yjl_fragment_home_fab);
        shopCartFab.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        lockModelsIcon.setOnClickListener(this);
        whyText.setOnClickListener(this);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.main_ll_keyboard);
        rationale = new com.example.eiffelyk.yijianlian.base.PermissionRationale();
        // BottomSheetBehavior.from throws IllegalArgumentException unless resultList is a direct
        // child of a CoordinatorLayout that has a bottom sheet behavior.
        sheetBehavior = BottomSheetBehavior.from(resultList);
        queryTypeText = (android.widget.TextView) view.findViewById(R.id.tv_query_type);
        queryTypeText.setOnClickListener(this);

    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (visibility) {
            // The cart count is fetched whenever the fragment becomes visible after the recent
            // records have been loaded.
            if (recentRecords != null) {
                loadVipCount();
            }
        } else {
            // Hiding the fragment closes the query-type popup so it does not stay on screen over
            // another tab.
            if (queryTypePopup != null) {
                queryTypePopup.dismiss();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 20 is the settings-screen request made by showPermissionDialog. On return, the
        // camera permission is asked for again whatever the result code.
        if (requestCode == 20) {
            requestCameraPermission(Manifest.permission.CAMERA);
        }
        // Code 1 is the scanner started by openCamera. Its "vinCode" extra is put into the search
        // field, and data is read only on RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            searchEditText.setText(data.getStringExtra("vinCode"));
        }
        // Code 3000 is shared by the lock-car screen and the parts list screen, so a confirmed
        // result from either one leads to the same tab switch.
        if (resultCode == Activity.RESULT_OK && requestCode == 3000
                && getActivity() instanceof YJLMainActivity) {

            ((YJLMainActivity) getActivity()).selectTab(3);
            WantsFlags.refreshing = true;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yjl_fragment_home_text_why:
                showToast("请选择正确的查询方式哦~");
                break;
            case R.id.fragment_tab_yjl_home_b_lock_models_icon:
                requestCameraPermission(Manifest.permission.CAMERA);
                break;
            case R.id.fragment_tab_yjl_home_btn_search:
                if (!NetworkHelper.isNetworkAvailable()) {
                    showToast(getString(R.string.network_error));
                    return;
                }
                // The input is trimmed and upper-cased before the length checks. For example, "
                // wauamd4l2cd005389 " becomes a 17-character upper-case VIN and passes.
                String key = searchEditText.getText().toString().trim().toUpperCase();
                if (selectedQueryType.equals(queryTypes[0])) {
                    if (key.length() != 17) {
                        showToast("请输入17位车架号");
                        return;
                    }
                    queryVin(key);
                } else if (selectedQueryType.equals(queryTypes[1])) {
                    if (key.length() < 5) {
                        showToast("请输入5位及以上件号进行查询");
                        return;
                    }
                    // The second argument ("oe" or "key") is sent to searchOe as the search type
                    // and also forwarded to the list screen.
                    queryParts(key, "oe");
                } else if (selectedQueryType.equals(queryTypes[2])) {
                    if (TextUtils.isEmpty(key)) {
                        showToast("输入关键字 如：奥迪A6 大灯");
                        return;
                    }
                    queryParts(key, "key");
                }
                break;
            case R.id.yjl_fragment_home_fab:
                startActivity(new Intent(hostActivity, YJLPartsShopCartActivity.class));
                break;
            case R.id.tv_query_type:
                AndroidUtils.hideActivityKeyboard(hostActivity);
                showQueryTypePopup(v);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vipCountCall != null) {
            vipCountCall.cancel();
        }
        if (vinCreateCall != null) {
            vinCreateCall.cancel();
        }
        if (partsQueryCall != null) {
            partsQueryCall.cancel();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivity = (YJLMainActivity) hostActivity;
        // The header is inflated without a parent and added as the adapter's header view. Tapping
        // it expands or collapses the sheet.
        View headerView = LayoutInflater.from(hostActivity).inflate(R.layout.item_fragment_home_vin_header, null);
        headerText = (TextView) headerView.findViewById(R.id.tv_header);
        headerView.setOnClickListener(v -> toggleSheet(v));

        loadRecentRecords();

        resultList.setLayoutManager(new LinearLayoutManager(hostActivity));
        // loadRecentRecords must run first, because the adapter is handed recentRecords at
        // construction.
        vinAdapter = new YJLHomeFragmentRecyclerViewAdapter(R.layout.item_fragment_home_vin, recentRecords);

        vinAdapter.addHeaderView(headerView);
        resultList.setAdapter(vinAdapter);
        vinAdapter.setOnItemClickListener((adapter, view1, position) -> onRecordClick(adapter, view1, position));
        // Posted so the heights are read after layout. Before the first measure pass,
        // getMeasuredHeight returns 0.
        contentLayout.post(() -> updatePeekHeight());

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The header arrow points up while collapsed (the sheet can be pulled up) and down
                // while expanded.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_top, 0);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_bottom, 0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset rises toward 1 as the sheet expands and is used directly as the
                // mask's alpha. The mask becomes visible only once the sheet moves above its
                // collapsed position.
                maskView.setAlpha(slideOffset);
                if (slideOffset > 0f) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 弹出菜单
     */
    private void showQueryTypePopup(View bindView) {
        // The first call builds the popup and its list. Later calls only refresh the highlighted
        // type, because the selection may have changed since it was built.
        if (queryTypePopup == null || queryTypeAdapter == null) {
            queryTypePopup = new PopupWindow(bindView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            queryTypePopup.setAnimationStyle(R.style.PopAnimation);
            queryTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Each dismissal, including a tap outside or on the mask, resets the type
                    // label's arrow to point down.
                    queryTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_bottom, 0);

                }
            });
            View contentView = getLayoutInflater().inflate(R.layout.popup_home, null, false);
            RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
            queryTypeAdapter = new YJLHomeFragmentQueryTypeAdapter(R.layout.item_yjl_home_query_type, Arrays.asList(queryTypes));
            queryTypeAdapter.setSelectedType(selectedQueryType);
            recyclerView.setAdapter(queryTypeAdapter);
            queryTypeAdapter.setOnItemClickListener((adapter, view, position) -> onQueryTypeSelected(adapter, view, position));
            View mask = contentView.findViewById(R.id.view_mask);
            mask.setOnClickListener(v -> onPopupMaskClick(v));
            queryTypePopup.setContentView(contentView);
            queryTypePopup.setOutsideTouchable(true);
            // The background drawable together with setOutsideTouchable lets a touch outside the
            // popup dismiss it.
            queryTypePopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            queryTypeAdapter.setSelectedType(selectedQueryType);
            queryTypeAdapter.notifyDataSetChanged();
        }

        queryTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_top, 0);
        // Guards against calling showAsDropDown on a popup that is already showing.
        if (!queryTypePopup.isShowing()) {
            queryTypePopup.showAsDropDown(bindView);
        }

    }

    private void onPopupMaskClick(View v) {
        queryTypePopup.dismiss();
    }

    private void onQueryTypeSelected(BaseRecyclerViewAdapter adapter, View view, int
            position) {
        // The input is cleared because each type has different length rules and the old text would
        // rarely fit the new one.
        searchEditText.getText().clear();
        // The clicked position is used directly as an index into queryTypes, so the adapter's list
        // must keep the same order.
        selectedQueryType = queryTypes[position];
        queryTypeText.setText(queryTypes[position]);
        if (queryTypes[position].equals(queryTypes[0])) {
            searchEditText.setHint("输入17位车架号");
        } else if (queryTypes[position].equals(queryTypes[1])) {
            searchEditText.setHint("输入5位及以上件号进行查询");
        } else if (queryTypes[position].equals(queryTypes[2])) {
            searchEditText.setHint("输入关键字 如：奥迪A6 大灯");
        }
        queryTypePopup.dismiss();
    }

    private void onRecordClick(BaseRecyclerViewAdapter adapter, View view, int
            position) {
        if (!NetworkHelper.isNetworkAvailable()) {
            showToast(getString(R.string.network_error));
            return;
        }
        // Re-runs a VIN lookup with the tapped record's VIN in upper case, after the same network
        // check as the search button.
        queryVin(recentRecords.get(position).getVin().toUpperCase());
    }

    private void queryVin(String key) {
        // The progress dialog is dismissed in both onSuccess and onError, on the UI thread through
        // runOnUiThread.
        showProgressDialog();
        RequestManager.getInstance().queryVin(key, 3, new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
                Gson gs = new Gson();
                VINBean vb = gs.fromJson(s, VINBean.class);
                // Only the code "0000" goes on to read the vehicle list. Any other code shows the
                // response's codeDescription instead.
                if ("0000".equals(vb.getCode())) {
                    List<VINVehicleList> vBeans = vb.getVehicleList();
                    if (vBeans != null && vBeans.size() > 0) {
                        // Only the first vehicle in the list is used, and it is skipped if it or
                        // its vehicle object is null.
                        VINVehicleList vinVehicleList = vBeans.get(0);
                        if (vinVehicleList != null) {
                            VINVehicleListVehicle vinVehicleListVehicle = vinVehicleList.getVehicle();
                            if (vinVehicleListVehicle != null) {
                                saveCarInfo(vinVehicleListVehicle);
                                // History is updated only when the list already has entries.
                                // loadRecentRecords always adds at least its sample record, so
                                // this holds after view creation.
                                if (recentRecords != null && recentRecords.size() > 0) {
                                    //添加到历史
                                    YJLModelQueryRecord record = new YJLModelQueryRecord();
                                    record.setBrandClass(vinVehicleListVehicle.getBrandClass());
                                    record.setModelName(vinVehicleListVehicle.getVehicleChn());
                                    record.setProduceYear(vinVehicleListVehicle.getYear());
                                    record.setVin(key);
                                    if (hostActivity != null) {
                                        hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any older entry with the same VIN is removed
                                                // first, so a repeated lookup moves that VIN to the
                                                // top instead of adding a duplicate.
                                                for (int i = 0; i < recentRecords.size(); i++) {
                                                    if (recentRecords.get(i).getVin().equals(key)) {
                                                        recentRecords.remove(i);
                                                        break;
                                                    }
                                                }
                                                // The list is cut to 9 entries before inserting, so
                                                // it holds at most 10. For example, with 10 entries
                                                // and a new VIN, index 9 is dropped and the new
                                                // record goes in at index 0, giving 10. If the VIN
                                                // was already listed, its removal leaves 9, nothing
                                                // more is cut, and the list ends at 10 again.
                                                int maxQR = 9;
                                                if (recentRecords.size() > maxQR) {
                                                    while (maxQR < recentRecords.size()) {
                                                        recentRecords.remove(maxQR);
                                                    }
                                                }
                                                recentRecords.add(0, record);
                                                // The whole list is saved as JSON under the user's
                                                // phone number plus "_SP_RecommedList", the same key
                                                // that loadRecentRecords reads.
                                                String recentRecord = gs.toJson(recentRecords);
                                                CartPrefs.putValue(hostActivity, UserPrefs.getValue
                                                        (hostActivity, "SP_phone", "") + "_SP_RecommedList",
                                                        recentRecord);
                                                if (vinAdapter != null) {
                                                    vinAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                }
                                // The lock-car screen is started right away, while the history
                                // update above is queued to run later on the UI thread. The whole
                                // VINVehicleList entry is passed as the intent extra.
                                Intent i = new Intent(hostActivity, YJLPartsLockCarActivity.class);
                                i.putExtra("intent_object_vin", vinVehicleList);
                                startActivityForResult(i, 3000);
                                // The decoded vehicle is also reported to the server. That request
                                // runs on its own and does not affect navigation.
                                submitVinCreate(vinVehicleListVehicle, key);
                            }
                        }
                    }
                } else {
                    showToast(vb.getCodeDescription());
                }
            }

            @Override
            public void onError(Exception e) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(hostActivity, "定型失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the vehicle built by createVinModel as a UTF-8 JSON body to CartApi.createVin. The
     * response and any failure are ignored, and the call is kept so onDestroy can cancel it.
     */
    private void submitVinCreate(VINVehicleListVehicle vehicle, String vin) {
        Gson gs = new Gson();
        String data = gs.toJson(createVinModel(vehicle, vin));
        MediaType mediaType1 = MediaType.parse("application/json; charset=utf-8");
        RequestBody body1 = RequestBody.create(mediaType1, data);
        vinCreateCall = RouteRetrofitClient.getInstance(hostActivity).create(CartApi.class).createVin(body1);
        vinCreateCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {

            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {

            }
        });

    }

    /**
     * Maps the decoded vehicle onto the server model: brand class, Chinese model name, year as
     * time, displacement as swept volume, and transmission, with the VIN given by the caller.
     */
    private YJLModelHttpVinCreate createVinModel(VINVehicleListVehicle vehicle, String vin) {
        YJLModelHttpVinCreate vc = new YJLModelHttpVinCreate();
        vc.setVin(vin);
        vc.setVehBrand(vehicle.getBrandClass());
        vc.setVehModel(vehicle.getVehicleChn());
        vc.setTime(vehicle.getYear());
        vc.setSweptVolume(vehicle.getDisplacement());
        vc.setTransmission(vehicle.getTransmission());
        return vc;
    }

    private void toggleSheet(View view) {

        // Toggles only between the expanded and collapsed states. Taps while the sheet is dragging
        // or settling do nothing.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void loadVipCount() {
        // The session token is read from UserPrefs under "SP_Token", with an empty string when
        // absent.
        vipCountCall = RouteRetrofitClient.getInstance(hostActivity).create(CartApi.class).getCartQtySum(((String) UserPrefs.getValue(hostActivity, "SP_Token", "")));

        vipCountCall.enqueue(new Callback<WrapperRspEntity<Integer>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<Integer>> call, Response<WrapperRspEntity<Integer>> response) {
                // The shopping-cart button is shown only when NetworkHelper.hasData accepts the
                // body and the cart quantity sum is above zero. Any other reply hides it.
                if (NetworkHelper.hasData(hostActivity, response.body())) {
                    if (response.body().getData() > 0) {
                        shopCartFab.setVisibility(View.VISIBLE);
                    } else {
                        shopCartFab.setVisibility(View.GONE);
                    }
                } else {
                    shopCartFab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<Integer>> call, Throwable t) {
                // Failures are passed to NetworkHelper.handleError, and the button keeps whatever
                // visibility it had before.
                NetworkHelper.handleError(hostActivity, t);
            }
        });
    }

    /**
     * Refills recentRecords from CartPrefs under the same phone-based key that queryVin writes,
     * and returns the same list instance.
     */
    private List<YJLModelQueryRecord> loadRecentRecords() {

        if (recentRecords == null) {
            recentRecords = new ArrayList<YJLModelQueryRecord>();
        } else {
            recentRecords.clear();
        }
        String recentRecord = (String) CartPrefs.getValue(hostActivity, UserPrefs.getValue
                (hostActivity, "SP_phone", "") + "_SP_RecommedList", "");
        // With nothing stored, one hard-coded sample record is added so the list is never empty.
        // queryVin relies on this, because it only records history when the list has entries.
        if (TextUtils.isEmpty(recentRecord)) {
            YJLModelQueryRecord record = new YJLModelQueryRecord();
            record.setBrandClass("奥迪");
            record.setModelName("Q7");
            record.setProduceYear("2012");
            record.setVin("WAUAMD4L2CD005389");
            recentRecords.add(record);
        } else {
            Gson gson = new Gson();
            // A TypeToken is needed so Gson can rebuild a generic List of YJLModelQueryRecord from
            // the stored JSON array.
            Type listType = new TypeToken<List<YJLModelQueryRecord>>() {
            }.getType();
            List<YJLModelQueryRecord> tmpRecordList = gson.fromJson(recentRecord, listType);
            recentRecords.addAll(tmpRecordList);
        }
        return recentRecords;
    }

    /**
     * Asks for the given permissions through AndPermission with the shared rationale. A grant
     * opens the scanner, and a denial goes to onPermissionDenied.
     */
    private void requestCameraPermission(String... permissions) {
        AndPermission.with(this)
                .permission(permissions)
                .rationale(rationale)
                .onGranted(permissions1 -> openCamera(permissions1))
                .onDenied(permissions1 -> onPermissionDenied(permissions1))
                .start();
    }

    /**
     * Copies the vin code, option code, maker, brand, Chinese vehicle name, body and prefix from
     * the decoded vehicle into a CarInfo, and sets image URL, vin, year and transmission to empty
     * strings. A null vehicle returns at once.
     */
    public static void saveCarInfo(VINVehicleListVehicle vehicle) {
        if (vehicle == null) {
            return;
        }
        CarInfo info = new CarInfo();
        info.setVinCode(vehicle.getVinCode());
        info.setOptionCode(vehicle.getOptionCode());
        info.setMaker(vehicle.getMaker());
        info.setBrand(vehicle.getBrand());
        info.setVehicleChn(vehicle.getVehicleChn());
        info.setImageUrl("");
        info.setVin("");
        info.setYear("");
        info.setTransmission("");
        info.setBody(vehicle.getBody());
        info.setPrefix(vehicle.getPrefix());
    }

    /**
     * The message lists the denied permissions one per line. The dialog cannot be cancelled, so
     * the user must choose between cancelling the setting request and opening the settings screen.
     * Opening settings uses requestCode, and onActivityResult sees that code on return.
     */
    public void showPermissionDialog(Context context, List<String> permissions, int requestCode) {
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));


        final SettingService executor = AndPermission.permissionSetting(this);

        ConfirmDialog dialog = new ConfirmDialog(getContext(), R.style.dialog);

        dialog.setDialogTitle(message);
        dialog.setCancelAction(getResources().getString(R.string.no), () -> executor.cancel());
        dialog.setSubmitAction(getResources().getString(R.string.setting), () -> executor.execute(requestCode));
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Request code 1 ties the scanner result to the branch in onActivityResult that fills the
     * search field.
     */
    private void openCamera(List<String> permissions) {

        Intent intent = new Intent(hostActivity.getApplicationContext(), CameraActivity.class);
        startActivityForResult(intent, 1);
    }

    private void onPermissionDenied(List<String> permissions) {
        // The settings dialog appears only when a permission is permanently denied. An ordinary
        // denial does nothing, so the user can tap the scan icon again.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            showPermissionDialog(hostActivity, permissions, 20);
        }

    }

    private void updatePeekHeight() {
        // The sheet peeks over the space below the search content, minus a 15 dp gap. For example,
        // with a 1200 px keyboard layout, 400 px of content and a density of 3 (15 dp = 45 px),
        // the peek height is 755 px.
        int peekHeight = keyboardLayout.getMeasuredHeight() - contentLayout.getMeasuredHeight() - DensityUtils.dp2px(hostActivity, 15.0F);
        sheetBehavior.setPeekHeight(peekHeight);
    }

    class VinCarInfo extends CarInfo{

        private String vin;
    }

    private ArrayList<YJLModelPartsQueryOENew> dedupeByOeCode(ArrayList<YJLModelPartsQueryOENew> oeList) {
        // The TreeSet compares only oeCode, so a later item with an equal code is dropped and the
        // first one added is kept. The result is also sorted by code. For example, codes B, A, B
        // give A, then the first B.
        Set<YJLModelPartsQueryOENew> set = new TreeSet<>((o1, o2) -> o1.getOeCode().compareTo(o2.getOeCode()));
        set.addAll(oeList);
        return new ArrayList<>(set);
    }
    private void queryParts(String key, String type) {
        showProgressDialog();
        partsQueryCall = RouteRetrofitClient.getInstance(hostActivity).create(CartApi.class)
                .searchOe(((String) UserPrefs.getValue(hostActivity, "SP_Token", "")), key, type, 1, 20, "");
        partsQueryCall
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
                        dismissProgressDialog();
                        if (NetworkHelper.hasData(hostActivity, response.body())) {
                            ArrayList<YJLModelPartsQueryOENew> oeList = response.body().getData();
                            // An empty or null list, or a body that hasData rejects, shows the
                            // same "no parts found" toast and opens nothing.
                            if (oeList == null || oeList.size() == 0) {
                                showToast("亲，未获取到配件数据~");
                                return;
                            }
                            oeList = dedupeByOeCode(oeList);
                            Intent intent = new Intent(hostActivity, YJLPartsSelectListOeActivity.class);
                            intent.putExtra("intent_oe_list", oeList);
                            intent.putExtra("intent_keyword", key);
                            intent.putExtra("intent_query_type", type);
                            startActivityForResult(intent, 3000);
                        } else {
                            showToast("亲，未获取到配件数据~");
                        }

                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable t) {
                        dismissProgressDialog();
                        // A call cancelled in onDestroy ends here too, and its error is not
                        // reported.
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(hostActivity, t);
                        }
                    }
                });
    }

}

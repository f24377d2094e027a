/*
 * A car parts screen driven by the CarInfoManager singleton. On create, the saved CarInfo is
 * restored and this activity registers as its LoadListener. The load callbacks show a progress
 * dialog, then parse the returned JSON into parts and open YJLPartsSelectListActivity with them.
 * search opens YJLPartsSearchActivity instead. Both children use request code 3000, and an OK
 * result from either one makes this screen return OK and finish.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.parts.model.PartBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.QueryPartsResult;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.widget.SwitchView;
import com.google.gson.Gson;
import com.mj.sdk.bean.CarInfo;
import com.mj.sdk.view.CarInfoManager;
import com.mj.sdk.view.DrawPartView;
import com.mj.sdk.view.LoadListener;

import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class YJLPartsCarActivity  extends YJLBaseActivity implements LoadListener{

    private VINVehicleList vehicle;

    private YJLTitleBar titleBar;
    private DrawPartView drawView;
    private SwitchView switchView;

    private ArrayList<PartBean> parts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "intent_object_vin" extra must be supplied. onLoadSuccess and search both
        // dereference vehicle directly.
        vehicle = (VINVehicleList) getIntent().getSerializableExtra("intent_object_vin");

        setContentView(R.layout.activity_yjl_part_car);

        // Restores the CarInfo saved under "object_car_info" into the shared manager, then
        // registers this activity so the LoadListener callbacks below receive its load events.
        CarInfoManager.getInstance().setCarInfo(PrefsUtil.getObject("object_car_info", CarInfo.class));
        CarInfoManager.getInstance().withListener(this);

        bindViews();
        bindListeners();
    }

    private void bindViews(){
        titleBar = findViewById(R.id.activity_yjl_parts_car_title);

        drawView = findViewById(R.id.activity_yjl_parts_car_DrawPartView);

        switchView = findViewById(R.id.activity_yjl_parts_car_switch);
    }

    private void bindListeners(){
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  finish();
              }
        });

        switchView.setOnClickCheckedListener(() -> toggleSwitch());
    }

    private void toggleSwitch(){
        // The new slide state is the inverse of what isChecked reports. If the switch reports
        // true, slideBottom(false) is called.
        boolean slideCheck = !switchView.isChecked();
        drawView.slideBottom(slideCheck);
    }

    @Override
    public void onLoadStart() {
        // When offline, only a toast is shown and no progress dialog is opened, so later
        // dismissProgressDialog calls have nothing to close.
        if (!NetworkHelper.isNetworkAvailable()) {
            showToast(getString(R.string.network_error));
            return;
        }
        // Posted through runOnUiThread so the dialog is shown on the main thread, whichever thread
        // calls onLoadStart.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    @Override
    public void onLoadError(Exception e) {
        // A failed load closes the dialog and shows a failure toast.
        dismissProgressDialog();
        ToastUtils.showTextAsync(context, "配件锁定失败");
    }

    @Override
    public void onLoadSuccess(String json) {
        dismissProgressDialog();

        Gson gson = new Gson();
        QueryPartsResult queryResult = gson.fromJson(json,QueryPartsResult.class);
        // If the JSON parses to null or has no part list, the method ends silently after closing
        // the dialog.
        if (queryResult != null && queryResult.getPartList() != null){

            List<PartBean> queryParts = queryResult.getPartList();

            // The same list is reused across loads and cleared on each success, so parts from an
            // earlier result never build up.
            if (parts == null){
                parts = new ArrayList<>();
            }
            else {
                parts.clear();
            }
            // An empty part list shows a failure toast and opens nothing.
            if (queryParts == null || queryParts.size() == 0){
                ToastUtils.showTextAsync(context, "配件锁定失败");
                return;
            }
            parts.addAll(queryParts);

            Intent intent = new Intent(context, YJLPartsSelectListActivity.class);
            intent.putExtra("intent_brandClass", vehicle.getVehicle().getBrandClass());
            // PartBean must be Parcelable for this extra. The child receives both the vehicle's
            // brand class and the loaded parts.
            intent.putParcelableArrayListExtra("intent_YJLPartBean", parts);
            startActivityForResult(intent,3000);
        }
    }

    public void search(View v){
        // Forwards the same vehicle under the same "intent_object_vin" key, again with request
        // code 3000.
        Intent intent = new Intent(context,YJLPartsSearchActivity.class);
        intent.putExtra("intent_object_vin", vehicle);
        startActivityForResult(intent,3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the other children: an OK result from request 3000 is passed up without data,
        // and this screen finishes.
        if (resultCode == RESULT_OK && requestCode == 3000){
            setResult(RESULT_OK);
            finish();
        }
    }
}

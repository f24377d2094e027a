/*
 * Shows the vehicle passed in through the intent and checks whether wearing-part categories exist
 * for the user. onCreate wires the views first, then fills the vehicle fields and image from the
 * intent's VINVehicleList, then starts the categories request. The response chooses between the
 * parts panel and the single lock button, and a non-empty list is stored in prefs. Both buttons
 * open their screens with request code 3000, and an OK result from either is passed back to this
 * activity's caller before it closes. Request errors show in the empty layout, whose refresh
 * repeats the request.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleListVehicle;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 驾车信息
 */
public class YJLPartsLockCarActivity extends YJLBaseActivity implements View.OnClickListener {

    private TextView brandText, modelText, produceYearText, motorText, transmissionText;
    private ImageView vehicleImage;
    private Button lockCarButton, lockCarButton2;
    private EmptyLayout emptyLayout;
    private LinearLayout partsLayout;
    private Button partsButton;
    private YJLTitleBar titleBar;
    /**
     * Read from the intent in bindVehicleInfo and forwarded unchanged to the car screen; its
     * vehicle's brand and model go to the wearing-parts screen.
     */
    private VINVehicleList vehicleList;

    /**
     * Kept so onDestroy can cancel it; each retry replaces it with a new call.
     */
    private Call<WrapperRspEntity<List<YJLModelPartsWearing>>> wearingRequest;
    private RelativeLayout contentLayout;

//    表单服头信息，顺次为品牌（BrandClass）、车型（VehicleChn）、生产年份（Year）、发动机排量（Displacement）和变速箱型号（Transmission）

    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_part_lockcar);

        // Views must be found before bindVehicleInfo writes to them and before the request
        // callbacks touch emptyLayout and contentLayout.
        initViews();
        bindVehicleInfo();
        loadWearingParts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a late callback from updating the views of a destroyed activity.
        if (wearingRequest != null) wearingRequest.cancel();
    }

    /**
     * 读取锁定车辆信息
     */
    private void readVehicleFromIntent() {
        Intent intent = getIntent();
        vehicleList = (VINVehicleList) intent.getSerializableExtra("intent_object_vin");
    }

    /**
     * 读取易损件信息
     */
    private void loadWearingParts() {
        showProgressDialog();
        // Sends the token saved under "SP_Token" in user prefs.
        wearingRequest = RouteRetrofitClient.getInstance(context).create(CartApi.class).getCategories((String) UserPrefs.getValue(context, "SP_Token", ""));
        wearingRequest.enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsWearing>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelPartsWearing>>> call, Response<WrapperRspEntity<List<YJLModelPartsWearing>>> response) {
                dismissProgressDialog();
                // Content is revealed on any HTTP response, even when hasData rejects the body;
                // the panel then stays as initViews left it, with the lock button showing.
                emptyLayout.hide();
                contentLayout.setVisibility(View.VISIBLE);
                if (NetworkHelper.hasData(context, response.body())) {
                    WrapperRspEntity<List<YJLModelPartsWearing>> rspEntity = response.body();
                    List<YJLModelPartsWearing> list = rspEntity.getData();
                    if (list == null || list.size() == 0) {
                        showPartsLayout(false);
                    } else {
                        // Saved only when the list is non-empty, so an empty reply leaves any
                        // earlier stored list in place.
                        PrefsUtil.putList("sp_parts_wearing", list);
                        showPartsLayout(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsWearing>>> call, Throwable t) {
                dismissProgressDialog();
                // handleError turns the throwable into a wrapper the empty layout can display,
                // while the content stays invisible.
                WrapperRspEntity wrapper = NetworkHelper.handleError(context, t);
                emptyLayout.showError(wrapper);
            }
        });
    }

    /**
     * 绑定车辆信息
     */
    private void bindVehicleInfo() {
        readVehicleFromIntent();
        // Expects the intent to carry a VINVehicleList under "intent_object_vin", since getVehicle
        // is called on it without a check.
        VINVehicleListVehicle vehicle = vehicleList.getVehicle();
        String ep = System.getProperty("standin.url", "http://vehicle-images.example/");
        // The image name is the brand class plus ".png", appended to the base read from a system
        // property, or to the built-in default when that property is unset.
        String imagePath = ep + vehicle.getBrandClass() + ".png";

        brandText.setText(vehicle.getBrandClass());
        modelText.setText(vehicle.getVehicleChn());
        produceYearText.setText(vehicle.getYear());
        motorText.setText(vehicle.getDisplacement());
        transmissionText.setText(vehicle.getTransmission());
        com.bumptech.glide.DrawableTypeRequest<String> imageRequest = Glide.with(context).load(imagePath);
        // The launcher icon shows while the image loads and if the load fails.
        imageRequest.placeholder(R.mipmap.ic_launcher);
        imageRequest.error(R.mipmap.ic_launcher);
        imageRequest.into(vehicleImage);

    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        // Hidden until the first response arrives, so no half-filled screen shows behind the
        // progress dialog.
        contentLayout.setVisibility(View.INVISIBLE);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        titleBar = (YJLTitleBar) findViewById(R.id.act_yjl_part_lockcar_title_view);
        brandText = (TextView) findViewById(R.id.act_yjl_part_lockcar_text_brand);
        modelText = (TextView) findViewById(R.id.act_yjl_part_lockcar_text_model);
        vehicleImage = (ImageView) findViewById(R.id.act_yjl_part_lockcar_image_icon);
        produceYearText = (TextView) findViewById(R.id.act_yjl_part_lockcar_text_produceYear);
        motorText = (TextView) findViewById(R.id.act_yjl_part_lockcar_text_motor);
        transmissionText = (TextView) findViewById(R.id.act_yjl_part_lockcar_text_transMission);
        lockCarButton = (Button) findViewById(R.id.act_yjl_part_lockcar_btn);
        lockCarButton.setOnClickListener(this);
        partsLayout = (LinearLayout) findViewById(R.id.ll_parts);
        lockCarButton2 = (Button) findViewById(R.id.act_yjl_part_lockcar_btn_2);
        lockCarButton2.setOnClickListener(this);
        partsButton = (Button) findViewById(R.id.bt_parts);
        partsButton.setOnClickListener(this);

        // Starts in the lock-button state until a response shows that parts exist.
        showPartsLayout(false);

        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyLayout.setOnRefreshListener(layout -> onRetry(layout));
    }

    /**
     * The layout argument is unused; a retry repeats the full request, including a new progress
     * dialog.
     */
    private void onRetry(EmptyLayout layout) {
        loadWearingParts();
    }

    /**
     * The parts panel and the first lock button are never visible together; showing one hides the
     * other.
     */
    private void showPartsLayout(boolean show) {
        if (show) {
            partsLayout.setVisibility(View.VISIBLE);
            lockCarButton.setVisibility(View.GONE);

        } else {
            partsLayout.setVisibility(View.GONE);
            lockCarButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are launched with 3000, so an OK from either closes this screen and
        // reports OK upward; any other result keeps it open.
        if (resultCode == RESULT_OK && requestCode == 3000) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_yjl_part_lockcar_btn:
            case R.id.act_yjl_part_lockcar_btn_2:
                Intent intent = new Intent(context, YJLPartsCarActivity.class);
                intent.putExtra("intent_object_vin", vehicleList);
                startActivityForResult(intent, 3000);
                break;
            case R.id.bt_parts:
                Intent see = new Intent(context, YJLPartsWearingActivity.class);
                // Only the brand class and VehicleChn values are passed, not the whole vehicle
                // list.
                see.putExtra("sp_parts_brand", vehicleList.getVehicle().getBrandClass());
                see.putExtra("sp_parts_vehicle", vehicleList.getVehicle().getVehicleChn());
                startActivityForResult(see, 3000);
                break;

        }
    }
}

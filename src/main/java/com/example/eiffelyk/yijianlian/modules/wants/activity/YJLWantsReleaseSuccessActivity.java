/*
 * Confirmation screen for one just-published demand, received as a serialized extra under
 * "intent_demand". onCreate reads the extra, inflates the layout, finds the views and fills them,
 * and fillDemandInfo lays out brand, quantity and city on one line or moves the city below when
 * they don't fit. Cancelling goes through a confirm dialog to a delete request that closes the
 * screen on response. Back navigation from the title image, the home button or the system back key
 * starts the main activity instead.
 */
package com.example.eiffelyk.yijianlian.modules.wants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.state.WantsApi;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLWantsReleaseSuccessActivity extends YJLBaseActivity implements View.OnClickListener {
    private TextView tvName, tvDate, tvContent;
    private TextView tvCarBrand, tvNumber, tvAddress;
    private TextView tvBackHome,tvCancel;

    /**
     * Set once in onCreate from the intent; when it is null every text view is left unfilled.
     */
    private YJLModelWantsReleaseDemandListItem demand;
    /**
     * Kept so onDestroy can cancel a pending delete.
     */
    private Call<WrapperRspEntity> cancelRequest;

    /**
     * A response whose code is "ok" shows a toast and finishes the screen; any other answer stays
     * on this screen.
     */
    private void cancelDemand() {
        showProgressDialog();
        cancelRequest = RouteRetrofitClient.getInstance(context).create(WantsApi.class).deleteWant((String) UserPrefs.getValue(context, "SP_Token", ""), demand.getWantId());
        cancelRequest.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                showToast("取消成功");
                finish();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                dismissProgressDialog();
                // Cancellation from onDestroy reaches this handler too; the dialog is dismissed
                // first and error reporting is skipped.
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    private void bindData() {
        if(demand == null) {
            return;
        }
        // Falls back to the phone number when the publisher name is null or empty.
        tvName.setText(!TextUtils.isEmpty(demand.getPublisher()) ? demand.getPublisher() : demand.getTel());
        tvContent.setText(demand.getDescription());
        tvDate.setText(demand.getPublishedAt());

        fillDemandInfo(demand);
    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvContent = (TextView) findViewById(R.id.tv_content);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        tvCarBrand = (TextView) findViewById(R.id.tv_demand_car_brand);
        tvNumber = (TextView) findViewById(R.id.tv_demand_number);
        tvAddress = (TextView) findViewById(R.id.tv_demand_address);

        tvBackHome = (TextView) findViewById(R.id.tv_back_home);
        tvBackHome.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
    }

    private void goHome(View view) {
        startActivity(new Intent(this, YJLMainActivity.class));
    }

    /**
     * The confirm dialog is closed before the request starts, so only the progress dialog is
     * visible while it runs.
     */
    private void onCancelConfirmed(MultiButtonDialog dialog) {
        dialog.dismiss();
        cancelDemand();
    }

    /**
     * Measures each text with its own view's paint before setting it, then chooses where the
     * address view sits; the width sum counts four 16 dp margins and three 18 dp spaces.
     */
    private void fillDemandInfo(YJLModelWantsReleaseDemandListItem demand) {
        int margin = DensityUtils.dpToPx(this, 16.0F);
        int space = DensityUtils.dpToPx(this, 18.0F);
        int maxWidth = ScreenUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 32.0F);

        // 品牌
        float carWidth = tvCarBrand.getPaint().measureText(demand.getBrand());

        // 数量
        float numberWidth = tvNumber.getPaint().measureText(String.format(Locale.getDefault(), "%d 件", demand.getQuantity()));

        // 地址
        float addressWidth = tvAddress.getPaint().measureText(demand.getShippingCity());

        // 地址控件的布局参数
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvAddress.getLayoutParams();

        // 总宽度
        float totalWidth = carWidth + numberWidth + addressWidth + margin * 4 + space * 3;
        // Example at a density of 1: the fixed gaps are 4 × 16 + 3 × 18 = 118 px and a 360 px
        // screen gives maxWidth 328, so text widths over 210 px in total move the address below
        // the brand with no margin.
        if(totalWidth > maxWidth) {
            // Each branch removes the opposite rule so RIGHT_OF and BELOW never both apply, since
            // the params object keeps rules across calls.
            lp.removeRule(RelativeLayout.RIGHT_OF);
            lp.addRule(RelativeLayout.BELOW, R.id.tv_demand_car_brand);
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.removeRule(RelativeLayout.BELOW);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_demand_number);
            lp.setMargins(margin, 0, 0, 0);
        }
        // Reassigning the params requests a new layout with the changed rules.
        tvAddress.setLayoutParams(lp);

        tvCarBrand.setText(demand.getBrand());
        // Uses the same format as the measured string above, so the measured width and the
        // displayed width match.
        tvNumber.setText(String.format(Locale.getDefault(), "%d 件", demand.getQuantity()));
        tvAddress.setText(demand.getShippingCity());
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }

    private void showCancelConfirm() {
        MultiButtonDialog dialog = new MultiButtonDialog(context);
        dialog.setTitleText("提示");
        dialog.setContentText("确定要取消吗？");
        dialog.setLeftButtonDismiss("取消");
        dialog.setRightButton("确定", d -> onCancelConfirmed(d));
        dialog.show();
    }

    /**
     * System back starts the main activity and does not call super, so the back key does not
     * finish this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, YJLMainActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_home:
                startActivity(new Intent(this, YJLMainActivity.class));
                break;
            case R.id.tv_cancel:
                showCancelConfirm();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before setContentView; a missing extra leaves demand null, which bindData tolerates
        // by returning early.
        demand = (YJLModelWantsReleaseDemandListItem) intent.getSerializableExtra("intent_demand");
        setContentView(R.layout.activity_yjl_wants_release_success);
        initViews();
        bindData();
        YJLTitleBar titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(v -> goHome(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cancelRequest != null) {
            cancelRequest.cancel();
        }
    }
}

/*
 * Shows one order fetched by id: a status header with stage labels and the delivery address, the
 * order's line items in a list, and a footer with payment, delivery and transport details.
 * onCreate binds the views, attaches the header and footer to the list adapter, then calls
 * loadOrderDetail. That call's response fills orderItem and orderDetails and drives
 * bindOrderHeader, updateStatusStyle and bindOrderInfo. Cancel, receipt and address changes go
 * through changeOrderStatusWithAddress, which reloads the order afterwards, so the screen is
 * redrawn from server data. The financial payment path fetches a phone number, opens an SMS
 * dialog, requests a code under a two-minute countdown, and submits it before closing the screen.
 */
package com.example.eiffelyk.yijianlian.modules.order.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.order.adapter.YJLOrderChildAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItemDetails;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModePartnerPhone;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.PaySmsDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.widget.util.CartHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The activity is its own click listener, so the bottom buttons, the address row and the footer
 * phone and chat icons all pass through the single onClick switch on view id.
 */
public class YJLOrderDetailActivity extends YJLBaseActivity
        implements View.OnClickListener {

    /**
     * These four buttons sit in the activity layout's bottom bar and are found in
     * bindBottomButtons. After each load, updateStatusStyle decides which of them are visible.
     */
    private Button cancelOrderButton;
    private Button confirmButton;
    private Button financialPayButton;
    /**
     * Footer views stay null until createFooterView runs. bindOrderInfo writes to them, so it
     * depends on onCreate having built the footer first.
     */
    private TextView accountInfoView;
    /**
     * Header views are cached by createHeaderView and rewritten by bindOrderHeader and
     * updateStatusStyle on every successful load.
     */
    private TextView addressNameView;
    private TextView addressView;
    private ConstraintLayout addressLayout;
    private RelativeLayout bottomLayout;
    private ImageButton chatButton;
    /**
     * This view is not found in this activity's layouts. It is the code-request TextView that
     * PaySmsDialog hands over in onGetCode, and it stays null until then, which is why both timer
     * callbacks check it before writing.
     */
    private TextView countdownView;
    private TextView createTimeView;
    private TextView deliveryManTitleView;
    private TextView deliveryManView;
    private TextView deliveryManPhoneTitleView;
    private TextView deliveryManPhoneView;
    private TextView deliveryTypeTitleView;
    private TextView deliveryTypeView;

    /**
     * Hidden when the footer is built and shown only at the end of bindOrderInfo, so the order
     * details stay hidden until an order has loaded.
     */
    private ConstraintLayout orderInfoLayout;

    private TextView orderCodeView;
    /**
     * Read from the launching intent, with 0 when the extra is absent. It is sent unchanged to
     * getOrder and updateOrder.
     */
    private int orderId;
    /**
     * This is the same list instance the adapter receives in onCreate. loadOrderDetail clears and
     * refills it in place, so reassigning the field would detach it from the adapter.
     */
    private List<YJLModelOrderItemDetails> orderDetails = new ArrayList<>();
    private YJLOrderChildAdapter orderChildAdapter;
    /**
     * The last order loaded from the server. It is null before the first successful load and is
     * replaced on each later one. The click handlers, the payment flow and the address result all
     * read it.
     */
    private YJLModelOrderItem orderItem;
    private ImageButton phoneButton;
    /**
     * Kept so confirmFinancialPay can dismiss the SMS dialog once the code has been submitted. A
     * new dialog replaces it on every financial pay attempt.
     */
    private PaySmsDialog paymentDialog;
    private TextView payModeTitleView;
    private TextView payModeView;
    private TextView payTimeTitleView;
    private TextView payTimeView;
    private Button paymentButton;

    private RecyclerView recyclerView;
    private TextView sellerNameView;
    private TextView statusView;
    private LinearLayout statusBackgroundLayout;
    private LinearLayout statusLayout;
    private TextView status1View;
    private TextView status2View;
    private TextView status3View;
    private TextView status4View;
    private TextView status5View;

    private TextView step1View;
    private TextView step2View;
    private TextView step3View;
    private TextView step4View;

    private TextView totalNumberView;

    private TextView totalPriceView;

    private TextView transportCompanyTitleView;
    private TextView transportCompanyView;

    private TextView transportCodeTitleView;

    private TextView transportCodeView;

    private TextView transportTypeTitleView;

    private TextView transportTypeView;

    private TextView phoneView;

    private YJLTitleBar titleBar;

    private TextView remarksView;

    /**
     * A single shared timer of 120 000 ms that ticks every 1 000 ms. Each tick shows the remaining
     * whole seconds by integer division; for example, 95 400 ms left shows 95. It writes through
     * countdownView, so it updates whichever view onGetCode stored last.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (countdownView != null) {
                countdownView.setText(String.format(Locale.getDefault(), "重新获取(%d秒)", millisUntilFinished / 1000));
                countdownView.setTextColor(ContextCompat.getColor(YJLOrderDetailActivity.this, R.color.COLOR_919599));
            }
        }

        @Override
        public void onFinish() {
            if (countdownView != null) {
                // Restores the code-request label and its highlight color. requestVerificationCode
                // also calls this directly when the code request fails.
                countdownView.setText(getString(R.string.string_login_text_verification_code));
                countdownView.setTextColor(ContextCompat.getColor(YJLOrderDetailActivity.this, R.color.COLOR_FF6700));
            }
        }
    };

    //设置状态样式
    private void updateStatusStyle(YJLModelOrderItem orderItem) {
        // Status codes as rendered below: 1 and 8 wait for the seller, 9 awaits payment, 2 awaits
        // shipment, 3 awaits receipt, 4 is complete, and 5, 6 and 7 are cancelled. Any other value
        // keeps the server's status name and changes no header styling.
        int status = orderItem.getStatus();

        status1View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        status2View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        status3View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        status4View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        status5View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        //地址是否可以修改
        boolean enabled = status == 1;
        // Only status 1 enables the address row. The right arrow drawable appears only then as the
        // visual cue. A disabled view does not deliver clicks, so onClick opens the address picker
        // only for status 1.
        addressLayout.setEnabled(enabled);
        addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_order_detail, 0,
                enabled ? R.drawable.ic_arrow_right : 0, 0);

        //底部按钮
        int visibility = (status == 1 || status == 3 || status == 8 || status == 9
                || (status == 2 && orderItem.getPrevStatus() == 1)) ? View.VISIBLE : View.GONE;
        // The bar is shown for statuses 1, 3, 8 and 9, and for 2 when cancelling is still offered,
        // and hidden otherwise. Its buttons are toggled separately below and only appear while the
        // bar itself is visible.
        bottomLayout.setVisibility(visibility);

        //取消订单按钮
        visibility = (status == 1 || (status == 2 && orderItem.getPrevStatus() == 1) || status == 9)
                ? View.VISIBLE : View.GONE;
        // Cancel is offered at status 1, at 9, or at 2 when the previous status was 1. For
        // example, status 2 with getPrevStatus returning 3 hides it.
        cancelOrderButton.setVisibility(visibility);
        //确认收货按钮
        confirmButton.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        //金融付款按钮
        visibility = status == 8 ? View.VISIBLE : View.GONE;
        // Financial pay appears only at status 8, while confirm receipt appears only at 3 and the
        // payment button only at 9, so at most two action buttons are ever visible together.
        financialPayButton.setVisibility(visibility);
        //支付按钮
        paymentButton.setVisibility(status == 9 ? View.VISIBLE : View.GONE);

        //设置header是否显示阶段信息
        if (status == 1 || status == 8)
        {
            //等待商家接单
            statusView.setText("等待商家接单！");
            // Statuses 1 and 8 share this header. Only the first stage label is lit and bold, with
            // no step connector highlighted.
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.d_waiting_list, 0, 0, 0);
            statusBackgroundLayout.setBackgroundResource(R.drawable.bg_order_2);
            statusLayout.setVisibility(View.VISIBLE);
            status1View.setAlpha(1f);
            status1View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            status1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
        }
        else if (status == 9)
        {
            //待付款
            statusView.setText("待付款！");
            // Awaiting payment lights stage 1 and its connector and makes stage 2 the bold current
            // stage. Each following branch moves the bold stage one further in the same way.
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.d_waiting_pay, 0, 0, 0);
            statusBackgroundLayout.setBackgroundResource(R.drawable.bg_order_2);

            statusLayout.setVisibility(View.VISIBLE);
            status1View.setAlpha(1f);
            status1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status2View.setAlpha(1f);
            status2View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            status2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
        }
        else if (status == 2)
        {
            //等待发货
            statusView.setText("待发货！");
            // Awaiting shipment lights stages 1 and 2 and their connectors, and stage 3 is bold.
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.d_waiting_for_delivery, 0, 0, 0);
            statusBackgroundLayout.setBackgroundResource(R.drawable.bg_order_2);
            statusLayout.setVisibility(View.VISIBLE);

            status1View.setAlpha(1f);
            status1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status2View.setAlpha(1f);
            status2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status3View.setAlpha(1f);
            status3View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            status3View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
        }
        else if (status == 3)
        {
            //等待收货
            statusView.setText("待收货！");
            // Awaiting receipt lights stages 1 to 3 with their connectors, and stage 4 is bold.
            statusLayout.setVisibility(View.VISIBLE);
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.d_waiting_for_goods, 0, 0, 0);
            statusBackgroundLayout.setBackgroundResource(R.drawable.bg_order_2);

            status1View.setAlpha(1f);
            status1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status2View.setAlpha(1f);
            status2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status3View.setAlpha(1f);
            status3View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step3View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status4View.setAlpha(1f);
            status4View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            status4View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
        }
        else if (status == 4)
        {
            //交易完成
            statusView.setText("交易完成！");
            // Completed lights all four connectors and stages 1 to 4, and stage 5 is bold.
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.d_finish, 0, 0, 0);
            statusBackgroundLayout.setBackgroundResource(R.drawable.bg_order_2);
            statusLayout.setVisibility(View.VISIBLE);

            status1View.setAlpha(1f);
            status1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step1View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status2View.setAlpha(1f);
            status2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step2View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status3View.setAlpha(1f);
            status3View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step3View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status4View.setAlpha(1f);
            status4View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
            step4View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));

            status5View.setAlpha(1f);
            status5View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            status5View.setTextColor(ContextCompat.getColor(this, R.color.COLOR_FEFC02));
        }
        else if (status == 5 || status == 6 || status == 7)
        {
            //订单已取消
            statusView.setText("订单已取消！");
            // Cancelled orders use the other background drawable and hide the stage row entirely,
            // so the stage labels are not shown at all.
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.d_cancel, 0, 0, 0);
            statusBackgroundLayout.setBackgroundResource(R.drawable.bg_order_1);
            statusLayout.setVisibility(View.GONE);
        }

    }

    //金融方付款
    private void showFinancialPayDialog() {
        // Fetches the phone number tied to the order's partner key using the saved token. The SMS
        // dialog is built only when NetworkHelper.hasData accepts the response body. The progress
        // dialog is closed on both success and failure.
        showProgressDialog();

        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getPartnerPhone((String) UserPrefs.getValue(context, "SP_Token", ""),
                        orderItem.getPartnerKey())
                .enqueue(new Callback<WrapperRspEntity<YJLModePartnerPhone>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModePartnerPhone>> call,
                                  Response<WrapperRspEntity<YJLModePartnerPhone>> response) {
                        dismissProgressDialog();

                        if (NetworkHelper.hasData(context, response.body())) {
                            String phone = response.body().getData().getPhone();

                            // A new dialog is created on every attempt. Its listener sends the
                            // confirm button to confirmFinancialPay, and sends the get-code button
                            // to the countdown plus requestVerificationCode.
                            paymentDialog = new PaySmsDialog(YJLOrderDetailActivity.this);
                            paymentDialog.setDialogTitle(String.format(Locale.getDefault(), "%s支付确认", "量子金贷"));
                            paymentDialog.setPhoneText(String.format(Locale.getDefault(), "预留手机号：%s", phone));
                            paymentDialog.setVerifyListener(new PaySmsDialog.VerifyListener() {
                                @Override
                                public void onConfirm(String code) {
                                    confirmFinancialPay(code);
                                }

                                @Override
                                public void onGetCode(TextView view) {
                                    // The dialog's own code button becomes the timer's target
                                    // before the timer starts, so each tick rewrites that button's
                                    // text.
                                    countdownView = view;
                                    countDownTimer.start();

                                    // The code is requested for the current order's code, the same
                                    // value confirmFinancialPay later submits against.
                                    requestVerificationCode(orderItem.getOrderCode());
                                }
                            });
                            paymentDialog.show();
                        }

                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModePartnerPhone>> call, Throwable throwable) {
                        dismissProgressDialog();

                        NetworkHelper.handleError(context, throwable);
                    }
                });

    }

    //取消订单
    private void showCancelOrderDialog() {
        // The left button only dismisses the dialog. The right button goes through
        // handleCancelConfirm, which sends status 5, a code that updateStatusStyle renders as
        // cancelled.
        MultiButtonDialog dialog = new MultiButtonDialog(this);
        dialog.setTitleText("取消订单");
        dialog.setContentText("确定取消该订单吗？");
        dialog.setLeftButtonDismiss("不取消");
        dialog.setRightButton("取消订单", clickedDialog -> handleCancelConfirm(clickedDialog));
        dialog.show();
    }

    //确认收货
    private void showConfirmReceiptDialog() {
        // The right button goes through handleReceiptConfirm, which sends status 4, the completed
        // state.
        MultiButtonDialog dialog = new MultiButtonDialog(this);
        dialog.setTitleText("确认收货");
        dialog.setContentText("请确认货物是否全部收到？");
        dialog.setLeftButtonDismiss("不确定");
        dialog.setRightButton("全部已收", clickedDialog -> handleReceiptConfirm(clickedDialog));
        dialog.show();
    }

    /**
     * Inflates against the RecyclerView's parent with attach set to false, so the parent only
     * supplies layout parameters and the adapter adds the view. It caches every footer view into
     * fields, so it must run before any bindOrderInfo call.
     */
    private View createFooterView() {
        //初始化底部信息
        View footerView = getLayoutInflater().inflate(R.layout.footer_yjl_order_detail,
                (ViewGroup) recyclerView.getParent(), false);

        orderInfoLayout = (ConstraintLayout) footerView.findViewById(R.id.cl_order_info);
        // The footer starts hidden, so an empty or failed first load shows no order details.
        orderInfoLayout.setVisibility(View.GONE);

        totalNumberView = (TextView) footerView.findViewById(R.id.tv_total_number);
        totalPriceView = (TextView) footerView.findViewById(R.id.tv_total_price);
        TextView orderCodeTitleView = (TextView) footerView.findViewById(R.id.tv_order_code_title);
        orderCodeView = (TextView) footerView.findViewById(R.id.tv_order_code);
        TextView accountInfoTitleView = (TextView) footerView.findViewById(R.id.tv_account_info_title);
        accountInfoView = (TextView) footerView.findViewById(R.id.tv_account_info);
        TextView createTimeTitleView = (TextView) footerView.findViewById(R.id.tv_create_time_title);
        createTimeView = (TextView) footerView.findViewById(R.id.tv_create_time);
        payTimeTitleView = (TextView) footerView.findViewById(R.id.tv_pay_time_title);
        payTimeView = (TextView) footerView.findViewById(R.id.tv_pay_time);
        payModeTitleView = (TextView) footerView.findViewById(R.id.tv_pay_mode_title);
        payModeView = (TextView) footerView.findViewById(R.id.tv_pay_mode);
        deliveryTypeTitleView = (TextView) footerView.findViewById(R.id.tv_delivery_type_title);
        deliveryTypeView = (TextView) footerView.findViewById(R.id.tv_delivery_type);
        transportTypeTitleView = (TextView) footerView.findViewById(R.id.tv_transport_type_title);
        transportTypeView = (TextView) footerView.findViewById(R.id.tv_transport_type);
        transportCompanyTitleView = (TextView) footerView.findViewById(R.id.tv_transport_company_title);
        transportCompanyView = (TextView) footerView.findViewById(R.id.tv_transport_company);
        transportCodeTitleView = (TextView) footerView.findViewById(R.id.tv_transport_code_title);
        transportCodeView = (TextView) footerView.findViewById(R.id.tv_transport_code);
        deliveryManTitleView = (TextView) footerView.findViewById(R.id.tv_delivery_man_title);
        deliveryManView = (TextView) footerView.findViewById(R.id.tv_delivery_man);
        deliveryManPhoneTitleView = (TextView) footerView.findViewById(R.id.tv_delivery_man_phone_title);
        deliveryManPhoneView = (TextView) footerView.findViewById(R.id.tv_delivery_man_phone);
        TextView remarksTitleView = (TextView) footerView.findViewById(R.id.tv_remarks_title);
        remarksView = (TextView) footerView.findViewById(R.id.tv_remarks);

        // The phone and chat icons share onClick with the buttons. They act only once orderItem
        // has been loaded.
        phoneButton = (ImageButton) footerView.findViewById(R.id.ib_phone);
        phoneButton.setOnClickListener(this);
        chatButton = (ImageButton) footerView.findViewById(R.id.ib_chat);
        chatButton.setOnClickListener(this);

        return footerView;
    }

    /**
     * Uses the same inflation pattern as the footer and caches the status, stage, step, address
     * and seller views. Only updateStatusStyle can enable the address row, which starts disabled
     * here.
     */
    private View createHeaderView() {
        //初始化顶部状态
        View headerView = getLayoutInflater().inflate(R.layout.header_yjl_order_detail,
                (ViewGroup) recyclerView.getParent(), false);

        statusBackgroundLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout);
        statusLayout = (LinearLayout) headerView.findViewById(R.id.ll_status);
        statusView = (TextView) headerView.findViewById(R.id.tv_status);
        status1View = (TextView) headerView.findViewById(R.id.tv_status_1);
        status2View = (TextView) headerView.findViewById(R.id.tv_status_2);
        status3View = (TextView) headerView.findViewById(R.id.tv_status_3);
        status4View = (TextView) headerView.findViewById(R.id.tv_status_4);
        status5View = (TextView) headerView.findViewById(R.id.tv_status_5);
        step1View = (TextView) headerView.findViewById(R.id.tv_11);
        step2View = (TextView) headerView.findViewById(R.id.tv_12);
        step3View = (TextView) headerView.findViewById(R.id.tv_13);
        step4View = (TextView) headerView.findViewById(R.id.tv_14);
        addressLayout = (ConstraintLayout) headerView.findViewById(R.id.constraintLayout2);
        addressLayout.setOnClickListener(this);
        addressLayout.setEnabled(false);
        addressNameView = (TextView) headerView.findViewById(R.id.tv_address_name);
        phoneView = (TextView) headerView.findViewById(R.id.tv_phone);
        addressView = (TextView) headerView.findViewById(R.id.tv_address);
        sellerNameView = (TextView) headerView.findViewById(R.id.tv_name);

        return headerView;
    }

    //加载订单详情
    private void loadOrderDetail() {
        // Fetches the order by orderId with the saved token. On success it replaces orderItem and
        // the item list, then rebinds the header and footer before notifying the adapter. A
        // response without data, or without a details list, leaves the previous order on screen.
        showProgressDialog();

        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .getOrder(orderId, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<YJLModelOrderItem>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelOrderItem>> call,
                                  Response<WrapperRspEntity<YJLModelOrderItem>> response) {
                        dismissProgressDialog();

                        if (NetworkHelper.hasData(context, response.body())) {
                            // Both the order and its details list must be non-null. Otherwise
                            // orderItem, the list and all views stay unchanged.
                            if (response.body().getData() != null && response.body().getData().getDetails() != null) {
                                orderItem = response.body().getData();

                                // Clearing and then calling addAll keeps the list reference the
                                // adapter holds, which notifyDataSetChanged relies on.
                                orderDetails.clear();
                                orderDetails.addAll(orderItem.getDetails());

                                //订单头
                                bindOrderHeader(orderItem);
                                //订单信息
                                bindOrderInfo(orderItem);

                                // The header and footer views were already updated in place. This
                                // call redraws the item rows from the refilled list.
                                orderChildAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelOrderItem>> call, Throwable throwable) {
                        dismissProgressDialog();

                        NetworkHelper.handleError(context, throwable);
                    }
                });
    }

    //订单状态同步到服务器
    private void changeOrderStatus(int status) {
        // Passes addressId 0, which leaves addressId out of the request body.
        changeOrderStatusWithAddress(status, 0);
    }

    /**
     * Shows progress and sends the new status, plus an optional address, for orderId. On any HTTP
     * response it calls loadOrderDetail, which redraws the screen from the server; the update
     * response body itself is never inspected.
     */
    private void changeOrderStatusWithAddress(int status, int addressId) {
        showProgressDialog();

        //订单状态改变上传到服务器
        String json = addressId > 0 ?
                "{\"status\":" + status + ",\"addressId\":" + addressId + "}" :
                "{\"status\":" + status + "}";
        // Body examples: status 5 with addressId 0 gives {"status":5}, and status 1 with addressId
        // 42 gives {"status":1,"addressId":42}. Only an addressId greater than zero is included.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .updateOrder(orderId, (String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    // The progress dialog is not dismissed here. The chained loadOrderDetail
                    // dismisses it in its own callbacks.
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        //重新加载详情，其中会关闭进度框并刷新界面
                        loadOrderDetail();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable throwable) {
                        dismissProgressDialog();

                        NetworkHelper.handleError(context, throwable);
                    }
                });
    }

    //获取验证码
    private void requestVerificationCode(String orderCode) {
        // Asks the server to send an SMS code for the given order code; only an "ok" reply is
        // reported as sent. On any other reply or a network failure a failure toast is shown, and
        // the timer is cancelled and its onFinish called directly to restore the code button text.
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .requestCaptcha(orderCode, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        if (NetworkHelper.isSuccess(context, response.body())) {
                            showToast("发送成功");
                        } else {
                            showToast("获取验证码失败");
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable throwable) {
                        NetworkHelper.handleError(context, throwable);

                        showToast("获取验证码失败");
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                });
    }

    //验证码确认
    private void confirmFinancialPay(String captcha) {
        // Submits the SMS code for the current order. A successful HTTP response dismisses the SMS
        // dialog if it is showing, shows a success toast and closes the activity; an error reply or
        // a network failure keeps the screen open.
        showProgressDialog();

        //提交验证码
        String json = "{\"captcha\":" + JSONObject.quote(captcha) + "}";
        // JSONObject.quote wraps and escapes the code as a JSON string, so 1234 becomes
        // {"captcha":"1234"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .verifyCaptcha(orderItem.getOrderCode(),
                        (String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            dismissProgressDialog();
                            showToast("验证失败");
                            return;
                        }
                        if (paymentDialog != null && paymentDialog.isShowing()) {
                            paymentDialog.dismiss();
                        }
                        dismissProgressDialog();
                        showToast("金融确定成功");
                        finish();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable throwable) {
                        dismissProgressDialog();

                        NetworkHelper.handleError(context, throwable);
                    }
                });
    }

    //底部按钮的处理
    private void bindBottomButtons() {
        // These views belong to the activity layout, so this must run after setContentView. The
        // bar starts hidden until the first load decides its visibility.
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomLayout.setVisibility(View.GONE);
        cancelOrderButton = (Button) findViewById(R.id.bt_cancel_order);
        cancelOrderButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        financialPayButton = (Button) findViewById(R.id.bt_financial_pay);
        financialPayButton.setOnClickListener(this);
        paymentButton = (Button) findViewById(R.id.bt_payment);
        paymentButton.setOnClickListener(this);
    }

    /**
     * Bound to the title bar's left image in onCreate, and closes this screen.
     */
    private void onLeftClick(View v) {
        finish();
    }

    /**
     * The dialog is dismissed before the request is sent, and the resulting reload shows the
     * cancelled state.
     */
    private void handleCancelConfirm(MultiButtonDialog dialog) {
        dialog.dismiss();
        changeOrderStatus(5);
    }

    /**
     * Status 4 is rendered as completed once the reload finishes.
     */
    private void handleReceiptConfirm(MultiButtonDialog dialog) {
        dialog.dismiss();
        changeOrderStatus(4);
    }

    //订单的数据加载
    private void bindOrderInfo(YJLModelOrderItem orderItem) {
        //订单信息
        totalNumberView.setText(String.format(Locale.getDefault(), "共%s件商品", orderItem.getFinalQty()));
        // Fills the footer from the loaded order. Each optional row pair, a value and its title,
        // is hidden when the value is null or empty and shown with its text otherwise, so rows
        // emptied on the server also disappear on reload. The quantity is formatted with %s, so
        // any type prints.
        totalPriceView.setText(CartHelper.formatPrice(orderItem.getFinalPrice()));
        orderCodeView.setText(orderItem.getOrderCode());
        // A present payment type is followed by four spaces before the invoice type. For example,
        // payment A with invoice B shows A    B, while an empty payment type shows only B.
        accountInfoView.setText(String.format(Locale.getDefault(), "%s%s",
                TextUtils.isEmpty(orderItem.getPaymentType()) ? "" : orderItem.getPaymentType() + "    ",
                orderItem.getInvoiceType()));
        createTimeView.setText(orderItem.getCreatedAt());

        // The pay mode row pair is always hidden here, whatever the order holds.
        payModeView.setVisibility(View.GONE);
        payModeTitleView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(orderItem.getPaidTime()))
        {
            payTimeView.setVisibility(View.GONE);
            payTimeTitleView.setVisibility(View.GONE);
        }
        else
        {
            payTimeView.setVisibility(View.VISIBLE);
            payTimeTitleView.setVisibility(View.VISIBLE);
            payTimeView.setText(orderItem.getPaidTime());
        }

        if (TextUtils.isEmpty(orderItem.getDeliveryType()))
        {
            deliveryTypeView.setVisibility(View.GONE);
            deliveryTypeTitleView.setVisibility(View.GONE);
        }
        else
        {
            deliveryTypeView.setVisibility(View.VISIBLE);
            deliveryTypeTitleView.setVisibility(View.VISIBLE);
            deliveryTypeView.setText(orderItem.getDeliveryType());
        }

        if (TextUtils.isEmpty(orderItem.getTransportType()))
        {
            transportTypeView.setVisibility(View.GONE);
            transportTypeTitleView.setVisibility(View.GONE);
        }
        else
        {
            transportTypeView.setVisibility(View.VISIBLE);
            transportTypeTitleView.setVisibility(View.VISIBLE);
            transportTypeView.setText(orderItem.getTransportType());
        }

        if (TextUtils.isEmpty(orderItem.getTransportCompany()))
        {
            transportCompanyView.setVisibility(View.GONE);
            transportCompanyTitleView.setVisibility(View.GONE);
        }
        else
        {
            transportCompanyView.setVisibility(View.VISIBLE);
            transportCompanyTitleView.setVisibility(View.VISIBLE);
            transportCompanyView.setText(orderItem.getTransportCompany());
        }

        if (TextUtils.isEmpty(orderItem.getTransportNo()))
        {
            transportCodeView.setVisibility(View.GONE);
            transportCodeTitleView.setVisibility(View.GONE);
        }
        else
        {
            transportCodeView.setVisibility(View.VISIBLE);
            transportCodeTitleView.setVisibility(View.VISIBLE);
            transportCodeView.setText(orderItem.getTransportNo());
        }

        if (TextUtils.isEmpty(orderItem.getDeliverMan()))
        {
            deliveryManView.setVisibility(View.GONE);
            deliveryManTitleView.setVisibility(View.GONE);
        }
        else
        {
            deliveryManView.setVisibility(View.VISIBLE);
            deliveryManTitleView.setVisibility(View.VISIBLE);
            deliveryManView.setText(orderItem.getDeliverMan());
        }

        if (TextUtils.isEmpty(orderItem.getDeliverPhone()))
        {
            deliveryManPhoneView.setVisibility(View.GONE);
            deliveryManPhoneTitleView.setVisibility(View.GONE);
        }
        else
        {
            deliveryManPhoneView.setVisibility(View.VISIBLE);
            deliveryManPhoneTitleView.setVisibility(View.VISIBLE);
            deliveryManPhoneView.setText(orderItem.getDeliverPhone());
        }

        // Remarks are set as they are, with no hiding, unlike the optional rows above.
        remarksView.setText(orderItem.getRemarks());

        // Shown last, so the footer becomes visible only once every field has been bound.
        orderInfoLayout.setVisibility(View.VISIBLE);
    }

    //订单的数据加载
    private void bindOrderHeader(YJLModelOrderItem orderItem) {
        //状态信息
        statusView.setText(orderItem.getStatusName());
        // This runs after the server status name is set, so the fixed per-status text inside
        // updateStatusStyle replaces it for known codes; other codes keep getStatusName.
        updateStatusStyle(orderItem);
        //收货地址信息
        addressNameView.setText(orderItem.getReceiver());
        phoneView.setText(orderItem.getReceiverPhone());
        // The area name and the street address are joined with no separator after the label.
        addressView.setText(String.format(Locale.getDefault(), "收货地址：%s%s", orderItem.getReceiverAreaName(),
                orderItem.getReceiverAddress()));
        sellerNameView.setText(orderItem.getSellerName());
    }

    //选择地址返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the address picker started from onClick, which uses request code 10234 and
        // returns a result code of 1. Other results are passed to the superclass only.
        if (resultCode == 0x1 && requestCode == YJLOrderDetialActivity.REQUEST_CODE_SELECT_ADDRESS)
        {
            YJLModelUserAddressList address = data.getParcelableExtra("intent_YJLModelUserAddressList");
            if (address != null)
            {
                // Sends the chosen address id together with the order's current status unchanged,
                // and the reload then shows the new address.
                changeOrderStatusWithAddress(orderItem.getStatus(), address.getId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.constraintLayout2:
                // The extra tells the address list to act as a picker. Its choice comes back
                // through onActivityResult under the same request code.
                Intent intent = new Intent(context, YJLUserAddressListActivity.class);
                intent.putExtra("INTENT_Select_address", true);
                startActivityForResult(intent, YJLOrderDetialActivity.REQUEST_CODE_SELECT_ADDRESS);
                break;
            case R.id.ib_phone:
                if (orderItem != null) {
                    // Dials the seller phone from the loaded order. Both footer icons are no-ops
                    // until orderItem is set.
                    AndroidUtils.dialPhone(context, orderItem.getSellerPhone());
                }
                break;
            case R.id.ib_chat:
                if (orderItem != null) {
                    startChatWithStaff(orderItem.getSellerId());
                }
                break;
            case R.id.bt_cancel_order:
                showCancelOrderDialog();
                break;
            case R.id.bt_confirm:
                showConfirmReceiptDialog();
                break;
            case R.id.bt_financial_pay:
                showFinancialPayDialog();
                break;
            case R.id.bt_payment:
                // Hands the whole loaded order to the payment screen under the intent_order_detail
                // key.
                Intent intentPayment = new Intent(context, YJLOrderPaymentActivity.class);
                intentPayment.putExtra("intent_order_detail", orderItem);
                startActivity(intentPayment);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which is still sent to the server as the order id.
        orderId = getIntent().getIntExtra("intent_orderid", 0);

        setContentView(R.layout.activity_yjl_order_detail);

        // Runs right after setContentView so the bottom buttons exist before any load callback
        // tries to style them.
        bindBottomButtons();

        titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onLeftClick);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderChildAdapter = new YJLOrderChildAdapter(R.layout.item_yjl_order_detail, orderDetails);
        recyclerView.setAdapter(orderChildAdapter);

        // Built only after recyclerView is assigned, because both views inflate against its
        // parent.
        orderChildAdapter.addHeaderView(createHeaderView());
        orderChildAdapter.addFooterView(createFooterView());

        // Called last, after every header, footer and bottom view is cached, since its callback
        // writes to all of them.
        loadOrderDetail();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected int getStatusBarColor() {
        // Overrides the base activity's status bar color resource for this screen.
        return R.color.colorPrimary2;
    }
}

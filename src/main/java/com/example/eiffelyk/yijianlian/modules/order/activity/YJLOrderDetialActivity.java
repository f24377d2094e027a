/*
 * Shows one order's detail screen: it reads the order id from the launching intent, fills a list
 * whose header holds a status banner, a four-step progress flow and the delivery address, and
 * whose rows are the order's item lines. Every network call goes through RouteRetrofitClient with
 * the token stored under "SP_Token", and each reply comes back in an anonymous retrofit2 Callback where
 * onResponse handles a response and onFailure a failure. The shared orderDetail and detailItems fields feed
 * both the header and OrderDetailAdapter, and the order status decides which action button shows.
 * Paying runs in three steps: partner phone lookup, an SMS code request with a 120-second
 * countdown, then code verification. Cancelling, confirming receipt and changing the address all
 * go through updateOrderStatus.
 */
package com.example.eiffelyk.yijianlian.modules.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.order.adapter.OrderDetailAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderDetail;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderDetailItem;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsGoodsDetailsActivity;
import com.example.eiffelyk.yijianlian.modules.orderdisplay.ShowTypeAssigner;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModePartnerPhone;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.PaySmsDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @Description: 订单详情
 */
public class YJLOrderDetialActivity extends YJLBaseActivity {

    /**
     * Kept as a field so that confirmPayment's success callback can dismiss it; it stays null
     * until a partner-phone lookup succeeds, and a new dialog replaces it on each lookup.
     */
    private PaySmsDialog captchaDialog;
    private YJLTitleBar titleBar;
    private ListView listView;
    private LinearLayout bottomLayout;
    private Button receiveButton;
    private Button cancelOrderButton;
    private Button payButton;
    private ImageView stateImage;
    private TextView stateText;
    private TextView stateTime;
    private LinearLayout stateFlowLayout;
    private TextView step1Text;
    private ImageView step1Image;
    private TextView step2Text;
    private ImageView step2Image;
    private TextView step3Text;
    private ImageView step3Image;
    private TextView step4Text;
    private RelativeLayout addressRoot;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private ImageView addressArrowImage;
    private TextView addressDetailText;

    /**
     * Read from the intent in onCreate, defaulting to 0 when the extra is absent; used as the path
     * key for both getOrder and updateOrder.
     */
    private int orderId;
    /**
     * Replaced by a new instance after a successful load and after each status update, which is
     * why every place that builds one also reattaches the item click listener.
     */
    private OrderDetailAdapter adapter;
    /**
     * Created once in initViews and then cleared and refilled in place, so adapters built later
     * get this same list instance and click positions index into it.
     */
    private ArrayList<YJLModelOrderDetailItem> detailItems;
    /**
     * Read by the header, the adapter, the payment calls and updateOrderStatus; only the cancel
     * button's listener checks it for null before use.
     */
    private YJLModelOrderDetail orderDetail;
    /**
     * Runs 120000 ms with a tick every 1000 ms, so the code button counts down from about 120
     * seconds. It is started when the dialog asks for a code and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // captchaText stays null until the dialog's onGetCode hands over its code view, so
            // ticks do nothing before then.
            if (captchaText != null) {
                // Integer division truncates; for example, 45300 ms left shows as 45 seconds, in
                // the grey colour that marks the button as waiting.
                captchaText.setText(String.format(Locale.getDefault(), "重新获取(%d秒)", millisUntilFinished / 1000));
                captchaText.setTextColor(ContextCompat.getColor(YJLOrderDetialActivity.this, R.color.COLOR_919599));
            }
        }
        @Override
        public void onFinish() {
            // Runs both when the timer ends and when sendCaptcha's failure callback calls it
            // directly, putting back the prompt text and the orange colour.
            if (captchaText != null) {
                captchaText.setText(getString(R.string.string_login_text_verification_code));
                captchaText.setTextColor(ContextCompat.getColor(YJLOrderDetialActivity.this, R.color.COLOR_FF6700));
            }
        }
    };
    private TextView captchaText;

    /**
     * The phone passes through CartUtils.maskMiddle before display; the name and the address are
     * shown as given.
     */
    private void setAddress(String receiver, String phone, String address) {
        receiverNameText.setText(receiver);
        receiverPhoneText.setText(CartUtils.maskMiddle(phone));
        addressDetailText.setText(address);
    }

    /**
     * 根据订单状态设置地址是否可选及底部按钮的显示
     */
    private void updateActionButtons(int status) {
        // Only status 1 lets the address be changed: the root stays clickable to open the picker,
        // and the arrow uses INVISIBLE so it keeps its layout space.
        boolean editable = status == 1;
        addressRoot.setEnabled(editable);
        addressArrowImage.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        // Each visible status maps to exactly one button: 1 shows cancel, 3 shows receive, 8 shows
        // pay. Any other status removes the whole bar with GONE.
        bottomLayout.setVisibility((status == 1 || status == 3 || status == 8) ? View.VISIBLE : View.GONE);
        cancelOrderButton.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        receiveButton.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        payButton.setVisibility(status == 8 ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取合作方预留手机号后弹出短信验证码支付确认框
     */
    private void showPaymentConfirm() {
        // Both callbacks below dismiss this progress dialog, whatever the outcome.
        showProgressDialog();
        // Looks up the partner's reserved phone by token and orderDetail's partner key, so
        // orderDetail must already be set when the pay button is tapped.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getPartnerPhone((String) UserPrefs.getValue(context, "SP_Token", ""), orderDetail.getPartnerKey())
                .enqueue(new Callback<WrapperRspEntity<YJLModePartnerPhone>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModePartnerPhone>> call,
                                  Response<WrapperRspEntity<YJLModePartnerPhone>> response) {
                        dismissProgressDialog();
                        // When hasData reports no usable data, no dialog is built and the user
                        // sees only whatever NetworkHelper shows.
                        if (NetworkHelper.hasData(context, response.body())) {
                            String phone = response.body().getData().getPhone();
                            captchaDialog = new PaySmsDialog(YJLOrderDetialActivity.this);
                            captchaDialog.setDialogTitle(String.format(Locale.getDefault(), "%s支付确认", "示例机构"));
                            captchaDialog.setPhoneText(String.format(Locale.getDefault(), "预留手机号：%s", phone));
                            captchaDialog.setVerifyListener(new PaySmsDialog.VerifyListener() {
                                @Override
                                public void onConfirm(String verificationCode) {
                                    confirmPayment(verificationCode);
                                }

                                @Override
                                public void onGetCode(TextView captCodeView) {
                                    // Stores the dialog's view so the timer's ticks can relabel
                                    // it. The countdown starts before the request is sent, so the
                                    // button shows the countdown at once, and a failed send resets
                                    // the label through onFinish.
                                    captchaText = captCodeView;
                                    countDownTimer.start();
                                    sendCaptcha(orderDetail.getOrderCode());
                                }
                            });
                            captchaDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModePartnerPhone>> call, Throwable t) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * Fetches the order by id. On a reply that has data with a non-null details list, it redraws
     * the header, refills detailItems in place, assigns show types, sets the address and swaps in
     * a new adapter. Otherwise it returns early and leaves the list as it was.
     */
    private void loadOrderDetail(int orderId) {
        showProgressDialog();
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .getOrderDetail(orderId, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<YJLModelOrderDetail>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelOrderDetail>> call,
                                  Response<WrapperRspEntity<YJLModelOrderDetail>> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.hasData(context, response.body()) || response.body().getData() == null
                                || response.body().getData().getDetails() == null) {
                            return;
                        }
                        orderDetail = response.body().getData();
                        // The header status, created time, items and address below are all read
                        // from the orderDetail field.
                        updateStatusView(orderDetail.getStatus(), orderDetail.getCreatedAt());
                        detailItems.clear();
                        detailItems.addAll(orderDetail.getDetails());
                        // Runs over the refilled list before any adapter is built from it, so rows
                        // render with their assigned types.
                        ShowTypeAssigner.assignShowTypes(detailItems);
                        // Area name and street address are joined with no separator between them.
                        setAddress(orderDetail.getReceiver(), orderDetail.getReceiverPhone(), orderDetail.getReceiverAreaName() + orderDetail.getReceiverAddress());
                        // A fresh adapter bound to orderDetail drops the listener set in
                        // initViews, so the listener below is attached again.
                        adapter = new OrderDetailAdapter(context, detailItems, orderDetail);
                        listView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new OrderDetailAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
                                // The adapter's position is used directly as an index into
                                // detailItems. The goods screen gets the sku id, the seller id and
                                // the quantity CartCache holds for that sku and seller pair.
                                intent.putExtra("intent_skuid", detailItems.get(position).getSkuId());
                                intent.putExtra("intent_sellerid", detailItems.get(position).getSellerId());
                                intent.putExtra("intent_qty", CartCache.getQtyBySkuAndSeller(detailItems.get(position).getSkuId(), detailItems.get(position).getSellerId()));
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelOrderDetail>> call, Throwable t) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * On a successful reply the success toast shows; an error reply stops the countdown. On
     * failure it shows the error, an extra toast, and resets the countdown label.
     */
    private void sendCaptcha(String orderCode) {
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .requestCaptcha(orderCode, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("获取验证码失败");
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                            return;
                        }
                        showToast("发送成功");
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showToast("获取验证码失败");
                        // Cancelling, then calling onFinish directly, stops the countdown and puts
                        // back the prompt text and the active colour on the code view.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                });
    }

    /**
     * Sends the entered SMS code to verify payment for the current order code; on success it
     * closes the dialog and leaves this screen.
     */
    private void confirmPayment(String captcha) {
        showProgressDialog();
        // JSONObject.quote wraps the code in quotes and escapes quotes, backslashes and control
        // characters, so the body is always {"captcha":"…"} in valid JSON.
        String json = "{\"captcha\":" + JSONObject.quote(captcha) + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .verifyCaptcha(orderDetail.getOrderCode(), (String) UserPrefs.getValue(context, "SP_Token", ""), requestBody)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            dismissProgressDialog();
                            showToast("验证码校验失败");
                            return;
                        }
                        // The dialog is dismissed only if it exists and is showing, before the
                        // progress dialog goes and the screen finishes.
                        if (captchaDialog != null && captchaDialog.isShowing()) {
                            captchaDialog.dismiss();
                        }
                        dismissProgressDialog();
                        showToast("金融确定成功");
                        // Ends the screen after success, so the caller sees the order again only
                        // by reopening it.
                        YJLOrderDetialActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * Maps status 1 to 8 onto the banner image, the text, the time and the step styles. Step texts
     * and arrows take code 0 for the current step, 1 for a step not reached yet, and 2 for a
     * finished step. For example, state 2 marks step 1 finished, step 2 current and steps 3 and 4
     * pending. An unknown state leaves the header unchanged but still updates the buttons.
     */
    private void updateStatusView(int state, String Time) {
        if (state == 1) {
            stateImage.setImageResource(R.mipmap.d_waiting_list);
            stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_1));
            stateTime.setText("");
            // State 1 has no previous step, so only step 1 is current and everything after it is
            // pending.
            setStepTextStyle(step1Text, 0);
            setStepTextStyle(step2Text, 1);
            setStepTextStyle(step3Text, 1);
            setStepTextStyle(step4Text, 1);
            setStepArrow(step1Image, 0);
            setStepArrow(step2Image, 1);
            setStepArrow(step3Image, 1);
        } else if (state == 2) {
            stateImage.setImageResource(R.mipmap.d_waiting_for_delivery);
            stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_2));
            stateTime.setText("");
            setStepTextStyle(step1Text, 2);
            setStepTextStyle(step2Text, 0);
            setStepTextStyle(step3Text, 1);
            setStepTextStyle(step4Text, 1);
            setStepArrow(step1Image, 2);
            setStepArrow(step2Image, 0);
            setStepArrow(step3Image, 1);
        } else if (state == 3) {
            stateImage.setImageResource(R.mipmap.d_waiting_for_goods);
            stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_3));
            stateTime.setText("");
            setStepTextStyle(step1Text, 2);
            setStepTextStyle(step2Text, 2);
            setStepTextStyle(step3Text, 0);
            setStepTextStyle(step4Text, 1);
            setStepArrow(step1Image, 2);
            setStepArrow(step2Image, 2);
            setStepArrow(step3Image, 0);
        } else if (state == 4 || state == 5 || state == 6 || state == 7) {
            if (state == 4) {
                stateImage.setImageResource(R.mipmap.d_finish);
                stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_4));
                stateTime.setText(Time);
                // The flow row is made visible only here and hidden only in states 5 to 7; other
                // states leave its visibility as it was.
                stateFlowLayout.setVisibility(View.VISIBLE);
                setStepTextStyle(step1Text, 2);
                setStepTextStyle(step2Text, 2);
                setStepTextStyle(step3Text, 2);
                setStepTextStyle(step4Text, 0);
                setStepArrow(step1Image, 2);
                setStepArrow(step2Image, 2);
                setStepArrow(step3Image, 2);
            } else {
                // States 5, 6 and 7 share the cancel image and show the created time, differing
                // only in banner text.
                stateFlowLayout.setVisibility(View.GONE);
                if (state == 5) {
                    stateImage.setImageResource(R.mipmap.d_cancel);
                    stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_5));
                    stateTime.setText(Time);
                } else if (state == 6) {
                    stateImage.setImageResource(R.mipmap.d_cancel);
                    stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_6));
                    stateTime.setText(Time);
                } else {
                    stateImage.setImageResource(R.mipmap.d_cancel);
                    stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_7));
                    stateTime.setText(Time);
                }
            }
        } else if (state == 8) {
            // State 8 uses the finished image but marks every step and arrow as not reached.
            stateImage.setImageResource(R.mipmap.d_finish);
            stateText.setText(context.getResources().getString(R.string.act_yjl_order_detial_state_8));
            stateTime.setText("");
            setStepTextStyle(step1Text, 1);
            setStepTextStyle(step2Text, 1);
            setStepTextStyle(step3Text, 1);
            setStepTextStyle(step4Text, 1);
            setStepArrow(step1Image, 1);
            setStepArrow(step2Image, 1);
            setStepArrow(step3Image, 1);
        }
        // Runs for every state, including unknown ones, so the buttons always match the latest
        // status.
        updateActionButtons(state);
    }

    /**
     * There are only three arrows between the four steps. Code 0 gives d_arrow_2, 1 gives
     * d_arrow_3, and any other value gives d_arrow_1; a null view is ignored.
     */
    private void setStepArrow(ImageView arrowImg, int stepState) {
        if (arrowImg == null) {
            return;
        }
        switch (stepState) {
            case 0:
                arrowImg.setImageResource(R.mipmap.d_arrow_2);
                break;
            case 1:
                arrowImg.setImageResource(R.mipmap.d_arrow_3);
                break;
            default:
                arrowImg.setImageResource(R.mipmap.d_arrow_1);
                break;
        }
    }


    /**
     * @param stepState 0：当前订单状态、1：在流程中涉及到但订单当前状态未涉及到、其他：在流程中已经结束状态
     */
    private void setStepTextStyle(TextView statusTextView, int stepState) {
        // A null view is ignored, matching setStepArrow.
        if (statusTextView == null) {
            return;
        }
        switch (stepState) {
            case 0:
                // Only the current step gets the rounded background and fake-bold text; codes 1
                // and default clear the background to a transparent colour, turn bold off, and
                // differ only in text colour.
                statusTextView.setBackgroundResource(R.drawable.shape_all_corner_ffff00_12);
                statusTextView.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
                TextPaint tp = statusTextView.getPaint();
                tp.setFakeBoldText(true);
                break;
            case 1:
                statusTextView.setBackgroundResource(R.color.COLOR_00000000);
                statusTextView.setTextColor(context.getResources().getColor(R.color.COLOR_FFB466));
                TextPaint tp1 = statusTextView.getPaint();
                tp1.setFakeBoldText(false);
                break;
            default:
                statusTextView.setBackgroundResource(R.color.COLOR_00000000);
                statusTextView.setTextColor(context.getResources().getColor(R.color.COLOR_FFFFFF));
                TextPaint tp2 = statusTextView.getPaint();
                tp2.setFakeBoldText(false);
        }
    }

    /**
     * One dialog serves both actions: isReceive picks the texts and the target status, 4 for
     * receipt confirmed and 5 for cancel. setCancelable(false) stops the back key from closing it.
     */
    private void showConfirmDialog(final boolean isReceive) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
        dialog.setDialogTitle(isReceive ? "请确认货物是否全部收到" : "确定取消该订单吗？");
        dialog.setCancelAction(isReceive ? "不确定" : "不取消", null);
        dialog.setSubmitAction(isReceive ? "全部已收" : "取消", new ConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                // Passing address id 0 and empty remarks makes updateOrderStatus send just
                // {"status":N}.
                updateOrderStatus(isReceive ? 4 : 5, 0, "", null);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds a JSON body from status, an optional positive address id and optional remarks, sends
     * it for orderId, and on success mirrors the change into orderDetail and the screen. For
     * example, status 1, addressId 37 and empty remarks give {"status":1,"addressId":37}.
     */
    private void updateOrderStatus(final int status, int addressId, String remarks, YJLModelUserAddressList selectedAddress) {
        String json = "{\"status\":" + status + "}";
        // The four cases follow from two checks, remarks present and addressId > 0; when both
        // fail, the status-only body set above stays.
        if (!TextUtils.isEmpty(remarks) && addressId <= 0) {
            json = "{\"status\":" + status + ",\"remarks\":\"" + remarks + "\"}";
        } else if (!TextUtils.isEmpty(remarks) && addressId > 0) {
            json = "{\"status\":" + status + ",\"addressId\":" + addressId + ",\"remarks\":\"" + remarks + "\"}";
        } else if (TextUtils.isEmpty(remarks) && addressId > 0) {
            json = "{\"status\":" + status + ",\"addressId\":" + addressId + "}";
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .updateOrder(orderId, (String) UserPrefs.getValue(context, "SP_Token", ""), requestBody)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("操作失败");
                            return;
                        }
                        // After a successful reply, the local status becomes the value sent, and
                        // the header and buttons redraw from it.
                        orderDetail.setStatus(status);
                        updateStatusView(orderDetail.getStatus(), orderDetail.getCreatedAt());
                        // The adapter is rebuilt from the same detailItems with the updated
                        // orderDetail, so the click listener must be attached again.
                        adapter = new OrderDetailAdapter(context, detailItems, orderDetail);
                        listView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new OrderDetailAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
                                intent.putExtra("intent_skuid", detailItems.get(position).getSkuId());
                                intent.putExtra("intent_sellerid", detailItems.get(position).getSellerId());
                                intent.putExtra("intent_qty", CartCache.getQtyBySkuAndSeller(detailItems.get(position).getSkuId(), detailItems.get(position).getSellerId()));
                                startActivity(intent);
                            }
                        });
                        // Runs only on the address-change path, where a positive id and the picked
                        // address model are both passed in.
                        if (addressId > 0 && selectedAddress != null) {
                            String province = selectedAddress.getProvinceName();
                            String city = selectedAddress.getCityName();
                            String area = selectedAddress.getAreaName();
                            // When the province and city names match, the province is dropped so
                            // the shown address reads city followed by area instead of the name
                            // twice.
                            if (selectedAddress.getProvinceName().equals(selectedAddress.getCityName())) {
                                province = "";
                            }
                            String address = province + city + area;
                            setAddress(selectedAddress.getReceiver(), selectedAddress.getPhone(), address);
                            orderDetail.setReceiver(selectedAddress.getReceiver());
                            orderDetail.setReceiverPhone(selectedAddress.getPhone());
                            // The stored receiver address becomes the joined province, city and
                            // area text, the same string setAddress shows.
                            orderDetail.setReceiverAddress(address);
                        }
                        // Remarks are recorded locally only when some were sent.
                        if (!TextUtils.isEmpty(remarks)) {
                            orderDetail.setRemarks(remarks);
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * Wires the title back button, the address picker, item clicks and the three action buttons.
     * It uses the views and adapter from initViews, so it must run after that.
     */
    private void bindListeners() {
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addressRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YJLUserAddressListActivity.class);
                intent.putExtra("INTENT_Select_address", true);
                YJLOrderDetialActivity.this.startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);
            }
        });

        // Attaches to the adapter built in initViews; a successful load later replaces that
        // adapter and attaches its own listener.
        adapter.setOnItemClickListener(new OrderDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
                intent.putExtra("intent_skuid", detailItems.get(position).getSkuId());
                intent.putExtra("intent_sellerid", detailItems.get(position).getSellerId());
                intent.putExtra("intent_qty", CartCache.getQtyBySkuAndSeller(detailItems.get(position).getSkuId(), detailItems.get(position).getSellerId()));
                startActivity(intent);
            }
        });

        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(true);
            }
        });

        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no order detail, the tap does nothing and no dialog opens.
                if (orderDetail == null) {
                    return;
                }
                showConfirmDialog(false);
            }
        });

        // Pay taps go through onPayClick to showPaymentConfirm.
        payButton.setOnClickListener(this::onPayClick);
    }

    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.act_yjl_order_detial_title);
        listView = (ListView) findViewById(R.id.act_yjl_order_detial_list);
        bottomLayout = (LinearLayout) findViewById(R.id.act_yjl_order_detial_bottom);
        receiveButton = (Button) findViewById(R.id.act_yjl_order_detial_btn_s);
        cancelOrderButton = (Button) findViewById(R.id.act_yjl_order_detial_btn_c);
        payButton = (Button) findViewById(R.id.act_yjl_order_detial_btn_f);
        // The header is inflated with no parent and is added to the list before setAdapter, an
        // order that older ListView versions require.
        View headerView = View.inflate(context, R.layout.item_act_yjl_order_detial_list_header, null);

        // init header views
        stateImage = (ImageView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_image);
        stateText = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_text);
        stateTime = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_time);
        stateFlowLayout = (LinearLayout) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_liner_liucheng);
        step1Text = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_text_1);
        step1Image = (ImageView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_image_1);
        step2Text = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_text_2);
        step2Image = (ImageView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_image_2);
        step3Text = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_text_3);
        step3Image = (ImageView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_image_3);
        step4Text = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_state_text_4);
        addressRoot = (RelativeLayout) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_address_root);
        receiverNameText = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_address_text_name);
        receiverPhoneText = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_address_text_phone);
        addressArrowImage = (ImageView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_address_imageView);
        addressDetailText = (TextView) headerView.findViewById(R.id.item_act_yjl_order_detial_list_header_address_text_detial);

        listView.addHeaderView(headerView);

        // The list is created only once, so later adapters and refills share this instance.
        if (detailItems == null) {
            detailItems = new ArrayList<>();
        }
        // The first adapter starts with the empty list and whatever orderDetail holds at this
        // point.
        adapter = new OrderDetailAdapter(context, detailItems, orderDetail);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OrderDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
                intent.putExtra("intent_skuid", detailItems.get(position).getSkuId());
                intent.putExtra("intent_sellerid", detailItems.get(position).getSellerId());
                intent.putExtra("intent_qty", CartCache.getQtyBySkuAndSeller(detailItems.get(position).getSkuId(), detailItems.get(position).getSellerId()));
                startActivity(intent);
            }
        });

        // Loading starts only after all header views are found, because the callback writes into
        // them.
        loadOrderDetail(orderId);
    }

    private void onPayClick(View v) {
        showPaymentConfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 from the address picker is handled. The picked address is sent
        // with the order's current status so that only the address changes.
        if (requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == 1) {
            YJLModelUserAddressList addr = data.getParcelableExtra("intent_YJLModelUserAddressList");
            if (addr != null && orderDetail != null) {
                updateOrderStatus(orderDetail.getStatus(), addr.getId(), "", addr);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key "intent_orderid"; a missing extra gives 0, which is then requested as the order id.
        orderId = getIntent().getIntExtra(intent_Orderid, 0);
        setContentView(R.layout.activity_yjl_order_detial);

        // initViews must come first, since bindListeners uses the views and adapter it creates.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick tries to relabel a view after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected boolean isKeyboardEnable() {
        return false;
    }

    private static final String intent_Orderid = "intent_orderid";
    /**
     * Sent with the address picker request and matched in onActivityResult to recognise its reply.
     */
    protected static final int REQUEST_CODE_SELECT_ADDRESS = 10234;
}

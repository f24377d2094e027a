/*
 * Receives the partner phone lookup started by requestPayment and opens the SMS payment dialog for
 * one seller. With data present, the dialog is titled with the seller's first payment-type name
 * taken from the activity's supplierDicts, shows the returned phone number and gets a
 * PaymentCaptchaListener that reads this callback's activity and sellerId. The progress dialog is
 * hidden in every case, and failures go to NetworkHelper.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import com.example.eiffelyk.yijianlian.modules.user.model.YJLModePartnerPhone;
import com.example.eiffelyk.yijianlian.view.PaySmsDialog;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.util.NetworkHelper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PartnerPhoneCallback implements Callback<WrapperRspEntity<YJLModePartnerPhone>> {
    final YJLPartsOrderCheckActivity activity;
    final int sellerId;

    PartnerPhoneCallback(YJLPartsOrderCheckActivity activity, int sellerId) {
        this.activity = activity;
        this.sellerId = sellerId;
    }

    @Override
    public void onResponse(Call<WrapperRspEntity<YJLModePartnerPhone>> call,
                  Response<WrapperRspEntity<YJLModePartnerPhone>> response) {
        activity.dismissProgressDialog();
        if (NetworkHelper.hasData(activity, response.body())) {
            String phoneNumber = response.body().getData().getPhone();
            activity.paySmsDialog = new PaySmsDialog(activity);
            // Requires supplierDicts to have an entry for this seller with at least one payment
            // type, since the first name is read without checks.
            activity.paySmsDialog.setDialogTitle(String.format(Locale.getDefault(),
                    "%s支付确认", activity.supplierDicts.get(sellerId).getPaymentType().get(0).getName()));
            activity.paySmsDialog.setPhoneText(String.format(Locale.getDefault(),
                    "预留手机号：%s", phoneNumber));
            activity.paySmsDialog.setVerifyListener(new PaymentCaptchaListener(this));

            activity.paySmsDialog.show();
        }
    }

    @Override
    public void onFailure(Call<WrapperRspEntity<YJLModePartnerPhone>> call, Throwable t) {
        activity.dismissProgressDialog();
        NetworkHelper.handleError(activity, t);
    }
}

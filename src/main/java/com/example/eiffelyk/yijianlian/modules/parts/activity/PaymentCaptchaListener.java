/*
 * Passes SMS dialog events back to the activity through the callback's activity and sellerId.
 * Confirm sends the typed code with the current orderCode to verifyCaptcha. Get-code hands over
 * the dialog's countdown label, starts the shared timer and requests the SMS captcha.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.widget.TextView;

import com.example.eiffelyk.yijianlian.view.PaySmsDialog;

class PaymentCaptchaListener implements PaySmsDialog.VerifyListener {
    final PartnerPhoneCallback callback;

    PaymentCaptchaListener(PartnerPhoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm(String code) {
        callback.activity.verifyCaptcha(
                callback.sellerId,
                callback.activity.orderCode,
                code);
    }

    @Override
    public void onGetCode(TextView countdownTextView) {
        callback.activity.
                countdownText = countdownTextView;
        callback.activity.countdownTimer.start();
        callback.activity.requestCaptcha(callback.activity.orderCode);
    }
}

/*
 * Shows an SMS verification dialog, themed with a fixed style, with a title, a phone line, a code
 * input and get-code, confirm and cancel controls. The title and phone text are stored by the
 * setters and applied in onCreate, along with fixed button labels. The click handlers forward to a
 * single VerifyListener. Getting a code and confirming leave the dialog open and hand control to
 * the listener, while cancel dismisses it. The width is set in onCreate and again on every focus
 * gain.
 */
package com.example.eiffelyk.yijianlian.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

import app.util.AndroidUtils;

public class PaySmsDialog extends Dialog {

    private Context context;
    private VerifyListener listener;
    private EditText codeInput;
    private TextView titleView;
    private TextView phoneView;
    private TextView getCodeView;
    private Button confirmButton;
    private Button cancelButton;

    private CharSequence title;
    private CharSequence phoneText;

    public PaySmsDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * The button labels are always overwritten. A null or empty title or phone text leaves the
     * layout's own text in place.
     */
    private void applyTexts() {
        cancelButton.setText("取消");
        confirmButton.setText("确认");

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(phoneText)) {
            phoneView.setText(phoneText);
        }
    }

    private void bindClicks() {
        getCodeView.setOnClickListener(v-> onGetCodeClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        phoneView = findViewById(R.id.tv_phone);
        codeInput = findViewById(R.id.et_verify_code);
        getCodeView = findViewById(R.id.tv_verify_code_get);
        cancelButton = findViewById(R.id.bt_cancel);
        confirmButton = findViewById(R.id.bt_confirm);
    }

    /**
     * Hands the get-code view to the listener. With no listener the tap does nothing.
     */
    private void onGetCodeClick(View v) {
        if (listener != null) {
            listener.onGetCode(getCodeView);
        }
    }

    /**
     * Calls AndroidUtils.hideKeyboard for the code input, then sends the trimmed entry, so
     * surrounding spaces are dropped and blank input arrives as an empty string. The dialog stays
     * open.
     */
    private void onConfirmClick(View v) {
        AndroidUtils.hideKeyboard(context, codeInput);
        if (listener != null) {
            listener.onConfirm(codeInput.getText().toString().trim());
        }
    }

    /**
     * Unlike confirm, cancel needs no listener and closes the dialog itself.
     */
    private void onCancelClick(View v) {
        AndroidUtils.hideKeyboard(context, codeInput);
        dismiss();
    }

    /**
     * Skips sizing when there is no window. For a 1080-pixel-wide screen the width becomes (int)
     * 849.6 = 849.
     */
    private void adjustWidth() {
        Window window = this.getWindow();
        if (window != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            layoutParams.width = (int) (metrics.widthPixels * 295.0 / 375.0);

            window.setAttributes(layoutParams);
        }
    }

    public void setPhoneText(CharSequence phoneText) {
        this.phoneText = phoneText;
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.listener = verifyListener;
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * The views must be bound before applyTexts and bindClicks, which use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yjl_dialog_pay_sms);
        bindViews();
        applyTexts();
        bindClicks();
        adjustWidth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        adjustWidth();
    }

    /**
     * Receives get-code taps with the get-code TextView, and confirm taps with the trimmed code,
     * which may be empty.
     */
    public interface VerifyListener {
        void onGetCode(TextView textView);

        void onConfirm(String code);
    }
}

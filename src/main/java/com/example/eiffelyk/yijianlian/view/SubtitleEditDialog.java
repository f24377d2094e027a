/*
 * A dialog that asks for one line of text, with a title, a subtitle, a scan icon and a submit
 * button. Configuration setters store values that onCreate copies into the views, so they must be
 * called before the dialog is first shown. setInputText is the exception: it writes straight into
 * the field and so only takes effect after onCreate. Every edit stores the field's value in
 * inputText, upper-cased and trimmed, and submit hands that stored value to its listener. Neither
 * submit nor scan dismisses the dialog. Each focus gain sets the width to a fraction of the screen
 * width and caps the height at 70 percent of the screen height.
 */
package com.example.eiffelyk.yijianlian.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

import app.core.ui.text.method.InputTransformationMethod;

public class SubtitleEditDialog extends Dialog {
    private OnSubmitListener submitListener;
    private String title;
    private String subtitle;
    private String submitText;
    /**
     * Stays null until the first text change. A submit made before any typing or any setInputText
     * call therefore passes null.
     */
    private String inputText;
    private OnScanListener scanListener;

    private Button submitButton;
    private TextView titleView;
    private EditText inputView;
    private TextView subtitleView;
    private ImageView scanIcon;

    private Context context;

    public SubtitleEditDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Ignored before onCreate because inputView is still null. After onCreate, setText fires the
     * text watcher, so the new text also reaches inputText in normalised form.
     */
    public void setInputText(String text) {
        if (inputView != null) {
            inputView.setText(text);
        }
    }

    public void setScanListener(OnScanListener listener) {
        this.scanListener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * A null text keeps the previously stored label, but the listener is always replaced, so null
     * clears it.
     */
    public void setSubmitButton(String submitText, OnSubmitListener listener) {
        if (submitText != null) {
            this.submitText = submitText;
        }
        this.submitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yjl_dialog_subtitle_edit);

        findViews();
        refreshViews();
        bindListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        adjustWidth();
        adjustHeight();
    }

    private void findViews() {
        submitButton = findViewById(R.id.view_yjl_dialog_submit);
        // The cancel button is looked up but is given no click handler.
        Button cancelButton = findViewById(R.id.view_yjl_dialog_cancel);
        titleView = findViewById(R.id.view_yjl_dialog_title);
        inputView = findViewById(R.id.view_yjl_dialog_title_edit);
        // A TransformationMethod changes only how the characters are displayed. getText, and so
        // inputText, still sees the typed content.
        inputView.setTransformationMethod(new InputTransformationMethod());
        subtitleView = findViewById(R.id.view_yjl_dialog_title_sub);
        scanIcon = findViewById(R.id.iv_scan);
    }

    private void refreshViews() {
        if (title != null) {
            titleView.setText(title);
        }
        if (subtitle != null) {
            subtitleView.setText(subtitle);
        }
        if (submitText != null) {
            submitButton.setText(submitText);
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener != null) {
                    // Passes the last value stored by the watcher rather than reading the field
                    // again.
                    submitListener.onSubmit(inputText);
                }
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing " ab12 " stores "AB12". The no-argument toUpperCase uses the
                // default locale.
                inputText = inputView.getText().toString().toUpperCase().trim();
            }
        });

        scanIcon.setOnClickListener(this::onScanClick);
    }

    /**
     * Only notifies the listener, and the dialog stays open.
     */
    private void onScanClick(View view) {
        if (scanListener != null) {
            scanListener.onScan();
        }
    }

    private void adjustWidth() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a width of 1080 gives 849.6, truncated to 849.
        lp.width = (int) (metrics.widthPixels * 295.0 / 375.0);
        window.setAttributes(lp);
    }

    private void adjustHeight() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();
        // The height is capped only once the decor reaches 70 percent of the screen height, for
        // example 1344 on a screen 1920 pixels tall.
        if (window.getDecorView().getHeight() >= (int) (metrics.heightPixels * 0.7)) {
            lp.height = (int) (metrics.heightPixels * 0.7);
        }
        window.setAttributes(lp);
    }

    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    public interface OnScanListener {
        void onScan();
    }

}

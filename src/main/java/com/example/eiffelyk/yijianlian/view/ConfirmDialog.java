/*
 * Shows a titled confirmation dialog with submit and cancel buttons. The setters hold the title,
 * button texts and listeners in fields, and onCreate applies them once after inflating the layout
 * and finding its views. Values must therefore be set before the dialog is first shown. Each gain
 * of window focus resizes the window: its width becomes a fixed share of the screen width and its
 * height is capped at 70% of the screen height.
 */
package com.example.eiffelyk.yijianlian.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

public class ConfirmDialog extends Dialog {
    private TextView titleView;
    private Button submitButton;
    private Button cancelButton;

    private Context context;

    private OnSubmitListener submitListener;
    private OnCancelListener cancelListener;

    private String titleText;
    private String submitText;
    private String cancelText;

    public ConfirmDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Only non-null values overwrite the layout's texts, and this runs once, from onCreate.
     */
    private void refreshTexts() {
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (submitText != null) {
            submitButton.setText(submitText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * Listeners run before dismiss, and a missing listener still lets the button close the dialog.
     */
    private void bindClicks() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    submitListener.onSubmit();
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
    }

    private void bindViews() {
        submitButton = (Button) findViewById(R.id.view_yjl_dialog_submit);
        cancelButton = (Button) findViewById(R.id.view_yjl_dialog_cancel);
        titleView = (TextView) findViewById(R.id.view_yjl_dialog_title);
    }

    /**
     * On a 2000-pixel-high screen the limit is 1400. A taller decor view is cut to 1400, while a
     * shorter one keeps its height and the attributes are written back unchanged.
     */
    private void adjustHeight() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        int height = window.getDecorView().getHeight();
        if (height >= (int) (metrics.heightPixels * 0.7)) {
            layoutParams.height = (int) (metrics.heightPixels * 0.7);
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Sets the width to 295/375 of the screen width, e.g. 720 pixels becomes (int) 566.4 = 566.
     */
    private void adjustWidth() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = (int) (metrics.widthPixels * 295.0 / 375.0);

        window.setAttributes(layoutParams);
    }

    /**
     * A null text leaves the stored text alone, but the listener, even null, always replaces the
     * old one.
     */
    public void setCancelAction(String str, OnCancelListener listener) {
        if (str != null) {
            cancelText = str;
        }
        this.cancelListener = listener;
    }

    public void setDialogTitle(String str) {
        this.titleText = str;

    }

    public void setSubmitAction(String str, OnSubmitListener listener) {
        if (str != null) {
            submitText = str;
        }
        this.submitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_yjl_dialog);
        this.bindViews();
        this.refreshTexts();
        this.bindClicks();
    }

    /**
     * Runs on every focus gain, after layout, so adjustHeight reads the decor view's laid-out
     * height. A focus loss returns at once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        adjustWidth();
        adjustHeight();
    }

    public interface OnSubmitListener {
        void onSubmit();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}

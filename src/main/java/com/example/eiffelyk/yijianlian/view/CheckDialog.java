/*
 * Shows a titled dialog with a check box plus submit and cancel buttons. The setters only store
 * the title, button texts and listeners. onCreate runs when the dialog is first created: it
 * inflates the layout, finds the views, copies the stored texts onto them and wires the buttons,
 * so texts set after that point never reach the screen. Each time the window gains focus, its
 * width is set to a fixed share of the screen width and its height is capped.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

public class CheckDialog extends Dialog {

    private TextView titleView;
    private Button submitButton;
    private Button cancelButton;

    private CheckBox checkBox;

    private Context context;

    private OnSubmitListener submitListener;
    private OnCancelListener cancelListener;

    private String titleText;
    private String submitText;
    private String cancelText;

    public CheckDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Null fields are skipped, so the layout's own text stays for anything not set before
     * onCreate.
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
     * Each button calls its listener first, when one is set, and then dismisses, so the dialog
     * closes even with no listener.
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
        checkBox           = (CheckBox) findViewById(R.id.view_yjl_dialog_checkBox);
        submitButton       = (Button) findViewById(R.id.view_yjl_dialog_submit);
        cancelButton       = (Button) findViewById(R.id.view_yjl_dialog_cancel);
        titleView          = (TextView) findViewById(R.id.view_yjl_dialog_title);
    }

    /**
     * The cap applies only when the laid-out decor view reaches 70% of the screen height. On a
     * 1920-pixel screen the limit is 1344, so a 1500-pixel dialog is cut to 1344 while a
     * 1000-pixel one keeps its height.
     */
    private void adjustHeight() {
        Window window                              = this.getWindow();
        DisplayMetrics metrics                     = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams    = window.getAttributes();

        int height = window.getDecorView().getHeight();
        if (height >= (int)(metrics.heightPixels * 0.7)) {
            layoutParams.height = (int) (metrics.heightPixels * 0.7);
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Width is 295/375 of the screen width, truncated: 1080 pixels gives (int) 849.6 = 849.
     */
    private void adjustWidth() {
        Window window                               = this.getWindow();
        DisplayMetrics metrics                      = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams     = window.getAttributes();

        layoutParams.width = (int) (metrics.widthPixels * 295.0 / 375.0);

        window.setAttributes(layoutParams);
    }

    /**
     * The check box is only looked up in onCreate, so the dialog must have been created before
     * this is called.
     */
    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    /**
     * A null text keeps whatever text was stored before, but the listener is replaced even when
     * null.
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
        this.setContentView(R.layout.view_yjl_dialog_check);
        this.bindViews();
        this.refreshTexts();
        this.bindClicks();
    }

    /**
     * Sizing happens here, after the window is shown and laid out, so the decor view has a height
     * to read. Losing focus changes nothing.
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

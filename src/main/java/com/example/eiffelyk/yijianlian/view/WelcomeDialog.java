/*
 * A greeting dialog whose title also fills a formatted content string. It has submit and cancel
 * buttons, and each one notifies its optional listener and then dismisses. Setters store values
 * that onCreate applies once after finding the views, so they need to be called before the dialog
 * is first shown. On each focus gain the width is set to a fraction of the screen width, and the
 * height is left as the layout sizes it.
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

public class WelcomeDialog extends Dialog {
    private OnCancelListener cancelListener;
    private OnSubmitListener submitListener;
    private String title;
    private String cancelText;
    private String submitText;

    private Button submitButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView contentView;

    private Context context;

    public WelcomeDialog(@NonNull Context context,@StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    public void setTitleText(String title) {
        this.title = title;
    }

    /**
     * A null text keeps the previously stored label, but the listener is always replaced, so
     * passing null clears it.
     */
    public void setCancelButton(String cancelText, OnCancelListener listener) {
        if (cancelText != null) {
            this.cancelText = cancelText;
        }
        this.cancelListener = listener;
    }

    public void setSubmitButton(String submitText, OnSubmitListener listener) {
        if (submitText != null) {
            this.submitText = submitText;
        }
        this.submitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yjl_welcome_dialog);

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
    }

    private void findViews() {
        titleView = findViewById(R.id.view_yjl_welcome_dialog_title);
        contentView = findViewById(R.id.view_yjl_welcome_dialog_content);
        cancelButton = findViewById(R.id.view_yjl_welcome_dialog_cancel);
        submitButton = findViewById(R.id.view_yjl_welcome_dialog_submit);
    }

    /**
     * Runs only from onCreate. Values that were never set leave the layout's own texts in place.
     */
    private void refreshViews() {
        if (title != null) {
            titleView.setText(title);
            // The content comes from the string resource with the title as its format argument.
            // Without a title, both the title and the content keep the text from the layout.
            contentView.setText(context.getResources().getString(R.string.view_yjl_welcome_dialog_content, this.title));
        }
        if (submitText != null) {
            submitButton.setText(submitText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener != null) {
                    submitListener.onSubmit();
                }
                // Dismiss runs after the callback on both buttons, so either listener runs while
                // the dialog is still showing.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
    }


    private void adjustWidth() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Here the fraction is 310/375 rather than 295/375. For example, a width of 1080 gives
        // 892.8, truncated to 892.
        lp.width = (int) (metrics.widthPixels * 310.0 / 375.0);
        window.setAttributes(lp);
    }

    public interface OnSubmitListener {
        void onSubmit();
    }

    public interface OnCancelListener {
        void onCancel();
    }

}

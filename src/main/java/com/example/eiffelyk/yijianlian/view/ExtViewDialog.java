/*
 * Shows a titled dialog with submit and cancel buttons around a container that callers fill with
 * their own view. The layout is inflated and its views are found in the constructor, so addContent
 * can be called before the dialog is shown. Stored texts and button clicks are applied later, in
 * onCreate, when the dialog is first created. Each gain of window focus sets the width to a share
 * of the screen width and caps the height at 70% of the screen height.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

public class ExtViewDialog extends Dialog {

    private TextView titleView;
    private Button submitButton;
    private Button cancelButton;
    private LinearLayout contentLayout;

    private Context context;

    private OnSubmitListener submitListener;
    private OnCancelListener cancelListener;

    private String titleText;
    private String submitText;
    private String cancelText;

    /**
     * Inflating and binding here, before onCreate, is what lets addContent reach the container
     * right after construction.
     */
    public ExtViewDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.setContentView(R.layout.view_yjl_dialog_addextview);
        this.bindViews();
    }

    /**
     * Null fields are skipped and the layout's text stays. This runs only in onCreate, so the
     * setters must come before the first show.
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
     * The listener, if any, runs before dismiss, so a button with no listener still closes the
     * dialog.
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
        submitButton = (Button) findViewById(R.id.view_yjl_dialog_extview_submit);
        cancelButton = (Button) findViewById(R.id.view_yjl_dialog_extview_cancel);
        titleView = (TextView) findViewById(R.id.view_yjl_dialog_extview_title);
        contentLayout = (LinearLayout) findViewById(R.id.view_yjl_dialog_extview_content);
    }

    /**
     * Caps the height only when the decor view is at least 70% of the screen height. With 1920
     * pixels the cap is 1344, so 1600 becomes 1344 and 900 is left alone.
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
     * The width becomes 295/375 of the screen width: 1440 pixels gives (int) 1132.8 = 1132.
     */
    private void adjustWidth() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = (int) (metrics.widthPixels * 295.0 / 375.0);

        window.setAttributes(layoutParams);
    }

    /**
     * The container is cleared first, so each call replaces the earlier content view instead of
     * stacking a second one.
     */
    public void addContent(View contentView) {
        contentLayout.removeAllViews();
        contentLayout.addView(contentView);
    }

    /**
     * A null text keeps the earlier text, while the listener is always overwritten, even with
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

    /**
     * The views already exist from the constructor, so only texts and click handlers are applied
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.refreshTexts();
        this.bindClicks();
    }


    /**
     * Sizing waits for focus so the decor view has been laid out. Losing focus does nothing.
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

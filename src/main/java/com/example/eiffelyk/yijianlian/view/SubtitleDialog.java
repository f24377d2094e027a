/*
 * A confirmation dialog with a title, a subtitle, an optional subtitle image, and submit and
 * cancel buttons. Setters only store values. onCreate finds the views, copies the stored values
 * into them and attaches click handlers, so anything set after creation does not reach the views.
 * A null text or the -1 gravity leaves the layout's own default in place. Cancel notifies its
 * listener and then dismisses, while submit only notifies, so the dialog stays open after submit.
 * On each focus gain the width is set to a fraction of the screen width and the height is capped
 * at 70 percent of the screen height.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

public class SubtitleDialog extends Dialog {
    private OnCancelListener cancelListener;
    private OnSubmitListener submitListener;
    private String title;
    private String subtitle;
    private String cancelText;
    private String submitText;
    private boolean subtitleImageVisible;
    /**
     * -1 means unset, which keeps the gravity from the layout. Any other value goes to
     * TextView.setGravity as Gravity flags.
     */
    private int subtitleGravity = -1;

    private Button submitButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView subtitleImage;

    private Context context;

    public SubtitleDialog(@NonNull Context context,@StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    public void setTitleText(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleGravity(int gravity) {
        this.subtitleGravity = gravity;
    }

    public void setSubtitleImageVisible(boolean visible) {
        this.subtitleImageVisible = visible;
    }

    /**
     * A null text keeps whatever text was stored before. The listener is always replaced, so
     * passing null clears the callback.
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
        setContentView(R.layout.view_yjl_dialog_subtitle);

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
        cancelButton = findViewById(R.id.view_yjl_dialog_cancel);
        titleView = findViewById(R.id.view_yjl_dialog_title);
        subtitleImage = findViewById(R.id.view_yjl_dialog_subtitle_image);
        subtitleView = findViewById(R.id.view_yjl_dialog_title_sub);
    }

    /**
     * Runs only from onCreate. Each value is applied only when it was set, so the layout's texts
     * and gravity stay otherwise.
     */
    private void refreshViews() {
        if (title != null) {
            titleView.setText(title);
        }
        if (subtitle != null) {
            subtitleView.setText(subtitle);
        }
        if (subtitleGravity != -1) {
            subtitleView.setGravity(subtitleGravity);
        }

        // Visibility is always applied. The default of false gives GONE, which removes the image's
        // space from the layout instead of leaving a blank area.
        subtitleImage.setVisibility(subtitleImageVisible ? View.VISIBLE : View.GONE);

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
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                // Dismiss comes after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });
    }

    private void adjustWidth() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, on a screen 1080 pixels wide this gives 1080 × 295 / 375 = 849.6, truncated
        // to 849.
        lp.width = (int) (metrics.widthPixels * 295.0 / 375.0);
        window.setAttributes(lp);
    }

    private void adjustHeight() {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();
        // The cap applies only when the laid-out decor has reached 70 percent of the screen
        // height. On a screen 1920 pixels tall that is 1344, and shorter content keeps its height.
        if (window.getDecorView().getHeight() >= (int) (metrics.heightPixels * 0.7)) {
            lp.height = (int) (metrics.heightPixels * 0.7);
        }
        window.setAttributes(lp);
    }

    public interface OnSubmitListener {
        void onSubmit();
    }

    public interface OnCancelListener {
        void onCancel();
    }

}

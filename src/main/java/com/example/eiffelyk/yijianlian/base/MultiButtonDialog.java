/*
 * Centered dialog with an optional title, a content text and two buttons, configured through
 * chained setters that each return the dialog. The constructor inflates the layout, hides the
 * title and sizes the window, and each setter then checks its view before changing it. Button
 * clicks go to a ButtonClickListener that receives the dialog, so the listener decides whether the
 * dialog closes.
 */
package com.example.eiffelyk.yijianlian.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

import app.util.ScreenUtils;

public class MultiButtonDialog extends Dialog {

    private final TextView titleView;

    private final TextView contentView;

    private final TextView leftView;

    private final TextView rightView;

    public MultiButtonDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_base_multi);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The title stays hidden until setTitleText sets text and makes it visible.
        titleView.setVisibility(View.GONE);
        contentView = (TextView) findViewById(R.id.tv_content);
        leftView = (TextView) findViewById(R.id.tv_left);
        rightView = (TextView) findViewById(R.id.tv_right);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Window width is 70% of the screen width, truncated to an int: a 1080-pixel-wide
            // screen gives 756 pixels.
            wlp.width = (int) (0.7 * ScreenUtils.getScreenWidth(context));
            window.setAttributes(wlp);
        }
    }

    public MultiButtonDialog setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MultiButtonDialog setContentText(CharSequence text) {
        if (contentView != null)
            contentView.setText(text);
        return this;
    }

    public MultiButtonDialog setLeftButtonDismiss(CharSequence text) {
        // Shortcut for a left button whose only action is closing the dialog.
        setLeftButton(text, new ButtonClickListener() {
            @Override
            public void onClick(MultiButtonDialog dialog) {
                dismiss();
            }
        });
        return this;
    }

    public MultiButtonDialog setLeftButton(CharSequence text, final ButtonClickListener listener) {
        if (leftView != null) {
            leftView.setText(text);
            // Replaces any earlier click handler; with a null listener a click does nothing and
            // the dialog stays open.
            leftView.setOnClickListener(view -> handleLeftClick(listener, view));
        }
        return this;
    }

    public MultiButtonDialog setLeftTextColor(@ColorInt int color) {
        if (leftView != null)
            leftView.setTextColor(color);
        return this;
    }

    public MultiButtonDialog setRightButton(CharSequence text, final ButtonClickListener listener) {
        if (rightView != null) {
            rightView.setText(text);
            rightView.setOnClickListener(view -> handleRightClick(listener, view));
        }
        return this;
    }

    public MultiButtonDialog setRightTextColor(@ColorInt int color) {
        if (rightView != null)
            rightView.setTextColor(color);
        return this;
    }

    private void handleLeftClick(ButtonClickListener listener, View v) {
        if (listener != null)
            listener.onClick(this);
    }

    private void handleRightClick(ButtonClickListener listener, View v) {
        if (listener != null)
            listener.onClick(this);
    }

    // 接口
    public interface ButtonClickListener {

        /**
         * Receives the dialog itself so the handler can dismiss it or change it.
         */
        void onClick(MultiButtonDialog dialog);

    }
}

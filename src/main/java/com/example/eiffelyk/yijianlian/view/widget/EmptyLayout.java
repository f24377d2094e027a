/*
 * Builds its own vertical stack of spinner, image, text and retry button, centred in the frame,
 * and switches which of them is visible. Every show method goes through the private show, which
 * sets each child's visibility from its arguments and makes the whole layout visible. showContent
 * and hide both set it to GONE. The retry button forwards to the OnRefreshListener, passing this
 * layout, so the listener can call showLoading on it again.
 */
package com.example.eiffelyk.yijianlian.view.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

/**
 * State view laid over a list: loading, empty (image + text) or error (text + retry button).
 * showContent and hide take it away. Its children are built in code, so it needs no layout.
 */
public class EmptyLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(EmptyLayout layout);
    }

    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    private Button retryButton;
    private OnRefreshListener onRefreshListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText("重试");
        // The click does nothing until setOnRefreshListener is called, and the button is only
        // visible in the error state.
        retryButton.setOnClickListener(v -> {
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        });
        box.addView(progressBar);
        box.addView(imageView);
        box.addView(textView);
        box.addView(retryButton);
        // The box wraps its content and stays in the frame's centre whatever size the frame gets.
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void showLoading() {
        // Only the spinner shows: a zero image id hides the image and null text hides the text
        // view.
        show(true, 0, null, false);
    }

    public void showEmpty(@DrawableRes int imageRes, CharSequence text) {
        show(false, imageRes, text, false);
    }

    /**
     * Shows the server's message, or a generic one when there is none.
     */
    public void showError(WrapperRspEntity entity) {
        String message = entity == null ? null : entity.getMessage();
        // A null entity and a null or empty message both fall back to the generic text, so text is
        // always shown in the error state.
        show(false, 0, TextUtils.isEmpty(message) ? "加载失败" : message, true);
    }

    public void showContent() {
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void show(boolean loading, int imageRes, CharSequence text, boolean retry) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // A zero id keeps the previous image, but the next line hides it; a later call with a real
        // id replaces it.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        imageView.setVisibility(imageRes != 0 ? View.VISIBLE : View.GONE);
        textView.setText(text);
        // Empty but non-null text still makes the text view visible.
        textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }
}

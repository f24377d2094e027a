/*
 * Shows a loading dialog with a message line that ignores touches outside it. The message from
 * setMessage is applied once in onCreate. When the animation field is set, it is started on each
 * focus gain and stopped when the dialog stops.
 */
package com.example.eiffelyk.yijianlian.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

public class LoadingDialog extends Dialog {

    private TextView titleView;
    private AnimationDrawable animation;

    private String message;

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void refreshMessage() {
        if (message != null) {
            titleView.setText(message);
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.view_yjl_dialog_loading_title);
    }

    /**
     * Only stores the text. It reaches the view in onCreate, so it must be set before the first
     * show.
     */
    public void setMessage(String str) {
        this.message = str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_yjl_dialog_loading);
        // Outside touches no longer dismiss the dialog.
        this.setCanceledOnTouchOutside(false);
        this.bindViews();
        this.refreshMessage();
    }

    /**
     * The null and running checks make this a no-op when there is nothing to stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * Starts the animation only on a focus gain and only if it is not already running, so repeated
     * focus changes do not restart it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }

        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }
}

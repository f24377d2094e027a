/*
 * A bottom-anchored dialog that offers two actions, identifying a code and saving an image, and
 * reports each through an optional callback. Callers configure it with the chained setters before
 * it is first shown. onCreate reads identifyVisible once while building the views, so changing
 * that flag later does not alter a dialog that has already been created. Each click dismisses the
 * dialog first and then notifies the matching listener. The window sits at the bottom of the
 * screen and is stretched to the full display width.
 */
package com.example.eiffelyk.yijianlian.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

public class QrCodeDialog extends Dialog {
    private TextView identifyCodeView;
    private View divider;
    private TextView saveImageView;

    /**
     * Read only in initViews. It defaults to false, so the identify option and its divider stay
     * hidden unless they are enabled before creation.
     */
    private boolean identifyVisible;

    private OnIdentifyListener identifyListener;
    private OnSaveListener saveListener;

    public QrCodeDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Each setter returns this, so configuration can be chained.
     */
    public QrCodeDialog setOnIdentifyListener(OnIdentifyListener onIdentifyListener) {
        this.identifyListener = onIdentifyListener;
        return this;
    }

    public QrCodeDialog setOnSaveListener(OnSaveListener onSaveListener) {
        this.saveListener = onSaveListener;
        return this;
    }

    public QrCodeDialog setIdentifyVisible(boolean visible) {
        this.identifyVisible = visible;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yjl_dialog_qr_code);
        initViews();
    }

    private void initViews() {
        identifyCodeView = findViewById(R.id.tv_identify_code);
        divider = findViewById(R.id.view_line);
        saveImageView = findViewById(R.id.tv_save_image);

        // The divider is shown or hidden together with the identify option, so the save option
        // never sits under a separator with nothing above it.
        if (identifyVisible) {
            divider.setVisibility(View.VISIBLE);
            identifyCodeView.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            identifyCodeView.setVisibility(View.GONE);
        }

        identifyCodeView.setOnClickListener(this::onIdentifyClick);
        saveImageView.setOnClickListener(this::onSaveClick);

        // getWindow is nullable, so without a window the sizing and animation are skipped and the
        // layout defaults stay.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
            Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            // Uses the full display width in pixels, for example 1080 on a screen 1080 pixels
            // wide, so the sheet spans edge to edge at the bottom.
            lp.width = point.x;
            window.setAttributes(lp);
        }
    }

    /**
     * The dialog is dismissed before the listener runs. With no listener set, a click only closes
     * the dialog.
     */
    private void onIdentifyClick(View view) {
        dismiss();
        if (identifyListener != null) {
            identifyListener.onIdentify();
        }
    }

    private void onSaveClick(View view) {
        dismiss();
        if (saveListener != null) {
            saveListener.onSave();
        }
    }

    public interface OnIdentifyListener {
        void onIdentify();
    }

    public interface OnSaveListener {
        void onSave();
    }
}

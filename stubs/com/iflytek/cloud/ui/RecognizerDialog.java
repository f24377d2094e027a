/*
 * Stand-in for iFlytek's RecognizerDialog (not served by any registry here): there is no speech
 * service, so once shown it reports a SpeechError ("no speech service") to its listener. Like the
 * real dialog it carries a view tagged "textlink" (the credit line callers hide).
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {

    /** Any code but the ones callers single out; the stand-in has only this one error. */
    private static final int NO_SPEECH_SERVICE = 20999;

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText("no speech service");
        content.addView(message);
        TextView link = new TextView(context);
        link.setTag("textlink");
        content.addView(link);
        setContentView(content);
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** The error comes right after the dialog is up, as an SDK callback would. */
    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().post(() -> {
            if (listener != null && isShowing()) {
                listener.onError(new SpeechError(NO_SPEECH_SERVICE, "no speech service"));
            }
        });
    }
}

/*
 * Shows a list of result records in a vertical RecyclerView with a submit button below it.
 * onCreate passes the list reference given to the constructor to the adapter. The window is sized
 * each time the dialog gains focus, when the decor view has a measured height. Its width is a
 * fixed fraction of the screen, and its height is capped at 70 percent of the screen height.
 * Pressing submit dismisses the dialog and then forwards the click to the listener, if one is set.
 */
package com.example.eiffelyk.yijianlian.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsDialogAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelResultData;

import java.util.List;

public class SubmitResultDialog extends Dialog {
    private List<YJLModelResultData> results;
    private View.OnClickListener submitListener;

    private Context context;

    private RecyclerView recyclerView;
    private Button submitButton;

    public SubmitResultDialog(@NonNull Context context, List<YJLModelResultData> results) {
        super(context, R.style.dialog);
        this.context = context;
        this.results = results;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yjl_dialog_submit_result);

        initViews();
    }

    /**
     * This runs on every focus gain, not only the first. Before layout the decor height reads as
     * zero, so sizing from onCreate could not apply the cap.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        adjustSize();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        submitButton = findViewById(R.id.bt_submit);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        YJLPartsDialogAdapter adapter = new YJLPartsDialogAdapter(results);
        recyclerView.setAdapter(adapter);

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        dismiss();

        if (submitListener != null) {
            submitListener.onClick(view);
        }
    }

    /**
     * When getWindow returns null, no size is applied.
     */
    private void adjustSize() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = window.getAttributes();

        int len = window.getDecorView().getHeight();
        // Example: on a screen 1920 pixels tall the cap is 1344. A decor 1500 tall is limited to
        // 1344, while one 1000 tall keeps its own height because lp.height is left as it was.
        if (len >= (int) (metrics.heightPixels * 0.7)) {
            lp.height = (int) (metrics.heightPixels * 0.7);
        }
        // The width is 295/375 of the screen width, truncated. For example, a width of 1080 gives
        // 849.6, which becomes 849.
        lp.width = (int) (metrics.widthPixels * 295.0 / 375.0);
        window.setAttributes(lp);

    }

    /**
     * Takes a plain View.OnClickListener. The view it receives is the submit button, and the
     * listener is called after dismiss.
     */
    public SubmitResultDialog setOnSubmitListener(View.OnClickListener onSubmitListener) {
        this.submitListener = onSubmitListener;
        return this;
    }

    public interface OnSubmitListener extends View.OnClickListener {
    }
}

/*
 * Centered modal prompting the user about VIP. The close icon dismisses it, and the button opens
 * VinVipActivity and then dismisses it. Touches outside do not cancel it, and its width is 70% of
 * the screen.
 */
package app.vin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.vip.VinVipActivity;

import app.util.ScreenUtils;
import app.widget.util.CartHelper;

public class VipDialog extends Dialog {

    private ImageView closeIcon;
    private Button vipButton;

    public VipDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_vip);
        setCanceledOnTouchOutside(false);
        // Views must be bound before listeners are attached, since bindListeners uses the fields
        // that bindViews sets.
        bindViews();
        bindListeners();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // For a screen 1080 px wide, the dialog becomes 756 px wide.
            params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.7);
            window.setAttributes(params);
        }
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this::onCloseClick);
        vipButton.setOnClickListener(this::onVipClick);
    }

    private void bindViews() {
        closeIcon = (ImageView) findViewById(R.id.iv_cancel);
        vipButton = (Button) findViewById(R.id.bt_vip);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onVipClick(View view) {
        // Starts from the activity that CartHelper derives from the dialog's context, and uses
        // that context for the Intent.
        CartHelper.getActivity(getContext()).startActivity(new Intent(getContext(), VinVipActivity.class));
        dismiss();
    }
}

/*
 * Shows the permission library's rationale prompt as a confirmation dialog whose message lists the
 * requested permissions by readable name, one per line, inside a string resource. The dialog
 * cannot be cancelled with back, so the user must choose: cancel abandons the pending permission
 * request, and resume lets it proceed through the executor.
 */
package com.example.eiffelyk.yijianlian.base;

import android.content.Context;
import android.text.TextUtils;

import com.example.eiffelyk.yijianlian.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class PermissionRationale implements Rationale {

    @Override public void showRationale(final Context context, List<String> permissions,
                            final RequestExecutor request) {
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        final com.example.eiffelyk.yijianlian.view.ConfirmDialog dialog=new com.example.eiffelyk.yijianlian.view.ConfirmDialog(context,R.style.dialog);
        dialog.setDialogTitle(message);
        dialog.setCancelAction(context.getResources().getString(R.string.cancel_), ()->{request.cancel();});
        dialog.setSubmitAction(context.getResources().getString(R.string.resume), ()->{request.execute();});
        dialog.setCancelable(false);
        dialog.show();
    }
}

/*
 * Decides whether the app may post notifications and, when it may not and the user has not earlier
 * ticked the dialog box, shows a CheckDialog that leads to the system settings.
 * isNotificationEnabled asks AppOpsManager through reflection; promptEnableNotifications combines
 * its answer with the flag kept in NotificationPrefs, which the dialog's cancel button writes.
 */
package app.widget.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.view.CheckDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *    * *****************************************************************************************<br>
 *    * <p>
 *    * NotificationPermission<br>
 *    * Checking notification permissions<br>
 *    * <p>
 *    * *****************************************************************************************
 */
public class NotificationPermission {

    /**
     * Checks through AppOpsManager whether notifications may be posted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isNotificationEnabled(Context context) {
        // AppOpsManager is available from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String pkg = context.getApplicationContext().getPackageName();
            int uid = Binder.getCallingUid();

            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                // checkOpNoThrow and the OP_POST_NOTIFICATION constant are not public API, so both
                // are looked up by reflection; any lookup or call failure lands in the catch.
                Method checkOpNoThrowMethod = mAppOps.getClass().getDeclaredMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);

                Object result = checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
                // Only MODE_ALLOWED counts as enabled; every other mode, or a non-Integer result,
                // returns false.
                return result instanceof Integer && (Integer) result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assume enabled when the check fails
            return true;
        } else {
            // No check available below API 19; assume enabled
            return true;
        }
    }

    /**
     * Shows the dialog only when notifications are off and the stored suppress flag is false.
     */
    public static void promptEnableNotifications(Context context) {
        if (!isNotificationEnabled(context) && !NotificationPrefs.isAlertEnabled(context)) {
            final CheckDialog dialog = new CheckDialog(context, R.style.dialog);
            dialog.setDialogTitle("您关闭了通知选项，请打开通知设置");
            dialog.setCancelAction("取消", new CheckDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    //This dialog will not be popped up next time
                    NotificationPrefs.setAlertEnabled(context, dialog.isChecked());
                }
            });
            dialog.setSubmitAction("去设置", new CheckDialog.OnSubmitListener() {
                @Override
                public void onSubmit() {
                    Intent intent = new Intent();
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            // Android 8.0+: open the app details page
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        } else {
                            // Below API 26 the notification settings screen is opened with the
                            // package name and uid passed as extras.
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", context.getPackageName());
                            intent.putExtra("app_uid", context.getApplicationInfo().uid);
                        }

                        context.startActivity(intent);
                    } catch (Exception e) {
                        // The same intent object is reused with the general settings action, so
                        // data or extras set above stay on it.
                        intent.setAction(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }
}

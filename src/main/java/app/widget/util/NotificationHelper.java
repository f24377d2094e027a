/*
 * Posts and clears a single progress notification with id 1. On Android O and above it creates
 * channel channel_1 with vibration off and builds a platform Notification on it; below O it uses
 * NotificationCompat. showProgress can be called repeatedly to update the bar, since each call
 * reposts under the same id.
 */
package app.widget.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.example.eiffelyk.yijianlian.R;

/**
 * Description: 通知
 */
public class NotificationHelper extends ContextWrapper {

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * Fetched on first use and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        NotificationChannel channel = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);
        // A pattern of a single 0 ms step backs up enableVibration(false).
        channel.setVibrationPattern(new long[]{0});
        getNotificationManager().createNotificationChannel(channel);
    }

    public void cancelNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above the whole channel is deleted, so showProgress recreates it before its
            // next post.
            getNotificationManager().deleteNotificationChannel("channel_1");
        } else {
            getNotificationManager().cancel(1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String content, int progress) {
        // Maximum 100 with determinate progress, so progress is a percentage from 0 to 100;
        // setOnlyAlertOnce stops each update from alerting again.
        return new Notification.Builder(getApplicationContext(), "channel_1")
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100, progress, false)
                .setAutoCancel(true);
    }

    public NotificationCompat.Builder buildCompatNotification(String title, String content, int progress) {
        // Used only below O, where no channel id is passed; vibration is set to a single 0 ms
        // step.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVibrate(new long[]{0})
                .setProgress(100, progress, false)
                .setAutoCancel(true);
    }

    public void showProgress(String title, String content, int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createChannel runs on every call, so the channel exists even after
            // cancelNotification deleted it.
            createChannel();
            Notification notification = buildNotification(title, content, progress).build();
            getNotificationManager().notify(1, notification);
        } else {
            NotificationCompat.Builder compatBuilder = buildCompatNotification(title, content, progress);
            Notification notification = compatBuilder.build();
            getNotificationManager().notify(1, notification);
        }
    }
}

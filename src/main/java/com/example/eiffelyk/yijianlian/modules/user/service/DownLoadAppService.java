/*
 * Downloads an APK from a URL and opens the system package installer on it, running as an
 * IntentService so the work runs off the main thread. startDownload is the entry point: it puts
 * the file name and URL into intent extras and starts the service unless one is already running.
 * onHandleIntent stores fileName and a NotificationHelper in fields, opens a GET connection and
 * passes it to downloadApk. downloadApk sets apkFile, writes the body there and reports percentage
 * progress. installApk runs only after a successful download because it reads that apkFile field.
 */
package com.example.eiffelyk.yijianlian.modules.user.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;

import app.util.AndroidUtils;
import app.util.StorageUtils;
import app.util.ToastUtils;
import app.widget.util.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownLoadAppService extends IntentService {
    private NotificationHelper progressCallback;
    private String fileName;
    /**
     * Static because the static startDownload also logs with it.
     */
    private static String logTag = "UpdataAppThread";
    private File apkFile;

    public DownLoadAppService() {
        super("DownLoadAppService");
    }



/**
 * Needs apkFile to be set by a successful downloadApk first. FLAG_ACTIVITY_NEW_TASK is required
 * because the activity is started from a service context, not from an activity.
 */
private void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > 23) {
            // Android 7.0+ needs a content URI from the FileProvider instead of a file URI
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), AndroidUtils.getTopPackageName(this) + ".file_provider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Lets the installer activity read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Starts the installer only if some activity resolves the intent, so a device with no
        // handler for the APK type gets no ActivityNotFoundException; the APK then just stays on
        // disk.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
        if (resInfoList.size() > 0) {
            startActivity(intent);
        }
    }

    /**
     * Scans running services and returns early if this class is among them, so a second request
     * during a download does not queue another download behind it in the IntentService.
     */
    public static void startDownload(Context cxt, String apkName, String apkDownUrl) {
        ActivityManager actManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : actManager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownLoadAppService.class.getName().equals(info.service.getClassName())) {
                Log.d(logTag, "-->不再启动服务，已经在下载更新了");
                return;
            }
        }
        Intent intent = new Intent(cxt, DownLoadAppService.class);
        Bundle extras = new Bundle();
        extras.putString(IntentKeys.apkNameExtra, apkName);
        extras.putString(IntentKeys.apkDownUrlExtra, apkDownUrl);
        intent.putExtras(extras);
        Log.d(logTag, "-->启动了下载服务");
        cxt.startService(intent);
    }

    private boolean downloadApk(HttpURLConnection conn) {
        try {
            File apkDir = new File(String.valueOf(getExternalFilesDir("upgrade_apk")));
            apkFile = new File(apkDir + File.separator + fileName);
            // Canonical paths resolve any ".." in fileName, so a name such as "../x.apk" that
            // would land outside upgrade_apk is rejected, and the caller shows the failure toast.
            if (!apkFile.getCanonicalPath().startsWith(apkDir.getCanonicalPath() + File.separator)) {
                return false;
            }
            InputStream is = null;
            OutputStream fos = null;
            try {
                // Reads in 24 KB chunks.
                byte[] buf = new byte[1024 * 24];
                // getContentLength returns -1 when the server sends no length; progress then stays
                // 0 for the whole download.
                long total = conn.getContentLength();
                long downTotal = 0;
                is = conn.getInputStream();
                fos = new FileOutputStream(apkFile);
                int idx = 0;
                int lastIdx = 0;
                while ((idx = is.read(buf)) != -1) {
                    downTotal += idx;
                    fos.write(buf, 0, idx);
                    // The product uses long arithmetic, so large files do not overflow int; for
                    // example, total 2,000,000 with 500,000 read gives 500,000*100/2,000,000 = 25.
                    int progress = total > 0 ? (int) ((downTotal * 100) / total) : 0;
                    // report only when the percentage changes
                    if (progress != lastIdx) {
                        updateProgress(progress);
                    }
                    lastIdx = progress;
                }
                fos.flush();
            } catch (IOException e) {
                // The finally block below still closes the streams and cancels the notification
                // before this false is returned.
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.d(logTag, "close output failed");
                    }
                }
                if (is != null) {
                    // An IOException from this close goes to the outer catch, so the method
                    // returns false even if the file was fully written.
                    is.close();
                }
                // Clears the progress notification on both success and failure.
                if (progressCallback != null) {
                    progressCallback.cancelNotification();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Relies on progressCallback, which onHandleIntent creates before any download begins.
     */
    public void updateProgress(int progress) {
        progressCallback.showProgress(fileName, "正在下载", progress);
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras is dereferenced directly; startDownload always sets both extras.
        String apkDownUrl = intent.getExtras().getString(IntentKeys.apkDownUrlExtra);
        fileName = intent.getExtras().getString(IntentKeys.apkNameExtra);
        // A new helper per intent; downloadApk reaches it through the field.
        progressCallback = new NotificationHelper(StorageUtils.getAppContext());
        ToastUtils.showTextAsync(null, "正在下载...");
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(apkDownUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            // Connect and read each time out after 10 seconds, which surfaces as an IOException
            // and the error toast below.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // Asking for identity encoding keeps the server from compressing the body, so the
            // content length matches the bytes counted for progress.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();
            if (downloadApk(urlConnection)) {
                installApk();
            } else {
                ToastUtils.showTextAsync(null,"下载失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showTextAsync(null,"亲~下载有误，请联系客服");
        } finally {
            // Released on every path, including when downloadApk or installApk fails.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Only a started service; returning null means clients cannot bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

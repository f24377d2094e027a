package com.mj.sdk.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

import app.env.AppEnv;
import lib.sdk.app.util.HexUtil;

import java.security.MessageDigest;

/**
 * The installed app as sent in the UserInfo header; only the package name is used.
 */
public class AppInfo {
    private final String packageName;

    public AppInfo(String packageName, String label, Drawable icon, String sourceDir,
                   String versionName, int versionCode, boolean isSystem) {
        this.packageName = packageName;
    }

    /**
     * MD5 (hex) of the first signing certificate, or "" when it cannot be read.
     */
    public String getSignature() {
        Context context = AppEnv.getContext();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return HexUtil.toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Describes one release offered by an update check: its version number and name, a change log,
 * whether the upgrade is forced, the package download link and an upgrade flag. All six fields are
 * parcelled. The Parcel constructor must read them in the order writeToParcel writes them: int,
 * string, string, byte, string, byte.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelAppCheckItem implements Parcelable {
    private int versionCode;
    private String versionName;
    private String changeLog;
    private boolean isForce;
    private String apkUrl;
    /**
     * This upgrade flag belongs to the item and is separate from the isUpgrade field of
     * YJLModelAppCheck. Neither class sets the other's flag.
     */
    private boolean isUpgrade;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isIsForce() {
        return isForce;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setIsForce(boolean aForce) {
        isForce = aForce;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.changeLog);
        // Booleans go out as a single byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isForce ? (byte) 1 : (byte) 0);
        dest.writeString(this.apkUrl);
        dest.writeByte(this.isUpgrade ? (byte) 1 : (byte) 0);
    }

    /**
     * The five-argument constructor leaves isUpgrade at its default false. Call setUpgrade
     * afterwards to change it.
     */
    public YJLModelAppCheckItem(int versionCode, String versionName, String changeLog, boolean isForce, String apkUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.changeLog = changeLog;
        this.isForce = isForce;
        this.apkUrl = apkUrl;
    }

    public YJLModelAppCheckItem() {
    }

    protected YJLModelAppCheckItem(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.changeLog = in.readString();
        this.isForce = in.readByte() != 0;
        this.apkUrl = in.readString();
        // This is read last because it is written last. A read that runs ahead or falls behind
        // here would leave the flag taking another field's byte.
        this.isUpgrade = in.readByte() != 0;
    }

    public static final Parcelable.Creator<YJLModelAppCheckItem> CREATOR = new Parcelable.Creator<YJLModelAppCheckItem>() {
        @Override
        public YJLModelAppCheckItem createFromParcel(Parcel source) {
            return new YJLModelAppCheckItem(source);
        }

        @Override
        public YJLModelAppCheckItem[] newArray(int size) {
            return new YJLModelAppCheckItem[size];
        }
    };
}

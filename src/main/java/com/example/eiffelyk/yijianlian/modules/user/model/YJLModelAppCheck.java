/*
 * Carries the result of an app update check: a flag telling whether an upgrade is offered and the
 * details of that release as a nested item. writeToParcel writes the flag as one byte and then the
 * item as a nested Parcelable, and the Parcel constructor reads them back in that order.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelAppCheck implements Parcelable {
    private boolean isUpgrade;
    private YJLModelAppCheckItem row;

    public YJLModelAppCheckItem getRow() {
        return row;
    }

    public boolean isIsUpgrade() {
        return isUpgrade;
    }

    public void setIsUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public void setRow(YJLModelAppCheckItem row) {
        this.row = row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isUpgrade ? (byte) 1 : (byte) 0);
        // writeParcelable records the item's class name before its fields. A null row is written
        // as a null marker and reads back as null.
        dest.writeParcelable(this.row, flags);
    }

    public YJLModelAppCheck(boolean isUpgrade, YJLModelAppCheckItem row) {
        this.isUpgrade = isUpgrade;
        this.row = row;
    }

    public YJLModelAppCheck() {
    }

    protected YJLModelAppCheck(Parcel in) {
        this.isUpgrade = in.readByte() != 0;
        this.row = in.readParcelable(YJLModelAppCheckItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<YJLModelAppCheck> CREATOR = new Parcelable.Creator<YJLModelAppCheck>() {

        @Override
        public YJLModelAppCheck createFromParcel(Parcel source) {
            return new YJLModelAppCheck(source);
        }

        @Override
        public YJLModelAppCheck[] newArray(int size) {
            return new YJLModelAppCheck[size];
        }
    };
}

/*
 * Holds the three strings a password reset carries: a phone number, the new password and an
 * alliance domain. Each has a getter and a setter. The object can pass through a Parcel, where it
 * is written and read back as three strings in a fixed order.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelHttpResetPwd implements Parcelable {
    private String phone;
    private String password;
    private String allianceDomain;

    public String getAllianceDomain() {
        return allianceDomain;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public void setAllianceDomain(String allianceDomain) {
        this.allianceDomain = allianceDomain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order phone, password, allianceDomain must match the Parcel constructor, because a
        // Parcel is read by position and not by name. A null string passes through as null.
        dest.writeString(this.phone);
        dest.writeString(this.password);
        dest.writeString(this.allianceDomain);
    }

    public YJLModelHttpResetPwd() {
    }

    /**
     * Reads the three strings back in the same order they were written. With this order and the
     * no-argument constructor, a default object round-trips as three nulls.
     */
    protected YJLModelHttpResetPwd(Parcel in) {
        this.phone = in.readString();
        this.password = in.readString();
        this.allianceDomain = in.readString();
    }

    public static final Parcelable.Creator<YJLModelHttpResetPwd> CREATOR = new Parcelable.Creator<YJLModelHttpResetPwd>() {
        @Override
        public YJLModelHttpResetPwd createFromParcel(Parcel source) {
            return new YJLModelHttpResetPwd(source);
        }

        @Override
        public YJLModelHttpResetPwd[] newArray(int size) {
            return new YJLModelHttpResetPwd[size];
        }
    };
}

/*
 * Holds a delivery address to be posted: an area id, a street address, a default flag, a receiver
 * name and a phone. Instances are built either from all five values or from a Parcel, since no
 * no-argument constructor exists. toString prints every field. The fields have capitalized names,
 * while the getters and setters use ordinary accessor names.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPostAddrss implements Parcelable {
    /**
     * Field names start with capitals, unlike the accessor names. Any code that reads fields by
     * their own names sees AreaId, Address and the rest as written here.
     */
    private int AreaId;
    private String Address;
    private boolean IsDefault;
    private String Receiver;
    private String Phone;

    /**
     * Every field must be supplied at construction. The setters below can then change each one on
     * its own.
     */
    public YJLModelPostAddrss(int areaId, String address, boolean isDefault, String receiver, String phone) {
        AreaId = areaId;
        Address = address;
        IsDefault = isDefault;
        Receiver = receiver;
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public int getAreaId() {
        return AreaId;
    }

    public String getPhone() {
        return Phone;
    }

    public String getReceiver() {
        return Receiver;
    }

    public boolean isIsDefault() {
        return IsDefault;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setAreaId(int areaId) {
        AreaId = areaId;
    }

    public void setIsDefault(boolean aDefault) {
        IsDefault = aDefault;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setReceiver(String receiver) {
        Receiver = receiver;
    }

    @Override
    public String toString() {
        return "YJLModelPostAddrss{" +
                "AreaId=" + AreaId +
                ", Address='" + Address + '\'' +
                ", IsDefault=" + IsDefault +
                ", Receiver='" + Receiver + '\'' +
                ", Phone='" + Phone + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.AreaId);
        dest.writeString(this.Address);
        // IsDefault is stored as one byte between Address and Receiver, 1 for true and 0 for
        // false. Moving this write without moving the matching readByte would shift Receiver and
        // Phone onto the wrong data.
        dest.writeByte(this.IsDefault ? (byte) 1 : (byte) 0);
        dest.writeString(this.Receiver);
        dest.writeString(this.Phone);
    }

    /**
     * Mirrors writeToParcel step by step: int, string, byte, string, string. Any nonzero byte
     * reads back as a default address.
     */
    protected YJLModelPostAddrss(Parcel in) {
        this.AreaId = in.readInt();
        this.Address = in.readString();
        this.IsDefault = in.readByte() != 0;
        this.Receiver = in.readString();
        this.Phone = in.readString();
    }

    public static final Parcelable.Creator<YJLModelPostAddrss> CREATOR = new Parcelable.Creator<YJLModelPostAddrss>() {
        @Override
        public YJLModelPostAddrss createFromParcel(Parcel source) {
            return new YJLModelPostAddrss(source);
        }

        @Override
        public YJLModelPostAddrss[] newArray(int size) {
            return new YJLModelPostAddrss[size];
        }
    };
}

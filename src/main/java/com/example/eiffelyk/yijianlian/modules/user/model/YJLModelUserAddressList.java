/*
 * Holds one saved user address (receiver, phone, province/city/area ids and names, street address
 * and a default flag) as a mutable bean that can travel inside an Android Parcel. The all-fields
 * constructor or the setters fill it. writeToParcel and the protected Parcel constructor must read
 * and write the fields in the same order, and CREATOR is how the framework calls that constructor.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelUserAddressList implements Parcelable {

    private int id;
    /**
     * Its getter is named isIsDefault and its setter setIsDefault, so any code that maps
     * properties by name sees the property as "isDefault".
     */
    private boolean isDefault;
    private int areaId;
    private String areaName;
    private int cityId;
    private String cityName;
    private int provinceId;
    private String provinceName;
    private String address;
    private String receiver;
    private String phone;

    /**
     * Parameters follow the same order as the fields, so ids and names for area, city and province
     * come in pairs here.
     */
    public YJLModelUserAddressList(int id, boolean isDefault, int areaId, String areaName, int cityId, String cityName, int provinceId, String provinceName, String address, String receiver, String phone) {
        this.id = id;
        this.isDefault = isDefault;
        this.areaId = areaId;
        this.areaName = areaName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.address = address;
        this.receiver = receiver;
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getReceiver() {
        return receiver;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    @Override
    public String toString() {
        return "YJLModelUserAddressList{" +
                "id=" + id +
                ", isDefault=" + isDefault +
                ", areaId=" + areaId +
                ", areaName='" + areaName + '\'' +
                ", cityId=" + cityId +
                ", cityName='" + cityName + '\'' +
                ", provinceId=" + provinceId +
                ", provinceName='" + provinceName + '\'' +
                ", address='" + address + '\'' +
                ", receiver='" + receiver + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
    /**
     * Returning 0 declares that the parcel holds no file descriptors; none of the fields is one.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, isDefault, areaId, areaName, cityId, cityName, provinceId,
        // provinceName, address, receiver, phone) is the read order in the Parcel constructor;
        // inserting or moving a field on only one side shifts every later value.
        dest.writeInt(this.id);
        // Parcel has no boolean writer in this form, so the flag goes out as one byte, 1 for true
        // and 0 for false.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeInt(this.areaId);
        // writeString accepts null, and readString gives null back, so unset names survive the
        // round trip.
        dest.writeString(this.areaName);
        dest.writeInt(this.cityId);
        dest.writeString(this.cityName);
        dest.writeInt(this.provinceId);
        dest.writeString(this.provinceName);
        dest.writeString(this.address);
        dest.writeString(this.receiver);
        dest.writeString(this.phone);
    }

    /**
     * Leaves ints at 0, the flag false and every string null until setters run.
     */
    public YJLModelUserAddressList() {
    }

    protected YJLModelUserAddressList(Parcel in) {
        this.id = in.readInt();
        // Any nonzero byte reads back as true, matching the 1/0 written above.
        this.isDefault = in.readByte() != 0;
        this.areaId = in.readInt();
        this.areaName = in.readString();
        this.cityId = in.readInt();
        this.cityName = in.readString();
        this.provinceId = in.readInt();
        this.provinceName = in.readString();
        this.address = in.readString();
        this.receiver = in.readString();
        this.phone = in.readString();
    }

    /**
     * Android finds this factory by the exact field name CREATOR when unparcelling, so it must
     * stay public, static and keep this name.
     */
    public static final Parcelable.Creator<YJLModelUserAddressList> CREATOR = new Parcelable.Creator<YJLModelUserAddressList>() {
        @Override
        public YJLModelUserAddressList createFromParcel(Parcel source) {
            return new YJLModelUserAddressList(source);
        }

        @Override
        public YJLModelUserAddressList[] newArray(int size) {
            // The array comes back filled with nulls; the framework fills its slots afterwards.
            return new YJLModelUserAddressList[size];
        }
    };
}

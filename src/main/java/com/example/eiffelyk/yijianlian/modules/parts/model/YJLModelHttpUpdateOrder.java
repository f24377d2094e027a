/*
 * Carries an order update of status, delivery address id and remarks, parcelled as two ints
 * followed by one string. The no-argument constructor with setters and the three-argument
 * constructor are two ways to fill the same three fields.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelHttpUpdateOrder implements Parcelable {
    /**
     * status : 0
     * addressId : 0
     * remarks :
     */
    private int status;
    private int addressId;
    private String remarks;

    public int getAddressId() {
        return addressId;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the order the Parcel constructor reads in; swapping status and
        // addressId on one side only would exchange their values silently, since both are ints.
        dest.writeInt(this.status);
        dest.writeInt(this.addressId);
        dest.writeString(this.remarks);
    }

    public YJLModelHttpUpdateOrder() {
    }

    /**
     * Fields the sender never set arrive as 0 or null, just as they were.
     */
    protected YJLModelHttpUpdateOrder(Parcel in) {
        this.status = in.readInt();
        this.addressId = in.readInt();
        this.remarks = in.readString();
    }

    public static final Creator<YJLModelHttpUpdateOrder> CREATOR = new Creator<YJLModelHttpUpdateOrder>() {
        @Override
        public YJLModelHttpUpdateOrder createFromParcel(Parcel source) {
            return new YJLModelHttpUpdateOrder(source);
        }

        @Override
        public YJLModelHttpUpdateOrder[] newArray(int size) {
            return new YJLModelHttpUpdateOrder[size];
        }
    };

    public YJLModelHttpUpdateOrder(int status, int addressId, String remarks) {
        this.status = status;
        this.addressId = addressId;
        this.remarks = remarks;
    }
}

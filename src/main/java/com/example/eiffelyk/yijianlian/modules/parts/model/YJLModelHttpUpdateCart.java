/*
 * Carries a cart update for one line: seller company id, SKU id, quantity and remarks, and is
 * Parcelable so it can be passed between Android components. The shorter constructors fill only
 * some fields, and the rest keep Java defaults of 0 and null, which are parcelled as they are.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelHttpUpdateCart  implements Parcelable {
    /**
     * sellerCompanyId :
     * skuId :
     * qty : 0
     * remarks :
     */
    private int sellerCompanyId;
    private int skuId;
    private int qty;
    private String remarks;

    public YJLModelHttpUpdateCart(int sellerCompanyId, int skuId, int qty, String remarks) {
        this.sellerCompanyId = sellerCompanyId;
        this.skuId = skuId;
        this.qty = qty;
        this.remarks = remarks;
    }

    /**
     * Reads three ints and then the string, in the exact order writeToParcel writes them.
     */
    protected YJLModelHttpUpdateCart(Parcel in) {
        this.sellerCompanyId = in.readInt();
        this.skuId = in.readInt();
        this.qty = in.readInt();
        this.remarks = in.readString();
    }

    public static final Creator<YJLModelHttpUpdateCart> CREATOR = new Creator<YJLModelHttpUpdateCart>() {
        @Override
        public YJLModelHttpUpdateCart createFromParcel(Parcel source) {
            return new YJLModelHttpUpdateCart(source);
        }

        @Override
        public YJLModelHttpUpdateCart[] newArray(int size) {
            return new YJLModelHttpUpdateCart[size];
        }
    };

    /**
     * Returns the int quantity widened to double, so a qty of 3 comes back as 3.0.
     */
    public double getQty() {
        return qty;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSellerCompanyId() {
        return sellerCompanyId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSellerCompanyId(int sellerCompanyId) {
        this.sellerCompanyId = sellerCompanyId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    /**
     * Leaves sellerCompanyId and skuId at 0.
     */
    public YJLModelHttpUpdateCart(int qty, String remarks) {
        this.qty = qty;
        this.remarks = remarks;
    }

    /**
     * Leaves both ids at 0 and remarks null.
     */
    public YJLModelHttpUpdateCart(int qty) {
        this.qty = qty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sellerCompanyId);
        dest.writeInt(this.skuId);
        dest.writeInt(this.qty);
        // writeString accepts null, so remarks left unset by the shorter constructors round-trips
        // as null.
        dest.writeString(this.remarks);
    }
}

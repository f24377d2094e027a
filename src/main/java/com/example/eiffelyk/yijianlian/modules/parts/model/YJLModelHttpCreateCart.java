/*
 * Request body for adding a part to a cart: seller company id, SKU id, quantity and remarks, with
 * three constructors and Parcelable support. The shorter constructors leave sellerCompanyId and
 * skuId at 0, and the one-argument form also leaves remarks null. writeToParcel and the Parcel
 * constructor must keep the same field order: seller, SKU, quantity, remarks.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加入到购物车(网络用的bean)
 */
public class YJLModelHttpCreateCart implements Parcelable{

    private int sellerCompanyId;
    private int skuId;
    private int qty;
    private String remarks;

    /**
     * Sets only the quantity; both ids stay 0 until their setters are called.
     */
    public YJLModelHttpCreateCart(int qty) {
        this.qty = qty;
    }

    public YJLModelHttpCreateCart(int qty, String remarks) {
        this.qty = qty;
        this.remarks = remarks;
    }

    public YJLModelHttpCreateCart(int sellerCompanyId, int skuId, int qty, String remarks) {
        this.sellerCompanyId = sellerCompanyId;
        this.skuId = skuId;
        this.qty = qty;
        this.remarks = remarks;
    }

    public int getSellerCompanyId() {
        return sellerCompanyId;
    }

    public void setSellerCompanyId(int sellerCompanyId) {
        this.sellerCompanyId = sellerCompanyId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    /**
     * Returns the int quantity widened to double, so 3 reads as 3.0.
     */
    public double getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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
        // Remarks may be null; writeString accepts null, and readString returns it as null.
        dest.writeString(this.remarks);
    }

    protected YJLModelHttpCreateCart(Parcel in) {
        this.sellerCompanyId = in.readInt();
        this.skuId = in.readInt();
        this.qty = in.readInt();
        this.remarks = in.readString();
    }

    public static final Creator<YJLModelHttpCreateCart> CREATOR = new Creator<YJLModelHttpCreateCart>() {
        @Override
        public YJLModelHttpCreateCart createFromParcel(Parcel source) {
            return new YJLModelHttpCreateCart(source);
        }

        @Override
        public YJLModelHttpCreateCart[] newArray(int size) {
            return new YJLModelHttpCreateCart[size];
        }
    };
}

/*
 * An order record holding seller details, status, quantity, price, order code and creation time,
 * which Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back positionally. Only
 * seven fields are carried: sellerName, status, statusName, qty, price, orderCode and createdAt.
 * After a round trip through a Parcel, id, categories, sellerId and sellerPhone come back as 0 or
 * null.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelOrders implements Parcelable {

    public int categories;
    public String createdAt;
    /**
     * Unlike the other fields, id can only be reached through getId and setId.
     */
    private int id;
    public String orderCode;
    public String price;
    public int qty;
    public int sellerId;
    public String sellerName;
    public String sellerPhone;
    public int status;
    public String statusName;

    public int getCategories() {
        return categories;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setCategories(int categories) {
        this.categories = categories;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. If two entries
        // were swapped, an int would be read where a String was written, and every later field
        // would shift.
        dest.writeString(this.sellerName);
        dest.writeInt(this.status);
        dest.writeString(this.statusName);
        dest.writeInt(this.qty);
        dest.writeString(this.price);
        dest.writeString(this.orderCode);
        dest.writeString(this.createdAt);
    }

    /**
     * Sets exactly the seven fields that are parcelled. categories, id, sellerId and sellerPhone
     * stay at 0 or null.
     */
    public YJLModelOrders(String sellerName, int status, String statusName, int qty, String price, String orderCode, String createdAt) {
        this.sellerName = sellerName;
        this.status = status;
        this.statusName = statusName;
        this.qty = qty;
        this.price = price;
        this.orderCode = orderCode;
        this.createdAt = createdAt;
    }

    /**
     * Leaves every field at 0 or null until the setters, or direct writes to the public fields,
     * assign values.
     */
    public YJLModelOrders() {
    }

    /**
     * Reads the seven values in the same order writeToParcel wrote them. The fields that are not
     * parcelled keep their default values.
     */
    protected YJLModelOrders(Parcel in) {
        this.sellerName = in.readString();
        this.status = in.readInt();
        this.statusName = in.readString();
        this.qty = in.readInt();
        this.price = in.readString();
        this.orderCode = in.readString();
        this.createdAt = in.readString();
    }

    /**
     * Parcel uses this Creator to rebuild single orders and arrays of orders. YJLModelOrdersBase
     * passes it to createTypedArrayList to restore its rows.
     */
    public static final Parcelable.Creator<YJLModelOrders> CREATOR = new Parcelable.Creator<YJLModelOrders>() {
        @Override
        public YJLModelOrders createFromParcel(Parcel source) {
            return new YJLModelOrders(source);
        }

        @Override
        public YJLModelOrders[] newArray(int size) {
            return new YJLModelOrders[size];
        }
    };
}

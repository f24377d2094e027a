/*
 * Request parameters for creating an order from cart entries. It holds the cart ids, the seller
 * company, payment, invoice, delivery and transport types, remarks, an address id and an optional
 * array of prices. Values are stored as given, without checks. Arrays are kept by reference, so
 * later changes to a passed-in array show up in this object. It can cross components as a
 * Parcelable, and toString prints the contents of both arrays rather than their identity.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * {@code YJLModelHttpCreateOrder}创建一个订单，请求网络的参数
 */
public class YJLModelHttpCreateOrder implements Parcelable {

    private int[] cartIds;
    private int sellerCompanyId;
    private String paymentType;
    private String invoiceType;
    private String deliveryType;
    private String transportType;
    private String remarks;
    private int addressId;
    /**
     * Neither constructor sets this, so it stays null until setPrices is called.
     */
    private String[] prices;

    /**
     * Leaves every reference field null and both int fields at 0.
     */
    public YJLModelHttpCreateOrder() {
    }

    /**
     * Sets every field except prices.
     */
    public YJLModelHttpCreateOrder(int[] cartIds, int sellerCompanyId, String paymentType, String invoiceType, String deliveryType, String transportType, String remarks, int addressId) {
        this.cartIds = cartIds;
        this.sellerCompanyId = sellerCompanyId;
        this.paymentType = paymentType;
        this.invoiceType = invoiceType;
        this.deliveryType = deliveryType;
        this.transportType = transportType;
        this.remarks = remarks;
        this.addressId = addressId;
    }

    public int getAddressId() {
        return addressId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getCartIds() {
        return cartIds;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String[] getPrices() {
        return prices;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSellerCompanyId() {
        return sellerCompanyId;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setCartIds(int[] cartIds) {
        this.cartIds = cartIds;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPrices(String[] prices) {
        this.prices = prices;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSellerCompanyId(int sellerCompanyId) {
        this.sellerCompanyId = sellerCompanyId;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element, so cartIds {3, 7} shows as "[3, 7]", and a null
        // array prints as "null".
        return "YJLModelHttpCreateOrder{" +
                "cartIds=" + Arrays.toString(cartIds) +
                ", sellerCompanyId=" + sellerCompanyId +
                ", paymentType='" + paymentType + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", deliveryType='" + deliveryType + '\'' +
                ", transportType='" + transportType + '\'' +
                ", remarks='" + remarks + '\'' +
                ", addressId=" + addressId +
                ", prices=" + Arrays.toString(prices) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; the int and String
        // arrays carry their own length, and a null array comes back as null.
        dest.writeIntArray(this.cartIds);
        dest.writeInt(this.sellerCompanyId);
        dest.writeString(this.paymentType);
        dest.writeString(this.invoiceType);
        dest.writeString(this.deliveryType);
        dest.writeString(this.transportType);
        dest.writeString(this.remarks);
        dest.writeInt(this.addressId);
        dest.writeStringArray(this.prices);
    }

    protected YJLModelHttpCreateOrder(Parcel in) {
        // Reads in the same order that writeToParcel writes, so adding a field needs a matching
        // change in both places.
        this.cartIds = in.createIntArray();
        this.sellerCompanyId = in.readInt();
        this.paymentType = in.readString();
        this.invoiceType = in.readString();
        this.deliveryType = in.readString();
        this.transportType = in.readString();
        this.remarks = in.readString();
        this.addressId = in.readInt();
        this.prices = in.createStringArray();
    }

    public static final Creator<YJLModelHttpCreateOrder> CREATOR = new Creator<YJLModelHttpCreateOrder>() {
        @Override
        public YJLModelHttpCreateOrder createFromParcel(Parcel source) {
            return new YJLModelHttpCreateOrder(source);
        }

        @Override
        public YJLModelHttpCreateOrder[] newArray(int size) {
            return new YJLModelHttpCreateOrder[size];
        }
    };
}

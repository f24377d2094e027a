/*
 * Holds one parts line of an order detail (SKU, names, brand, origin, unit price, quantity) as a
 * Parcelable. YJLModelOrderDetail writes a list of these with writeTypedList and rebuilds it
 * through this class's CREATOR, so this class's parcel order is part of that outer format.
 * writeToParcel and the Parcel constructor must stay aligned field for field.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelOrderDetailItem implements Parcelable{

    private int id;
    private int sellerId;
    private int skuId;
    private String stdName;//标准名称
    private String stdOeCode;
    private String swBrand;//品牌名
    private String swProductionPlace;//产地
    private String property;
    /**
     * A double here, unlike the String totals in YJLModelOrderDetail, so callers formatting it
     * must handle decimal places themselves.
     */
    private double price;
    private int qty;

    /**
     * Public and also exposed through getShowType and setShowType; it starts at 0 and, unlike a
     * UI-only field, is carried through the Parcel.
     */
    public int showType = 0;//展示类型

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public String getProperty() {
        return property;
    }

    public int getQty() {
        return qty;
    }

    public int getSellerId() {
        return sellerId;
    }

    public int getShowType() {
        return showType;
    }

    public int getSkuId() {
        return skuId;
    }

    public String getStdName() {
        return stdName;
    }

    public String getStdOeCode() {
        return stdOeCode;
    }

    public String getSwBrand() {
        return swBrand;
    }

    public String getSwProductionPlace() {
        return swProductionPlace;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public void setStdOeCode(String stdOeCode) {
        this.stdOeCode = stdOeCode;
    }

    public void setSwBrand(String swBrand) {
        this.swBrand = swBrand;
    }

    public void setSwProductionPlace(String swProductionPlace) {
        this.swProductionPlace = swProductionPlace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // showType goes first, ahead of id, which does not match the field declaration order; the
        // constructor mirrors that exactly, and both sides must change together.
        dest.writeInt(this.showType);
        dest.writeInt(this.id);
        dest.writeInt(this.sellerId);
        dest.writeInt(this.skuId);
        dest.writeString(this.stdName);
        dest.writeString(this.stdOeCode);
        dest.writeString(this.swBrand);
        dest.writeString(this.swProductionPlace);
        dest.writeString(this.property);
        // writeDouble and readDouble carry the exact bits of the value, so the price returns
        // unchanged after parcelling, with no rounding.
        dest.writeDouble(this.price);
        dest.writeInt(this.qty);
    }

    public YJLModelOrderDetailItem() {
    }

    /**
     * Reads the eleven values in the same sequence writeToParcel wrote them; reached through
     * CREATOR, including when YJLModelOrderDetail rebuilds its details list.
     */
    protected YJLModelOrderDetailItem(Parcel in) {
        this.showType = in.readInt();
        this.id = in.readInt();
        this.sellerId = in.readInt();
        this.skuId = in.readInt();
        this.stdName = in.readString();
        this.stdOeCode = in.readString();
        this.swBrand = in.readString();
        this.swProductionPlace = in.readString();
        this.property = in.readString();
        this.price = in.readDouble();
        this.qty = in.readInt();
    }

    /**
     * Referenced by YJLModelOrderDetail's createTypedArrayList call, so renaming this field or
     * changing its type breaks reading order details back from a Parcel.
     */
    public static final Parcelable.Creator<YJLModelOrderDetailItem> CREATOR = new Parcelable.Creator<YJLModelOrderDetailItem>() {
        @Override
        public YJLModelOrderDetailItem createFromParcel(Parcel source) {
            return new YJLModelOrderDetailItem(source);
        }

        @Override
        public YJLModelOrderDetailItem[] newArray(int size) {
            return new YJLModelOrderDetailItem[size];
        }
    };
}

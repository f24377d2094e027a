/*
 * Represents one cart line for a part from a seller: identity ids, display texts, prices and
 * quantities, per-line option objects and several UI state flags such as checked, edit mode and
 * shop selection. Equality and hash code depend only on id, so two lines with the same id count as
 * one entry in collections, whatever their other fields hold. The object is Parcelable, and
 * writeToParcel and the Parcel constructor must list fields in the same order.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDictType;

public class YJLModelPartsCart implements Parcelable {
    /**
     * id alone decides equals and hashCode, so changing it while the object sits in a HashSet or
     * is used as a HashMap key leaves it filed under the old hash, where lookups by the new id
     * will not find it.
     */
    public int id;
    public int sellerId;
    public int skuId;
    private String property;

    private String swProductionPlace;
    private String swBrand;

    public String sellerName;
    public String sellerPhone;
    public String swImageUrls;
    public String stdName;
    public String stdOeCode;
    public String oeCode;
    /**
     * rtPrice and rtQty are doubles while qty is an int; each is parcelled with its own typed
     * write, so a type change here means changing the matching read too.
     */
    public double rtPrice;
    public double rtPriceNew;//新价格
    public double rtQty;
    public int qty;
    /**
     * isShopSelect, isEdit and checked start false and are parcelled as one byte each, 1 for true
     * and 0 for false.
     */
    public boolean isShopSelect = false;
    public int amountEdit;
    public boolean isEdit;
    public boolean checked = false;
    /**
     * isFirst starts at 2 and showType at 0 unless set; both are parcelled as plain ints.
     */
    public int isFirst = 2;
    public int showType = 0;
    private YJLModelSuppliersDictType deliveryType;
    private YJLModelSuppliersDictType paymentType;
    private YJLModelSuppliersDictType invoiceType;
    private YJLModelSuppliersDictType transportType;

    public String otherInfo;

    /**
     * Stock and minimum-buy quantities are kept as unparsed strings, so any numeric comparison
     * needs a parse first.
     */
    private String bookQty;
    private String spotQty;
    private boolean stockEnough;
    private String swMinBuyQty;
    private String relation;

    private String swUnitName;//计量单位
    /**
     * newPrice and newQty are strings, separate from the double fields rtPriceNew, rtPrice and
     * qty.
     */
    private String newPrice;
    private String newQty;

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getNewQty() {
        return newQty;
    }

    public void setNewQty(String newQty) {
        this.newQty = newQty;
    }


    /**
     * Fields without initializers start at 0, false or null; checked and isShopSelect start false,
     * isFirst at 2 and showType at 0.
     */
    public YJLModelPartsCart() {

    }


    /**
     * Two cart lines are equal when their ids match, whatever their prices, quantities or flags.
     * For example, lines with id 7 but qty 1 and qty 5 are equal, so List.contains or remove by
     * object matches either one.
     */
    @Override
    public boolean equals(Object o) {
        YJLModelPartsCart object = (YJLModelPartsCart) o;
        // hashCode is derived from id as well, so hash-based collections treat equal lines alike.
        return id == object.id;
    }

    @Override
    public int hashCode() {
        // Returns id directly, in line with equals; lines built with the no-argument constructor
        // and never given an id all have id 0, so they share one hash and are equal to each other.
        return id;
    }

    public String getSwUnitName() {
        return swUnitName;
    }

    public void setSwUnitName(String swUnitName) {
        this.swUnitName = swUnitName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSwProductionPlace(String swProductionPlace) {
        this.swProductionPlace = swProductionPlace;
    }

    public String getSwProductionPlace() {
        return swProductionPlace;
    }

    public void setSwBrand(String swBrand) {
        this.swBrand = swBrand;
    }

    public String getSwBrand() {
        return swBrand;
    }

    public void setInvoiceType(YJLModelSuppliersDictType invoiceType) {
        this.invoiceType = invoiceType;
    }

    public YJLModelSuppliersDictType getInvoiceType() {
        return invoiceType;
    }

    public void setTransportType(YJLModelSuppliersDictType transportType) {
        this.transportType = transportType;
    }

    public YJLModelSuppliersDictType getTransportType() {
        return transportType;
    }

    public void setDeliveryType(YJLModelSuppliersDictType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public YJLModelSuppliersDictType getDeliveryType() {
        return deliveryType;
    }

    public void setPaymentType(YJLModelSuppliersDictType paymentType) {
        this.paymentType = paymentType;
    }

    public YJLModelSuppliersDictType getPaymentType() {
        return paymentType;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public boolean isStockEnough() {
        return stockEnough;
    }

    public void setStockEnough(boolean stockEnough) {
        this.stockEnough = stockEnough;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setAmountEdit(int amountEdit) {
        this.amountEdit = amountEdit;
    }

    public int getAmountEdit() {
        return amountEdit;
    }

    public String getStdOeCode() {
        return stdOeCode;
    }

    public void setStdOeCode(String stdOeCode) {
        this.stdOeCode = stdOeCode;
    }

    /**
     * Sets isShopSelect even though the parameter is named goodsSelect.
     */
    public void setShopSelect(boolean goodsSelect) {
        isShopSelect = goodsSelect;
    }

    public boolean isShopSelect() {
        return isShopSelect;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setRtQty(double rtQty) {
        this.rtQty = rtQty;
    }

    public double getRtQty() {
        return rtQty;
    }

    public void setRtPriceNew(double rtPriceNew) {
        this.rtPriceNew = rtPriceNew;
    }

    public double getRtPriceNew() {
        return rtPriceNew;
    }

    public void setBookQty(String bookQty) {
        this.bookQty = bookQty;
    }

    public void setSpotQty(String spotQty) {
        this.spotQty = spotQty;
    }

    public String getBookQty() {
        return bookQty;
    }

    public String getSpotQty() {
        return spotQty;
    }

    public void setSwMinBuyQty(String swMinBuyQty) {
        this.swMinBuyQty = swMinBuyQty;
    }

    public String getSwMinBuyQty() {
        return swMinBuyQty;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelation() {
        return relation;
    }

    public void setOeCode(String oeCode) {
        this.oeCode = oeCode;
    }

    public String getOeCode() {
        return oeCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setRtPrice(double rtPrice) {
        this.rtPrice = rtPrice;
    }

    public double getRtPrice() {
        return rtPrice;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getQty() {
        return qty;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public int getSellerId() {
        return sellerId;
    }


    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public String getStdName() {
        return stdName;
    }


    public void setSwImageUrls(String swImageUrls) {
        this.swImageUrls = swImageUrls;
    }

    public String getSwImageUrls() {
        return swImageUrls;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 30 values in a fixed order that the Parcel constructor reads back one by one; a new
     * field must be added at the same position in both places, or every later value is read into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.property);
        dest.writeString(this.swProductionPlace);
        dest.writeString(this.swBrand);
        dest.writeInt(this.id);
        dest.writeInt(this.sellerId);
        dest.writeInt(this.skuId);
        dest.writeString(this.sellerName);
        dest.writeString(this.sellerPhone);
        dest.writeString(this.swImageUrls);
        dest.writeString(this.stdName);
        dest.writeString(this.stdOeCode);
        dest.writeString(this.oeCode);
        dest.writeDouble(this.rtPrice);
        dest.writeDouble(this.rtQty);
        dest.writeInt(this.qty);
        // Each boolean is stored as a byte and restored by comparing it with 0.
        dest.writeByte(this.isShopSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.amountEdit);
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isFirst);
        dest.writeInt(this.showType);
        dest.writeString(this.otherInfo);
        dest.writeString(this.bookQty);
        dest.writeString(this.spotQty);
        dest.writeByte((byte) (this.stockEnough ? 1 : 0));
        dest.writeString(this.swMinBuyQty);
        dest.writeString(this.relation);
        dest.writeString(this.swUnitName);
        dest.writeString(this.newPrice);
        dest.writeString(this.newQty);
    }

    /**
     * Must read the same sequence of strings, ints, doubles and bytes that writeToParcel produced,
     * since a Parcel holds no field names and relies on position alone.
     */
    protected YJLModelPartsCart(Parcel in) {
        this.property = in.readString();
        this.swProductionPlace = in.readString();
        this.swBrand = in.readString();
        this.id = in.readInt();
        this.sellerId = in.readInt();
        this.skuId = in.readInt();
        this.sellerName = in.readString();
        this.sellerPhone = in.readString();
        this.swImageUrls = in.readString();
        this.stdName = in.readString();
        this.stdOeCode = in.readString();
        this.oeCode = in.readString();
        // rtPrice then rtQty are read as doubles and qty as an int; reading an int where a double
        // was written would shift every value after it.
        this.rtPrice = in.readDouble();
        this.rtQty = in.readDouble();
        this.qty = in.readInt();
        // Any nonzero byte reads as true, matching the 1 written for a set flag.
        this.isShopSelect = in.readByte() != 0;
        this.amountEdit = in.readInt();
        this.isEdit = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.isFirst = in.readInt();
        this.showType = in.readInt();
        this.otherInfo = in.readString();
        this.bookQty = in.readString();
        this.spotQty = in.readString();
        // stockEnough is written with the cast outside the ternary but still ends up as a 1 or 0
        // byte, so the same nonzero test applies.
        this.stockEnough = in.readByte() != 0;
        this.swMinBuyQty = in.readString();
        this.relation = in.readString();
        this.swUnitName = in.readString();
        this.newPrice = in.readString();
        this.newQty = in.readString();
    }

    /**
     * The Android runtime looks up the static field with exactly this name to rebuild instances,
     * and list readers such as createTypedArrayList take it to build each element.
     */
    public static final Parcelable.Creator<YJLModelPartsCart> CREATOR = new Parcelable.Creator<YJLModelPartsCart>() {
        @Override
        public YJLModelPartsCart createFromParcel(Parcel source) {
            return new YJLModelPartsCart(source);
        }

        @Override
        public YJLModelPartsCart[] newArray(int size) {
            return new YJLModelPartsCart[size];
        }
    };
}

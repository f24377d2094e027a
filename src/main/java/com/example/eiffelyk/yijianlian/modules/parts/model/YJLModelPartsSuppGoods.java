/*
 * A plain data holder for one supplier offer on a part: ids, company, price, stock, codes, brand,
 * origin, cart id and amount. It also carries extra stock, purchase and contact details that only
 * setters or a parcel fill in. It implements Parcelable so instances can be passed through Android
 * Intents or Bundles. writeToParcel and the Parcel constructor must handle the same twenty fields
 * in the same order.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPartsSuppGoods implements Parcelable {
    public int id;
    public int companyId;
    public String companyName;
    public double price;
    public double stockQty;
    public String property;
    public String stdOeCode;
    /**
     * These two fields start as "" only when the no-arg constructor is used. The eleven-argument
     * constructor and the Parcel constructor overwrite them, so they can still become null if null
     * is passed or read.
     */
    public String swProductionPlace = "";
    public String swBrand = "";
    public int cartId;
    public int amount;
    /**
     * The eleven-argument constructor leaves these private fields alone. They hold null or false
     * until a setter or the Parcel constructor assigns them, and callers should allow for that.
     */
    private String bookQty;
    private String spotQty;
    private boolean stockEnough;
    private String swMinBuyQty;
    private String relation;
    private String swUnitName;
    private boolean unverified;
    private String insurCertType;
    private String phone;

    /**
     * The parameter order differs from the field order: swBrand comes before swProductionPlace
     * here. Swapping two String arguments compiles silently, so check call sites when editing.
     */
    public YJLModelPartsSuppGoods(int id, int companyId, String companyName, double price, double stockQty, String property, String stdOeCode, String swBrand, String swProductionPlace, int cartId, int amount) {
        this.id = id;
        this.companyId = companyId;
        this.companyName = companyName;
        this.price = price;
        this.stockQty = stockQty;
        this.property = property;
        this.stdOeCode = stdOeCode;
        this.swBrand = swBrand;
        this.swProductionPlace = swProductionPlace;
        this.cartId = cartId;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getBookQty() {
        return bookQty;
    }

    public int getCartId() {
        return cartId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getId() {
        return id;
    }

    public String getInsurCertType() {
        return insurCertType;
    }

    public String getPhone() {
        return phone;
    }

    public double getPrice() {
        return price;
    }

    public String getProperty() {
        return property;
    }

    public String getRelation() {
        return relation;
    }

    public String getSpotQty() {
        return spotQty;
    }

    public String getStdOeCode() {
        return stdOeCode;
    }

    public double getStockQty() {
        return stockQty;
    }

    public String getSwBrand() {
        return swBrand;
    }

    public String getSwMinBuyQty() {
        return swMinBuyQty;
    }

    public String getSwProductionPlace() {
        return swProductionPlace;
    }

    public String getSwUnitName() {
        return swUnitName;
    }

    public boolean isStockEnough() {
        return stockEnough;
    }

    public boolean isUnverified() {
        return unverified;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBookQty(String bookQty) {
        this.bookQty = bookQty;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsurCertType(String insurCertType) {
        this.insurCertType = insurCertType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setSpotQty(String spotQty) {
        this.spotQty = spotQty;
    }

    public void setStdOeCode(String stdOeCode) {
        this.stdOeCode = stdOeCode;
    }

    public void setStockEnough(boolean stockEnough) {
        this.stockEnough = stockEnough;
    }

    public void setStockQty(double stockQty) {
        this.stockQty = stockQty;
    }

    public void setSwBrand(String swBrand) {
        this.swBrand = swBrand;
    }

    public void setSwMinBuyQty(String swMinBuyQty) {
        this.swMinBuyQty = swMinBuyQty;
    }

    public void setSwProductionPlace(String swProductionPlace) {
        this.swProductionPlace = swProductionPlace;
    }

    public void setSwUnitName(String swUnitName) {
        this.swUnitName = swUnitName;
    }

    public void setUnverified(boolean unverified) {
        this.unverified = unverified;
    }

    /**
     * Android finds this field by the name CREATOR through reflection, so it must stay public,
     * static and keep that name. createFromParcel hands the Parcel to the protected constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<YJLModelPartsSuppGoods> CREATOR = new Creator<YJLModelPartsSuppGoods>() {
        @Override
        public YJLModelPartsSuppGoods createFromParcel(Parcel in) {
            return new YJLModelPartsSuppGoods(in);
        }

        @Override
        public YJLModelPartsSuppGoods[] newArray(int size) {
            return new YJLModelPartsSuppGoods[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors, which is true because
        // every field is a primitive or a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. Each write must line up by position and type with a
        // read in the Parcel constructor, or later fields will come back shifted and wrong.
        dest.writeInt(this.id);
        dest.writeInt(this.companyId);
        dest.writeString(this.companyName);
        dest.writeDouble(this.price);
        dest.writeDouble(this.stockQty);
        dest.writeString(this.property);
        dest.writeString(this.stdOeCode);
        dest.writeString(this.swBrand);
        dest.writeString(this.swProductionPlace);
        dest.writeInt(this.cartId);
        dest.writeInt(this.amount);
        dest.writeString(this.bookQty);
        dest.writeString(this.spotQty);
        // Parcel has no boolean write here, so true is stored as byte 1 and false as byte 0. The
        // constructor turns the byte back with != 0.
        dest.writeByte(this.stockEnough ? (byte) 1 : (byte) 0);
        dest.writeString(this.swMinBuyQty);
        dest.writeString(this.relation);
        dest.writeString(this.swUnitName);
        dest.writeByte(this.unverified ? (byte) 1 : (byte) 0);
        dest.writeString(this.insurCertType);
        dest.writeString(this.phone);
    }

    /**
     * This reads fields in exactly the order writeToParcel wrote them: two ints, a String, two
     * doubles, four Strings, two ints, and so on. Any field added must be inserted at the same
     * position in both methods.
     */
    protected YJLModelPartsSuppGoods(Parcel in) {
        this.id = in.readInt();
        this.companyId = in.readInt();
        this.companyName = in.readString();
        this.price = in.readDouble();
        this.stockQty = in.readDouble();
        this.property = in.readString();
        this.stdOeCode = in.readString();
        this.swBrand = in.readString();
        this.swProductionPlace = in.readString();
        this.cartId = in.readInt();
        this.amount = in.readInt();
        this.bookQty = in.readString();
        this.spotQty = in.readString();
        // Any nonzero byte counts as true, matching the 1/0 encoding used when writing.
        this.stockEnough = in.readByte() != 0;
        this.swMinBuyQty = in.readString();
        this.relation = in.readString();
        this.swUnitName = in.readString();
        this.unverified = in.readByte() != 0;
        this.insurCertType = in.readString();
        this.phone = in.readString();
    }

    /**
     * With this constructor, numeric fields are 0, booleans are false and most Strings are null.
     * The exceptions are swBrand and swProductionPlace, which are "".
     */
    public YJLModelPartsSuppGoods() {
    }
}

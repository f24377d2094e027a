/*
 * Holds the detail record for one parts item behind plain getters and setters. The record covers
 * numeric ids, stock flags and quantity strings, price, names and codes, size and weight strings,
 * and image URLs. It also keeps the alliance ids with stock and a list of
 * YJLModelPartsGoodsDetailReplacements. writeToParcel and the Parcel constructor form a pair that
 * must handle each field in exactly the same order, so a new field has to be added at the same
 * point in both. toString prints every field for logging.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YJLModelPartsGoodsDetail implements Parcelable {

    private int id;
    private int companyId;
    private int swPartId;
    private String property;
    private int partId;
    private boolean hasStock;
    /**
     * Like price, bookQty, spotQty and swMinBuyQty, this quantity is kept as a string, so nothing
     * here parses it or checks its range; callers must parse it themselves.
     */
    private String stockQty;
    private String price;
    /**
     * Starts as an empty string on objects built with the no-argument constructor, so getOeName
     * returns "" rather than null until set; setOeName(null), or a Parcel that carried null, can
     * still make it null.
     */
    private String oeName = "";
    private String swUnitName;
    private String stdName;
    private String stdOeCode;
    private String swBrand;
    private String vehSeries;
    private String swProductionPlace;
    private String swLength;
    private String swWidth;
    private String swHeight;
    private String swVolume;
    private String swWeight;
    private String swImageUrls;
    private List<Integer> hasStockAllianceIds;
    private List<String> imageUrls;
    private List<YJLModelPartsGoodsDetailReplacements> replacements;
    private String bookQty;
    private String spotQty;
    private boolean stockEnough;
    private String swMinBuyQty;
    private String relation;  // 配套

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null string prints as 'null'. Lists use their
        // own toString. relation is the one string printed without quotes.
        return "YJLModelPartsGoodsDetail{" +
                "id=" + id +
                ", companyId=" + companyId +
                ", swPartId=" + swPartId +
                ", property='" + property + '\'' +
                ", partId=" + partId +
                ", hasStock=" + hasStock +
                ", stockQty='" + stockQty + '\'' +
                ", price='" + price + '\'' +
                ", oeName='" + oeName + '\'' +
                ", swUnitName='" + swUnitName + '\'' +
                ", stdName='" + stdName + '\'' +
                ", stdOeCode='" + stdOeCode + '\'' +
                ", swBrand='" + swBrand + '\'' +
                ", vehSeries='" + vehSeries + '\'' +
                ", swProductionPlace='" + swProductionPlace + '\'' +
                ", swLength='" + swLength + '\'' +
                ", swWidth='" + swWidth + '\'' +
                ", swHeight='" + swHeight + '\'' +
                ", swVolume='" + swVolume + '\'' +
                ", swWeight='" + swWeight + '\'' +
                ", swImageUrls='" + swImageUrls + '\'' +
                ", hasStockAllianceIds=" + hasStockAllianceIds +
                ", imageUrls=" + imageUrls +
                ", replacements=" + replacements +
                ", bookQty='" + bookQty + '\'' +
                ", spotQty='" + spotQty + '\'' +
                ", stockEnough=" + stockEnough +
                ", swMinBuyQty='" + swMinBuyQty + '\'' +
                ", relation=" + relation +
                '}';
    }

    public String getBookQty() {
        return bookQty;
    }

    public int getCompanyId() {
        return companyId;
    }

    public List<Integer> getHasStockAllianceIds() {
        return hasStockAllianceIds;
    }

    public int getId() {
        return id;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getOeName() {
        return oeName;
    }

    public int getPartId() {
        return partId;
    }

    public String getPrice() {
        return price;
    }

    public String getProperty() {
        return property;
    }

    public List<YJLModelPartsGoodsDetailReplacements> getReplacements() {
        return replacements;
    }

    public String getSpotQty() {
        return spotQty;
    }

    public String getStdName() {
        return stdName;
    }

    public String getStdOeCode() {
        return stdOeCode;
    }

    public String getStockQty() {
        return stockQty;
    }

    public String getSwBrand() {
        return swBrand;
    }

    public String getSwHeight() {
        return swHeight;
    }

    public String getSwImageUrls() {
        return swImageUrls;
    }

    public String getSwLength() {
        return swLength;
    }

    public String getSwMinBuyQty() {
        return swMinBuyQty;
    }

    public int getSwPartId() {
        return swPartId;
    }

    public String getSwProductionPlace() {
        return swProductionPlace;
    }

    public String getSwUnitName() {
        return swUnitName;
    }

    public String getSwVolume() {
        return swVolume;
    }

    public String getSwWeight() {
        return swWeight;
    }

    public String getSwWidth() {
        return swWidth;
    }

    public String getVehSeries() {
        return vehSeries;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public boolean isStockEnough() {
        return stockEnough;
    }

    public void setBookQty(String bookQty) {
        this.bookQty = bookQty;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setHasStock(boolean hasStock) {
        this.hasStock = hasStock;
    }

    public void setHasStockAllianceIds(List<Integer> hasStockAllianceIds) {
        this.hasStockAllianceIds = hasStockAllianceIds;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setOeName(String oeName) {
        this.oeName = oeName;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setReplacements(List<YJLModelPartsGoodsDetailReplacements> replacements) {
        this.replacements = replacements;
    }

    public void setSpotQty(String spotQty) {
        this.spotQty = spotQty;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public void setStdOeCode(String stdOeCode) {
        this.stdOeCode = stdOeCode;
    }

    public void setStockEnough(boolean stockEnough) {
        this.stockEnough = stockEnough;
    }

    public void setStockQty(String stockQty) {
        this.stockQty = stockQty;
    }

    public void setSwBrand(String swBrand) {
        this.swBrand = swBrand;
    }

    public void setSwHeight(String swHeight) {
        this.swHeight = swHeight;
    }

    public void setSwImageUrls(String swImageUrls) {
        this.swImageUrls = swImageUrls;
    }

    public void setSwLength(String swLength) {
        this.swLength = swLength;
    }

    public void setSwMinBuyQty(String swMinBuyQty) {
        this.swMinBuyQty = swMinBuyQty;
    }

    public void setSwPartId(int swPartId) {
        this.swPartId = swPartId;
    }

    public void setSwProductionPlace(String swProductionPlace) {
        this.swProductionPlace = swProductionPlace;
    }

    public void setSwUnitName(String swUnitName) {
        this.swUnitName = swUnitName;
    }

    public void setSwVolume(String swVolume) {
        this.swVolume = swVolume;
    }

    public void setSwWeight(String swWeight) {
        this.swWeight = swWeight;
    }

    public void setSwWidth(String swWidth) {
        this.swWidth = swWidth;
    }

    public void setVehSeries(String vehSeries) {
        this.vehSeries = vehSeries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads the same 29 values in the
        // same sequence, so inserting, removing or reordering a line on one side only shifts every
        // later read.
        dest.writeInt(this.id);
        dest.writeInt(this.companyId);
        dest.writeInt(this.swPartId);
        dest.writeString(this.property);
        dest.writeInt(this.partId);
        // The flag is sent as one byte, 1 for true and 0 for false; the reader maps any non-zero
        // byte back to true.
        dest.writeByte(this.hasStock ? (byte) 1 : (byte) 0);
        dest.writeString(this.stockQty);
        dest.writeString(this.price);
        dest.writeString(this.oeName);
        dest.writeString(this.swUnitName);
        dest.writeString(this.stdName);
        dest.writeString(this.stdOeCode);
        dest.writeString(this.swBrand);
        dest.writeString(this.vehSeries);
        dest.writeString(this.swProductionPlace);
        dest.writeString(this.swLength);
        dest.writeString(this.swWidth);
        dest.writeString(this.swHeight);
        dest.writeString(this.swVolume);
        dest.writeString(this.swWeight);
        dest.writeString(this.swImageUrls);
        // writeList stores each element with a type tag through the generic value writer, and the
        // reader needs a class loader to rebuild them; a null list is written as a -1 count.
        dest.writeList(this.hasStockAllianceIds);
        // Pairs with createStringArrayList on the read side, which returns null for a list written
        // as null, unlike the two writeList fields.
        dest.writeStringList(this.imageUrls);
        dest.writeList(this.replacements);
        dest.writeString(this.bookQty);
        dest.writeString(this.spotQty);
        // Uses the same byte encoding as hasStock; the two booleans sit at fixed positions, sixth
        // and twenty-seventh in the sequence.
        dest.writeByte((byte) (this.stockEnough ? 1 : 0));
        dest.writeString(this.swMinBuyQty);
        dest.writeString(this.relation);
    }

    /**
     * Leaves every field at its Java default except oeName, which starts as ""; ints are 0,
     * booleans false and the other references null.
     */
    public YJLModelPartsGoodsDetail() {
    }

    /**
     * Rebuilds an object from a Parcel filled by writeToParcel, reading each field back in the
     * identical order; CREATOR calls it.
     */
    protected YJLModelPartsGoodsDetail(Parcel in) {
        this.id = in.readInt();
        this.companyId = in.readInt();
        this.swPartId = in.readInt();
        this.property = in.readString();
        this.partId = in.readInt();
        this.hasStock = in.readByte() != 0;
        this.stockQty = in.readString();
        this.price = in.readString();
        this.oeName = in.readString();
        this.swUnitName = in.readString();
        this.stdName = in.readString();
        this.stdOeCode = in.readString();
        this.swBrand = in.readString();
        this.vehSeries = in.readString();
        this.swProductionPlace = in.readString();
        this.swLength = in.readString();
        this.swWidth = in.readString();
        this.swHeight = in.readString();
        this.swVolume = in.readString();
        this.swWeight = in.readString();
        this.swImageUrls = in.readString();
        // A fresh list is allocated before readList fills it, so this field is never null after
        // unparcelling: a list written as null (count -1) loops zero times and comes back empty.
        this.hasStockAllianceIds = new ArrayList<Integer>();
        in.readList(this.hasStockAllianceIds, Integer.class.getClassLoader());
        this.imageUrls = in.createStringArrayList();
        this.replacements = new ArrayList<YJLModelPartsGoodsDetailReplacements>();
        // Uses the replacements class's loader to resolve the element types that writeList
        // recorded.
        in.readList(this.replacements, YJLModelPartsGoodsDetailReplacements.class.getClassLoader());
        this.bookQty = in.readString();
        this.spotQty = in.readString();
        this.stockEnough = in.readByte() != 0;
        this.swMinBuyQty = in.readString();
        this.relation = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel the class; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<YJLModelPartsGoodsDetail> CREATOR = new Parcelable.Creator<YJLModelPartsGoodsDetail>() {
        @Override
        public YJLModelPartsGoodsDetail createFromParcel(Parcel source) {
            return new YJLModelPartsGoodsDetail(source);
        }

        @Override
        public YJLModelPartsGoodsDetail[] newArray(int size) {
            return new YJLModelPartsGoodsDetail[size];
        }
    };
}

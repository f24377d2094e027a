/*
 * Pairs one brand label with the YJLModelPartsQueryOEPartList entries under it and moves both
 * through an Android Parcel, brand first and then the list.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelPartsQueryOEBrandList implements Parcelable {

    /**
     * "Brand":"原厂",
     * "PartList":[
     */

    private String brand;
    private ArrayList<YJLModelPartsQueryOEPartList> partList;

    /**
     * Leaves brand and partList null until the setters run.
     */
    public YJLModelPartsQueryOEBrandList() {
    }

    public String getBrand() {
        return brand;
    }

    public ArrayList<YJLModelPartsQueryOEPartList> getPartList() {
        return partList;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPartList(ArrayList<YJLModelPartsQueryOEPartList> partList) {
        this.partList = partList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.brand);
        // Written as a typed list, so the Parcel constructor must read it with
        // YJLModelPartsQueryOEPartList.CREATOR right after the brand string; a null list comes
        // back as null.
        dest.writeTypedList(this.partList);
    }

    protected YJLModelPartsQueryOEBrandList(Parcel in) {
        this.brand = in.readString();
        this.partList = in.createTypedArrayList(YJLModelPartsQueryOEPartList.CREATOR);
    }

    /**
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<YJLModelPartsQueryOEBrandList> CREATOR = new Parcelable.Creator<YJLModelPartsQueryOEBrandList>() {
        @Override
        public YJLModelPartsQueryOEBrandList createFromParcel(Parcel source) {
            return new YJLModelPartsQueryOEBrandList(source);
        }

        @Override
        public YJLModelPartsQueryOEBrandList[] newArray(int size) {
            return new YJLModelPartsQueryOEBrandList[size];
        }
    };
}

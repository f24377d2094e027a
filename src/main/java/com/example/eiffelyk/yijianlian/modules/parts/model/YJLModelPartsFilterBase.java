/*
 * Holds the filter choices for a parts listing and moves them across Android Parcels. It carries
 * two lists of YJLModelPartsFilter entries, one for cities and one for sellers, plus a plain array
 * of brand strings. writeToParcel and the Parcel constructor must keep the same order, which is
 * cities, sellers, brands rather than the field order.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelPartsFilterBase implements Parcelable {

    public ArrayList<YJLModelPartsFilter> cities;  // 所在城市
    public String[] brands;
    public ArrayList<YJLModelPartsFilter> sellers; // 供应商信息

    public YJLModelPartsFilterBase() {
    }

    public String[] getBrands() {
        return brands;
    }

    public ArrayList<YJLModelPartsFilter> getCities() {
        return cities;
    }

    public ArrayList<YJLModelPartsFilter> getSellers() {
        return sellers;
    }

    public void setBrands(String[] brands) {
        this.brands = brands;
    }

    public void setCities(ArrayList<YJLModelPartsFilter> cities) {
        this.cities = cities;
    }

    public void setSellers(ArrayList<YJLModelPartsFilter> sellers) {
        this.sellers = sellers;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Typed lists carry no per-item class name, so the reader has to supply
        // YJLModelPartsFilter.CREATOR; a null list is written as a -1 count and read back as null.
        dest.writeTypedList(this.cities);
        dest.writeTypedList(this.sellers);
        dest.writeStringArray(this.brands);
    }

    protected YJLModelPartsFilterBase(Parcel in) {
        this.cities = in.createTypedArrayList(YJLModelPartsFilter.CREATOR);
        this.sellers = in.createTypedArrayList(YJLModelPartsFilter.CREATOR);
        this.brands = in.createStringArray();
    }

    public static final Parcelable.Creator<YJLModelPartsFilterBase> CREATOR = new Parcelable.Creator<YJLModelPartsFilterBase>() {
        @Override
        public YJLModelPartsFilterBase createFromParcel(Parcel source) {
            return new YJLModelPartsFilterBase(source);
        }

        @Override
        public YJLModelPartsFilterBase[] newArray(int size) {
            return new YJLModelPartsFilterBase[size];
        }
    };

    /**
     * Stores the caller's references as given, with no copies, so later changes to those lists or
     * that array show through this object.
     */
    public YJLModelPartsFilterBase(ArrayList<YJLModelPartsFilter> cities, String[] brands, ArrayList<YJLModelPartsFilter> sellers) {
        this.cities = cities;
        this.brands = brands;
        this.sellers = sellers;
    }
}

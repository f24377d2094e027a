/*
 * Pairs an oeCode with a sellersCount and parcels the pair for passing between Android components.
 * writeToParcel writes the string and then the int, and the Parcel constructor used by CREATOR
 * reads them back in that order, so swapping either side breaks the round trip.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPartsSellers implements Parcelable {

    private String oeCode;
    private int sellersCount;

    public static final Creator<YJLModelPartsSellers> CREATOR = new Creator<YJLModelPartsSellers>() {
        @Override
        public YJLModelPartsSellers createFromParcel(Parcel source) {
            return new YJLModelPartsSellers(source);
        }

        @Override
        public YJLModelPartsSellers[] newArray(int size) {
            return new YJLModelPartsSellers[size];
        }
    };

    /**
     * Leaves oeCode null and sellersCount 0 until the setters run.
     */
    public YJLModelPartsSellers() {
    }

    public String getOeCode() {
        return oeCode;
    }

    public int getSellersCount() {
        return sellersCount;
    }

    public void setOeCode(String oeCode) {
        this.oeCode = oeCode;
    }

    public void setSellersCount(int sellersCount) {
        this.sellersCount = sellersCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(oeCode);
        parcel.writeInt(sellersCount);
    }

    protected YJLModelPartsSellers(Parcel parcel){
        oeCode = parcel.readString();
        sellersCount = parcel.readInt();
    }
}

/*
 * Carries one selectable part row in public fields that callers read and set directly, and parcels
 * it for passing between Android components. writeToParcel and the Parcel constructor share one
 * field order, and that order differs from the parameter order of the ten-argument constructor.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPartsSelectList implements Parcelable {
    public String url;
    public String numInPic;
    public String name;
    public String oeCode;
    public String price;
    public int suppliers;
    public boolean isSelect;
    public String image;
    public String ImagePrePath;
    public String vehicle;

    /**
     * The parameter order is oeCode, url, name, price, numInPic, while the parcel order starts
     * with url, numInPic. Positional callers must follow this signature, not the field list, or
     * values such as price and numInPic swap unnoticed because both are String.
     */
    public YJLModelPartsSelectList(String oeCode, String url, String name, String price, String numInPic, int suppliers, boolean isSelect, String image, String imagePrePath,String vehicle) {
        this.oeCode = oeCode;
        this.url = url;
        this.name = name;
        this.numInPic = numInPic;
        this.price = price;
        this.suppliers = suppliers;
        this.isSelect = isSelect;
        this.image = image;
        this.ImagePrePath = imagePrePath;
        this.vehicle = vehicle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(numInPic);
        dest.writeString(name);
        dest.writeString(oeCode);
        dest.writeString(price);
        dest.writeInt(suppliers);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(image);
        dest.writeString(ImagePrePath);
        dest.writeString(vehicle);
    }

    /**
     * Leaves every string null, suppliers 0 and isSelect false; those values parcel and unparcel
     * unchanged.
     */
    public YJLModelPartsSelectList() {
    }

    /**
     * Must read in the order writeToParcel writes: five strings, then the int, the flag byte, and
     * three more strings.
     */
    protected YJLModelPartsSelectList(Parcel in) {
        url = in.readString();
        numInPic = in.readString();
        name = in.readString();
        oeCode = in.readString();
        price = in.readString();
        suppliers = in.readInt();
        isSelect = in.readByte() != 0;
        image = in.readString();
        ImagePrePath = in.readString();
        vehicle = in.readString();
    }

    public static final Creator<YJLModelPartsSelectList> CREATOR = new Creator<YJLModelPartsSelectList>() {
        @Override
        public YJLModelPartsSelectList createFromParcel(Parcel in) {
            return new YJLModelPartsSelectList(in);
        }

        @Override
        public YJLModelPartsSelectList[] newArray(int size) {
            return new YJLModelPartsSelectList[size];
        }
    };
}

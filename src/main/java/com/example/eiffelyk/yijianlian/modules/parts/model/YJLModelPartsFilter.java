/*
 * Holds one filter option with a display name, an id and a check flag, parcelled as a byte for the
 * flag, then the name, then the id.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPartsFilter implements Parcelable {
    /**
     * check starts true when the no-argument constructor is used, and the two-argument constructor
     * leaves id at 0.
     */
    public boolean check = true;
    public String name;
    public int id;

    public YJLModelPartsFilter(boolean check, String name) {
        this.check = check;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.id);
    }

    public YJLModelPartsFilter() {
    }

    protected YJLModelPartsFilter(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 written for a checked option.
        this.check = in.readByte() != 0;
        this.name = in.readString();
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<YJLModelPartsFilter> CREATOR = new Parcelable.Creator<YJLModelPartsFilter>() {
        @Override
        public YJLModelPartsFilter createFromParcel(Parcel source) {
            return new YJLModelPartsFilter(source);
        }

        @Override
        public YJLModelPartsFilter[] newArray(int size) {
            return new YJLModelPartsFilter[size];
        }
    };
}

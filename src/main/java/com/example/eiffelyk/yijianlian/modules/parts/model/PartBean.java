/*
 * Carries one part from a parts query result and makes it Parcelable so it can be put into an
 * Intent or Bundle. Number, name, price, image reference and both image URLs are all kept as
 * strings, and there are only getters. The public no-argument constructor leaves every field null
 * for whatever fills the object. writeToParcel and the protected Parcel constructor handle the six
 * strings in one order, and the two must stay matched because a Parcel is read by position.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a parts-SDK query result (partList item).
 */
public class PartBean implements Parcelable {
    private String partNumber;
    private String standardPartName;
    private String partPrice;
    private String partRefOnImage;
    private String image;
    private String thumbnailImage;

    public PartBean() {
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getStandardPartName() {
        return standardPartName;
    }

    public String getPartPrice() {
        return partPrice;
    }

    public String getPartRefOnImage() {
        return partRefOnImage;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.partNumber);
        dest.writeString(this.standardPartName);
        dest.writeString(this.partPrice);
        dest.writeString(this.partRefOnImage);
        dest.writeString(this.image);
        dest.writeString(this.thumbnailImage);
    }

    /**
     * Follows writeToParcel's order field for field; readString returns null for a string written
     * as null, so null fields survive the round trip.
     */
    protected PartBean(Parcel in) {
        this.partNumber = in.readString();
        this.standardPartName = in.readString();
        this.partPrice = in.readString();
        this.partRefOnImage = in.readString();
        this.image = in.readString();
        this.thumbnailImage = in.readString();
    }

    public static final Creator<PartBean> CREATOR = new Creator<PartBean>() {
        @Override
        public PartBean createFromParcel(Parcel source) {
            return new PartBean(source);
        }

        @Override
        public PartBean[] newArray(int size) {
            return new PartBean[size];
        }
    };
}

/*
 * Holds one page of supplier goods results: the row list, total page and item counts, and a
 * minimum price, and passes it between Android components as a Parcelable. The row list goes first
 * in the parcel and is rebuilt through the element type's CREATOR, so that type must itself be
 * Parcelable.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelPartSuppliers implements Parcelable {

    private ArrayList<YJLModelPartsSuppGoods> rows;
    private int totalPage;
    private int totalSize;
    /**
     * Parcelled with writeFloat and read back with readFloat, so a price is kept only to float
     * precision.
     */
    private float minPrice;

    public YJLModelPartSuppliers(ArrayList<YJLModelPartsSuppGoods> rows, int totalPage, int totalSize, float minPrice) {
        this.rows = rows;
        this.totalPage = totalPage;
        this.totalSize = totalSize;
        this.minPrice = minPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public ArrayList<YJLModelPartsSuppGoods> getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public void setRows(ArrayList<YJLModelPartsSuppGoods> rows) {
        this.rows = rows;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first, with its length prefix, so the ints and float that follow can
        // be read only after the whole list has been consumed.
        dest.writeTypedList(this.rows);
        dest.writeInt(this.totalPage);
        dest.writeInt(this.totalSize);
        dest.writeFloat(this.minPrice);
    }

    /**
     * Leaves rows null and the numbers at 0 until the setters are called.
     */
    public YJLModelPartSuppliers() {
    }

    protected YJLModelPartSuppliers(Parcel in) {
        this.rows = in.createTypedArrayList(YJLModelPartsSuppGoods.CREATOR);
        this.totalPage = in.readInt();
        this.totalSize = in.readInt();
        this.minPrice = in.readFloat();
    }

    public static final Creator<YJLModelPartSuppliers> CREATOR = new Creator<YJLModelPartSuppliers>() {
        @Override
        public YJLModelPartSuppliers createFromParcel(Parcel source) {
            return new YJLModelPartSuppliers(source);
        }

        @Override
        public YJLModelPartSuppliers[] newArray(int size) {
            return new YJLModelPartSuppliers[size];
        }
    };
}

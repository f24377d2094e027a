/*
 * Holds one page of a supplier list: the rows of supplier items and the total page count.
 * writeToParcel writes the rows as a typed list, which the Parcel constructor rebuilds with
 * YJLModelSuppliersItem's CREATOR, followed by totalPage.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelSuppliers implements Parcelable {
    private ArrayList<YJLModelSuppliersItem> rows;
    private int totalPage;
    /**
     * totalSize has no getter or setter and is not written to the Parcel. A parcelled copy
     * therefore reads back with totalSize 0.
     */
    private int totalSize;

    public ArrayList<YJLModelSuppliersItem> getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setRows(ArrayList<YJLModelSuppliersItem> rows) {
        this.rows = rows;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the row count and then each item's fields, without class names. A
        // null list is written as -1, and createTypedArrayList turns that back into null.
        dest.writeTypedList(this.rows);
        dest.writeInt(this.totalPage);
    }

    /**
     * Stores the given list itself, so later changes to that list show through getRows.
     */
    public YJLModelSuppliers(ArrayList<YJLModelSuppliersItem> rows, int totalPage) {
        this.rows = rows;
        this.totalPage = totalPage;
    }

    public YJLModelSuppliers() {
    }

    protected YJLModelSuppliers(Parcel in) {
        this.rows = in.createTypedArrayList(YJLModelSuppliersItem.CREATOR);
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<YJLModelSuppliers> CREATOR = new Parcelable.Creator<YJLModelSuppliers>() {
        @Override
        public YJLModelSuppliers createFromParcel(Parcel source) {
            return new YJLModelSuppliers(source);
        }

        @Override
        public YJLModelSuppliers[] newArray(int size) {
            return new YJLModelSuppliers[size];
        }
    };
}

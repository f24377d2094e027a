/*
 * One page of order results: the list of orders plus the total page count, passed between Android
 * components as a Parcelable. The rows are parcelled through YJLModelOrders' own writeToParcel and
 * CREATOR, and totalPage follows them.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelOrdersBase implements Parcelable {

    private ArrayList<YJLModelOrders> rows;
    private int totalPage;
    private int totalSize;
    public ArrayList<YJLModelOrders> getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setRows(ArrayList<YJLModelOrders> rows) {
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
        // Each row is written by YJLModelOrders.writeToParcel, so the rows lose the fields that
        // class does not parcel. A null rows list is written as a null marker and comes back as
        // null, not as an empty list.
        dest.writeTypedList(this.rows);
        dest.writeInt(this.totalPage);
    }

    public YJLModelOrdersBase(ArrayList<YJLModelOrders> rows, int totalPage) {
        this.rows = rows;
        this.totalPage = totalPage;
    }

    public YJLModelOrdersBase() {
    }

    protected YJLModelOrdersBase(Parcel in) {
        // Must read in the same order as writeToParcel: the typed list first, then totalPage.
        this.rows = in.createTypedArrayList(YJLModelOrders.CREATOR);
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<YJLModelOrdersBase> CREATOR = new Parcelable.Creator<YJLModelOrdersBase>() {
        @Override
        public YJLModelOrdersBase createFromParcel(Parcel source) {
            return new YJLModelOrdersBase(source);
        }

        @Override
        public YJLModelOrdersBase[] newArray(int size) {
            return new YJLModelOrdersBase[size];
        }
    };
}

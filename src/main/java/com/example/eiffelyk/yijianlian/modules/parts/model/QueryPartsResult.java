/*
 * Holds the result of a part query: a code, a message for a toast, a context string and a list of
 * PartBean, which can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, with the list last.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 查询单品的结果
 */

public class QueryPartsResult implements Parcelable {
    private String code;
    private String toastMessage;
    private String context;
    private ArrayList<PartBean> partList;

    public QueryPartsResult() {
    }

    public String getCode() {
        return code;
    }

    public String getContext() {
        return context;
    }

    public ArrayList<PartBean> getPartList() {
        return partList;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setPartList(ArrayList<PartBean> partList) {
        this.partList = partList;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.toastMessage);
        dest.writeString(this.context);
        // Writes the list through PartBean's own parceling; a null list is written as a marker and
        // comes back as null.
        dest.writeTypedList(this.partList);
    }

    protected QueryPartsResult(Parcel in) {
        this.code = in.readString();
        this.toastMessage = in.readString();
        this.context = in.readString();
        // Rebuilds the list with PartBean.CREATOR, so PartBean has to parcel and unparcel its
        // fields in a matching order.
        this.partList = in.createTypedArrayList(PartBean.CREATOR);
    }

    public static final Creator<QueryPartsResult> CREATOR = new Creator<QueryPartsResult>() {
        @Override
        public QueryPartsResult createFromParcel(Parcel source) {
            return new QueryPartsResult(source);
        }

        @Override
        public QueryPartsResult[] newArray(int size) {
            return new QueryPartsResult[size];
        }
    };
}

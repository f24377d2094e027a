/*
 * Carries a lowercase code, code description and toast message together with a list of
 * YJLModelPartsQueryOEPartList entries. It also holds a second group of capitalised strings:
 * ResponseCode, ResponseCodeDescription, StandardQueryID and QueryTime. All eight fields move
 * through an Android Parcel. No no-argument constructor is declared, and the only one reads from a
 * Parcel, so code outside this package and its subclasses obtains instances through CREATOR.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 查询OE件
 */

public class YJLModelPartsQueryOE implements Parcelable {

    private String code;
    private String codeDescription;
    private String toastMessage;
    private ArrayList<YJLModelPartsQueryOEPartList> partList;

    /**
     * These names differ from their accessor parameters only in case, so the setters assign
     * without this. because a parameter such as queryTime does not shadow QueryTime.
     */
    private String ResponseCode;
    private String ResponseCodeDescription;
    private String StandardQueryID;
    private String QueryTime;

    public String getCode() {
        return code;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public ArrayList<YJLModelPartsQueryOEPartList> getPartList() {
        return partList;
    }

    public String getQueryTime() {
        return QueryTime;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseCodeDescription() {
        return ResponseCodeDescription;
    }

    public String getStandardQueryID() {
        return StandardQueryID;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

    public void setPartList(ArrayList<YJLModelPartsQueryOEPartList> partList) {
        this.partList = partList;
    }

    public void setQueryTime(String queryTime) {
        QueryTime = queryTime;
    }

    public void setResponseCode(String responseCode) {
        ResponseCode = responseCode;
    }

    public void setResponseCodeDescription(String responseCodeDescription) {
        ResponseCodeDescription = responseCodeDescription;
    }

    public void setStandardQueryID(String standardQueryID) {
        StandardQueryID = standardQueryID;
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
        // The write order is code, codeDescription, toastMessage, partList, then the four
        // capitalised strings; the Parcel constructor reads in that same order.
        dest.writeString(this.code);
        dest.writeString(this.codeDescription);
        dest.writeString(this.toastMessage);
        // A typed list stores no class name per item, so the reader must pass
        // YJLModelPartsQueryOEPartList.CREATOR; null is written as a -1 count and read back as
        // null.
        dest.writeTypedList(this.partList);
        dest.writeString(this.ResponseCode);
        dest.writeString(this.ResponseCodeDescription);
        dest.writeString(this.StandardQueryID);
        dest.writeString(this.QueryTime);
    }

    protected YJLModelPartsQueryOE(Parcel in) {
        this.code = in.readString();
        this.codeDescription = in.readString();
        this.toastMessage = in.readString();
        this.partList = in.createTypedArrayList(YJLModelPartsQueryOEPartList.CREATOR);
        this.ResponseCode = in.readString();
        this.ResponseCodeDescription = in.readString();
        this.StandardQueryID = in.readString();
        this.QueryTime = in.readString();
    }

    /**
     * Android looks up this field by name when it unparcels the class; newArray yields an array of
     * nulls.
     */
    public static final Creator<YJLModelPartsQueryOE> CREATOR = new Creator<YJLModelPartsQueryOE>() {
        @Override
        public YJLModelPartsQueryOE createFromParcel(Parcel source) {
            return new YJLModelPartsQueryOE(source);
        }

        @Override
        public YJLModelPartsQueryOE[] newArray(int size) {
            return new YJLModelPartsQueryOE[size];
        }
    };
}

package com.mj.sdk.bean;

/**
 * Parameters of the part search by keyword.
 */
public class QueryPartsByKeyRequesParams {

    public enum QueryMode {
        Initial, Manual_Input, Voice
    }

    private CarInfo carInfo;
    private String keyword;
    private QueryMode queryMode;

    public CarInfo getVehicleInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public String getKey() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public QueryMode getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(QueryMode queryMode) {
        this.queryMode = queryMode;
    }

    // No caller sets the four flags below; they are always sent as false.
    public boolean getSecondQuery() {
        return false;
    }

    public boolean getParentChild() {
        return false;
    }

    public boolean getContainOperation() {
        return false;
    }

    public boolean getAutoChooseOption() {
        return false;
    }
}

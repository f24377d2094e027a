package com.mj.sdk.bean;

import java.util.List;

/**
 * Parameters of the recommended-parts request: the car and the part names already shown.
 */
public class RecommendPartsRequesParams {
    private CarInfo carInfo;
    private List<SelectionInfo> selections;

    public CarInfo getVehicleInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public List<SelectionInfo> getSelections() {
        return selections;
    }

    public void setSelectionInfos(List<SelectionInfo> selections) {
        this.selections = selections;
    }

    // No caller sets these: no operations, no drawing context, not the underside view.
    public boolean getContainOperation() {
        return false;
    }

    public String getContext() {
        return null;
    }

    public boolean isBottom() {
        return false;
    }
}

/*
 * Pairs the current car with an image name; getVehicleInfo and getImageName read back what
 * setCarInfo and setImage stored.
 */
package com.mj.sdk.bean;

/**
 * Parameters of the parts-on-an-image request.
 */
public class RelatedPartsRequesParams {
    private CarInfo carInfo;
    private String image;

    public CarInfo getVehicleInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * Returns the value stored by setImage; the field and accessor names differ.
     */
    public String getImageName() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

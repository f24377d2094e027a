/*
 * Plain holder of the car's identifiers, maker, body, image and other attributes, written through
 * setters and partly read through getters.
 */
package com.mj.sdk.bean;

/**
 * The car found by the last VIN query; kept by Gson in preferences under "object_car_info".
 */
public class CarInfo {
    /**
     * vinCode and vin are separate fields; getVin returns vin, not vinCode.
     */
    private String vinCode;
    private String optionCode;
    private String maker;
    private String brand;
    private String vehicleChn;
    private String body;
    private String prefix;
    private String vin;
    private String imageUrl;
    private String year;
    private String transmission;

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    /**
     * maker, vehicleChn, prefix, year and transmission have setters but no getters. They still
     * reach the stored JSON because Gson serializes fields directly rather than through accessors.
     */
    public void setMaker(String maker) {
        this.maker = maker;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setVehicleChn(String vehicleChn) {
        this.vehicleChn = vehicleChn;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Sent as the image path prefix of part images.
     */
    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }
}

/*
 * Plain holder for vehicle details tied to a VIN: displacement, year, transmission, brand and
 * model, all kept as strings with getters and setters and no parsing or checks.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

/**
 * Implements neither Parcelable nor Serializable, so it cannot go into an Intent extra the way the
 * neighbouring models can.
 */
public class YJLModelHttpVinCreate {
    /**
     * sweptVolume : 2.0t
     * time : 2017
     * transmission : AT
     * vehBrand : 路虎
     * vehModel : 路虎 牧马人(进口) 2017款 2.0t cn 63440
     */

    private String sweptVolume;
    private String time;
    private String transmission;
    private String vehBrand;
    private String vehModel;
    /**
     * vin is not in the sample listed above but is handled the same way as the other fields.
     */
    private String vin;

    public String getSweptVolume() {
        return sweptVolume;
    }

    public String getTime() {
        return time;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getVehBrand() {
        return vehBrand;
    }

    public String getVehModel() {
        return vehModel;
    }

    public String getVin() {
        return vin;
    }

    public void setSweptVolume(String sweptVolume) {
        this.sweptVolume = sweptVolume;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public void setVehBrand(String vehBrand) {
        this.vehBrand = vehBrand;
    }

    public void setVehModel(String vehModel) {
        this.vehModel = vehModel;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}

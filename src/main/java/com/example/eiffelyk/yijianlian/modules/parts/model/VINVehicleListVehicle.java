/*
 * Holds the details of one vehicle from a VIN lookup as twelve String fields, each with a plain
 * getter and setter. Every value, year and displacement included, stays text as it was received.
 * Nothing is parsed, checked or given a default, so a field that was never set reads back as null.
 * It is Serializable so that it can be written out inside a VINVehicleList.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;

/**
 * VIN码的回复列表里面的车辆信息
 */

public class VINVehicleListVehicle implements Serializable {
    private String body;
    private String brand;
    private String brandClass;
    /**
     * Held as text, so any arithmetic on it needs a separate parse.
     */
    private String displacement;
    private String maker;
    private String optionCode;
    private String optionInfo;
    private String prefix;
    private String transmission;
    private String vehicleChn;
    /**
     * Stored as given, with no check on its length or characters.
     */
    private String vinCode;
    /**
     * Kept as a String, so a value such as 2015 is never compared or range-checked as a number
     * here.
     */
    private String year;

    public VINVehicleListVehicle() {
    }

    public String getBody() {
        return body;
    }

    public String getBrand() {
        return brand;
    }

    public String getBrandClass() {
        return brandClass;
    }

    public String getDisplacement() {
        return displacement;
    }

    public String getMaker() {
        return maker;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public String getOptionInfo() {
        return optionInfo;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getVehicleChn() {
        return vehicleChn;
    }

    public String getVinCode() {
        return vinCode;
    }

    public String getYear() {
        return year;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandClass(String brandClass) {
        this.brandClass = brandClass;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public void setOptionInfo(String optionInfo) {
        this.optionInfo = optionInfo;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public void setVehicleChn(String vehicleChn) {
        this.vehicleChn = vehicleChn;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public void setYear(String year) {
        this.year = year;
    }
}

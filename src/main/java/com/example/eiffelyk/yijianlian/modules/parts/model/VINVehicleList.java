/*
 * Holds one vehicle from a VIN lookup reply: its details as a VINVehicleListVehicle and an array
 * of part names, kept as plain Serializable data.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;

/**
 * VIN码的回复列表
 */

public class VINVehicleList implements Serializable {
    /**
     * The array is stored by reference, and the getter returns that same array.
     */
    private String[] partNameListAsList;
    private VINVehicleListVehicle vehicle;

    public VINVehicleList() {
    }

    public String[] getPartNameListAsList() {
        return partNameListAsList;
    }

    public VINVehicleListVehicle getVehicle() {
        return vehicle;
    }

    public void setPartNameListAsList(String[] partNameListAsList) {
        this.partNameListAsList = partNameListAsList;
    }

    public void setVehicle(VINVehicleListVehicle vehicle) {
        this.vehicle = vehicle;
    }
}

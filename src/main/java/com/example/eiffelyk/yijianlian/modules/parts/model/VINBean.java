/*
 * Carries a VIN lookup reply: a code, its description and a list of matching vehicles, each held
 * as a VINVehicleList.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;
import java.util.List;

/**
 * VIN码的信息bean
 */

public class VINBean implements Serializable {
    private String code;
    private String codeDescription;
    /**
     * Serialized together with the bean; this works because VINVehicleList is also Serializable.
     */
    private List<VINVehicleList> vehicleList;

    public String getCode() {
        return code;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public List<VINVehicleList> getVehicleList() {
        return vehicleList;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

    public void setVehicleList(List<VINVehicleList> vehicleList) {
        this.vehicleList = vehicleList;
    }


}

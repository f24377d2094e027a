/*
 * Plain holder that pairs a brand name with a capitalization string. It has only getters and
 * setters and, unlike the other models here, is not Parcelable.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

public class YJLModelBrandsHump {
    private String capitalization;
    private String name;

    public String getCapitalization() {
        return capitalization;
    }

    public String getName() {
        return name;
    }

    public void setCapitalization(String capitalization) {
        this.capitalization = capitalization;
    }

    public void setName(String name) {
        this.name = name;
    }
}

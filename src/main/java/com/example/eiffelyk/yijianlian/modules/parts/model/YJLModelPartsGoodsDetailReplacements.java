/*
 * Plain mutable holder for one replacement entry of a goods detail, with a getter and setter for
 * each field. It keeps an OE code, standard name, OE name, brand and an integer type. It is not
 * Parcelable and defines no toString, so the owning detail's toString shows these entries in the
 * default Object form.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

public class YJLModelPartsGoodsDetailReplacements {

    private String oeCode;
    private String stdName;
    private String oeName;
    private int type;
    private String brand;

    public String getBrand() {
        return brand;
    }

    public String getOeCode() {
        return oeCode;
    }

    public String getOeName() {
        return oeName;
    }

    public String getStdName() {
        return stdName;
    }

    public int getType() {
        return type;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOeCode(String oeCode) {
        this.oeCode = oeCode;
    }

    public void setOeName(String oeName) {
        this.oeName = oeName;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public void setType(int type) {
        this.type = type;
    }
}

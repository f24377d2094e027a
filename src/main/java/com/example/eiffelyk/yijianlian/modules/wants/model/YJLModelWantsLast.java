/*
 * Holds one YJLModelWantsLastArea beside a brand string; both stay null until their setters run,
 * and nothing here checks either value.
 */
package com.example.eiffelyk.yijianlian.modules.wants.model;

public class YJLModelWantsLast {
    private YJLModelWantsLastArea area;
    private String brand;

    public YJLModelWantsLastArea getArea() {
        return area;
    }

    public String getBrand() {
        return brand;
    }

    public void setArea(YJLModelWantsLastArea area) {
        this.area = area;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}

/*
 * Write-only request body: callers set brand, description, quantity and area, and nothing reads
 * them back in code. Quantity stays 0 and area null if never set.
 */
package com.example.eiffelyk.yijianlian.modules.wants.model;

/**
 * JSON body of a new parts demand (POST wants).
 */
public class YJLModelHttpWants {
    private String brand;
    private String description;
    private int quantity;
    private YJLModelHttpWantsArea area;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setArea(YJLModelHttpWantsArea area) {
        this.area = area;
    }
}

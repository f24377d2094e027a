/*
 * Holds one product line of a list-page order (YJLModelOrderItem) as a Serializable value object.
 * Most values, including price, quantity and seller id, are Strings stored exactly as given, with
 * no parsing or validation.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import java.io.Serializable;

public class YJLModelOrderItemDetails implements Serializable {

    private int id;
    private String oeCode;
    /**
     * price and qty are Strings; turning them into numbers, and handling null or malformed text,
     * is left to the caller.
     */
    private String price;
    private String property;
    private String qty;
    /**
     * A String here, while YJLModelOrderDetailItem and YJLModelOrderItem keep sellerId as an int,
     * so comparing across these classes needs a conversion.
     */
    private String sellerId;
    private int skuId;
    private String stdName;
    private String stdOeCode;
    private String swBrand;
    private String swProductionPlace;//产地
    /**
     * A separate quantity value; this class never relates it to qty.
     */
    private String termQty;

    public int getId() {
        return id;
    }

    public String getOeCode() {
        return oeCode;
    }

    public String getPrice() {
        return price;
    }

    public String getProperty() {
        return property;
    }

    public String getQty() {
        return qty;
    }

    public String getSellerId() {
        return sellerId;
    }

    public int getSkuId() {
        return skuId;
    }

    public String getStdName() {
        return stdName;
    }

    public String getStdOeCode() {
        return stdOeCode;
    }

    public String getSwBrand() {
        return swBrand;
    }

    public String getSwProductionPlace() {
        return swProductionPlace;
    }

    public String getTermQty() {
        return termQty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOeCode(String oeCode) {
        this.oeCode = oeCode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public void setStdOeCode(String stdOeCode) {
        this.stdOeCode = stdOeCode;
    }

    public void setSwBrand(String swBrand) {
        this.swBrand = swBrand;
    }

    public void setSwProductionPlace(String swProductionPlace) {
        this.swProductionPlace = swProductionPlace;
    }

    public void setTermQty(String termQty) {
        this.termQty = termQty;
    }
}

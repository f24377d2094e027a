/*
 * Plain holder for one line in an order-creation detail: ids for the line, seller and SKU, seller
 * contact, part names and codes, brand, place of production and quantities, each with a getter and
 * setter and no checks or conversions.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

/**
 * Has only the implicit no-argument constructor, so every field starts at 0 or null until its
 * setter is called; it is not Parcelable, unlike the cart model it mirrors.
 */
public class YJLModelPartsCreateOrderDetails {
    /**
     * id : 0
     * oeCode : string
     * property : string
     * qty : 0
     * rtPrice : string
     * rtQty : string
     * sellerId : 0
     * sellerName : string
     * sellerPhone : string
     * skuId : 0
     * stdName : string
     * stdOeCode : string
     * swBrand : string
     * swMinBuyQty : string
     * swOeName : string
     * swProductionPlace : string
     */


    private int id;
    private String oeCode;
    private String property;
    /**
     * qty is an int, while rtQty and rtPrice are strings as in the sample above, so callers must
     * parse them wherever numbers are needed.
     */
    private int qty;
    /**
     * Holds the price as text, whereas YJLModelPartsCart keeps a same-named field as a double;
     * moving values between the two needs an explicit conversion in each direction.
     */
    private String rtPrice;
    private String rtQty;
    private int sellerId;
    private String sellerName;
    private String sellerPhone;
    private int skuId;
    private String stdName;
    private String stdOeCode;
    private String swBrand;
    /**
     * Also text, so a minimum of 5 is held as "5" and must be parsed before it is compared with
     * qty.
     */
    private String swMinBuyQty;
    /**
     * swOeName has no counterpart in YJLModelPartsCart, which holds every other field here under
     * the same name.
     */
    private String swOeName;
    private String swProductionPlace;

    public int getId() {
        return id;
    }

    public String getOeCode() {
        return oeCode;
    }

    public String getProperty() {
        return property;
    }

    public int getQty() {
        return qty;
    }

    public String getRtPrice() {
        return rtPrice;
    }

    public String getRtQty() {
        return rtQty;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerPhone() {
        return sellerPhone;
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

    public String getSwMinBuyQty() {
        return swMinBuyQty;
    }

    public String getSwOeName() {
        return swOeName;
    }

    public String getSwProductionPlace() {
        return swProductionPlace;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOeCode(String oeCode) {
        this.oeCode = oeCode;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setRtPrice(String rtPrice) {
        this.rtPrice = rtPrice;
    }

    public void setRtQty(String rtQty) {
        this.rtQty = rtQty;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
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

    public void setSwMinBuyQty(String swMinBuyQty) {
        this.swMinBuyQty = swMinBuyQty;
    }

    public void setSwOeName(String swOeName) {
        this.swOeName = swOeName;
    }

    public void setSwProductionPlace(String swProductionPlace) {
        this.swProductionPlace = swProductionPlace;
    }
}

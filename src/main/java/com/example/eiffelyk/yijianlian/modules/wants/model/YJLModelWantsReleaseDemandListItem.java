/*
 * Flat bean for one list entry: strings for brand, description, publisher, publishedAt,
 * shippingCity and tel, and ints for company, hasRead, quantity, userid and wantId. Every getter
 * and setter passes its value through with no check or conversion, so publishedAt stays whatever
 * text was stored, unset strings read as null and unset ints as 0.
 */
package com.example.eiffelyk.yijianlian.modules.wants.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization, for example inside an
 * Android Bundle; every field is a String or an int, so the object needs no extra code to
 * serialize.
 */
public class YJLModelWantsReleaseDemandListItem implements Serializable{
    private String brand;
    private int company;
    private String description;
    private int hasRead;
    private String publishedAt;
    private String publisher;
    private int quantity;
    private String shippingCity;
    private String tel;
    private int userid;
    private int wantId;

    public String getBrand() {
        return brand;
    }

    public int getCompany() {
        return company;
    }

    public String getDescription() {
        return description;
    }

    public int getHasRead() {
        return hasRead;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public String getTel() {
        return tel;
    }

    public int getUserid() {
        return userid;
    }

    public int getWantId() {
        return wantId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setWantId(int wantId) {
        this.wantId = wantId;
    }
}

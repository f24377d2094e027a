/*
 * Holds one supplier record for a supplier list: id, name, payment days, reconciliation, credit
 * line, payment and invoice types, status, a selection flag, creation and add times, short name,
 * four contact names with four phones, area name and address. Most values are kept as Strings
 * exactly as given; id and status are ints and the selection flag is a boolean. The record is
 * parcelled field by field, and the Parcel constructor reads the same twenty-two values in the
 * same order. YJLModelSuppliers rebuilds its rows through this class's CREATOR.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelSuppliersItem implements Parcelable {
    private int supplierId;
    private String supplierName;
    /**
     * Payment days, reconciliation and credit line are held as text. Nothing in this class parses
     * them, so any arithmetic on them needs parsing first.
     */
    private String paymentDays;
    private String reconciliation;
    private String lineCredit;
    private String paymentType;
    private String invoiceType;
    /**
     * Status is a raw int, and nothing in this class gives its values a meaning.
     */
    private int status;
    /**
     * Selection flag for the list. It is not an argument of the full constructor, but it is still
     * parcelled, so a selection survives when the item passes between components.
     */
    private boolean isSelect;

    private String createdAt;
    private String shortName;
    private String contacts;
    /**
     * The numbered contacts and phones are separate fields with no array behind them. Each one has
     * its own getter, setter and slot in the Parcel.
     */
    private String contacts1;
    private String contacts2;
    private String contacts3;
    private String phone;
    private String phone1;
    private String phone2;
    private String phone3;
    private String areaName;
    private String address;
    /**
     * addTime is kept apart from createdAt. Both are plain Strings, and no format is checked here.
     */
    private String addTime;

    public String getAddTime() {
        return addTime;
    }

    public String getAddress() {
        return address;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContacts1() {
        return contacts1;
    }

    public String getContacts2() {
        return contacts2;
    }

    public String getContacts3() {
        return contacts3;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getLineCredit() {
        return lineCredit;
    }

    public String getPaymentDays() {
        return paymentDays;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getReconciliation() {
        return reconciliation;
    }

    public String getShortName() {
        return shortName;
    }

    public int getStatus() {
        return status;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public boolean isSelect() {
        return isSelect;
    }


    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setContacts1(String contacts1) {
        this.contacts1 = contacts1;
    }

    public void setContacts2(String contacts2) {
        this.contacts2 = contacts2;
    }

    public void setContacts3(String contacts3) {
        this.contacts3 = contacts3;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setLineCredit(String lineCredit) {
        this.lineCredit = lineCredit;
    }

    public void setPaymentDays(String paymentDays) {
        this.paymentDays = paymentDays;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public void setReconciliation(String reconciliation) {
        this.reconciliation = reconciliation;
    }

    /**
     * Only changes this item's flag. Nothing else is updated by the call.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    @Override
    public String toString() {
        // The selection flag appears under the label checked, and addTime is left out. Null fields
        // print as the word null.
        return "YJLModelSuppliersItem{" +
                "supplierId=" + supplierId +
                ", supplierName='" + supplierName + '\'' +
                ", paymentDays='" + paymentDays + '\'' +
                ", reconciliation='" + reconciliation + '\'' +
                ", lineCredit='" + lineCredit + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", status=" + status +
                ", checked=" + isSelect +
                ", createdAt='" + createdAt + '\'' +
                ", shortName='" + shortName + '\'' +
                ", contacts='" + contacts + '\'' +
                ", contacts1='" + contacts1 + '\'' +
                ", contacts2='" + contacts2 + '\'' +
                ", contacts3='" + contacts3 + '\'' +
                ", phone='" + phone + '\'' +
                ", phone1='" + phone1 + '\'' +
                ", phone2='" + phone2 + '\'' +
                ", phone3='" + phone3 + '\'' +
                ", areaName='" + areaName + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is fixed: an int, six strings, an int, the selection byte, then thirteen
        // strings ending with addTime. For example, adding a field to this method alone would make
        // the constructor read that field as isSelect and shift all thirteen later strings by one.
        dest.writeInt(this.supplierId);
        dest.writeString(this.supplierName);
        dest.writeString(this.paymentDays);
        dest.writeString(this.reconciliation);
        dest.writeString(this.lineCredit);
        dest.writeString(this.paymentType);
        dest.writeString(this.invoiceType);
        dest.writeInt(this.status);
        // true goes out as byte 1 and false as 0. The reader treats any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.shortName);
        dest.writeString(this.contacts);
        dest.writeString(this.contacts1);
        dest.writeString(this.contacts2);
        dest.writeString(this.contacts3);
        dest.writeString(this.phone);
        dest.writeString(this.phone1);
        dest.writeString(this.phone2);
        dest.writeString(this.phone3);
        dest.writeString(this.areaName);
        dest.writeString(this.address);
        dest.writeString(this.addTime);
    }

    /**
     * Takes every field except isSelect, which therefore starts false. The twenty-one arguments
     * are positional and mostly Strings, so swapping two of them still compiles.
     */
    public YJLModelSuppliersItem(int supplierId, String supplierName, String paymentDays, String reconciliation, String lineCredit, String paymentType, String invoiceType, int status, String createdAt, String shortName, String contacts, String contacts1, String contacts2, String contacts3, String phone, String phone1, String phone2, String phone3, String areaName, String address, String addTime) {
        this.supplierId = supplierId;
        this.supplierName = supplierName;
        this.paymentDays = paymentDays;
        this.reconciliation = reconciliation;
        this.lineCredit = lineCredit;
        this.paymentType = paymentType;
        this.invoiceType = invoiceType;
        this.status = status;
        this.createdAt = createdAt;
        this.shortName = shortName;
        this.contacts = contacts;
        this.contacts1 = contacts1;
        this.contacts2 = contacts2;
        this.contacts3 = contacts3;
        this.phone = phone;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.areaName = areaName;
        this.address = address;
        this.addTime = addTime;
    }

    /**
     * Leaves every String null, both ints 0 and isSelect false, for the setters to fill in.
     */
    public YJLModelSuppliersItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. readString returns null for a string that
     * was written as null.
     */
    protected YJLModelSuppliersItem(Parcel in) {
        this.supplierId = in.readInt();
        this.supplierName = in.readString();
        this.paymentDays = in.readString();
        this.reconciliation = in.readString();
        this.lineCredit = in.readString();
        this.paymentType = in.readString();
        this.invoiceType = in.readString();
        this.status = in.readInt();
        this.isSelect = in.readByte() != 0;
        this.createdAt = in.readString();
        this.shortName = in.readString();
        this.contacts = in.readString();
        this.contacts1 = in.readString();
        this.contacts2 = in.readString();
        this.contacts3 = in.readString();
        this.phone = in.readString();
        this.phone1 = in.readString();
        this.phone2 = in.readString();
        this.phone3 = in.readString();
        this.areaName = in.readString();
        this.address = in.readString();
        this.addTime = in.readString();
    }

    /**
     * YJLModelSuppliers passes this CREATOR to createTypedArrayList, so it must keep building
     * items from the same field order.
     */
    public static final Parcelable.Creator<YJLModelSuppliersItem> CREATOR = new Parcelable.Creator<YJLModelSuppliersItem>() {
        @Override
        public YJLModelSuppliersItem createFromParcel(Parcel source) {
            return new YJLModelSuppliersItem(source);
        }

        @Override
        public YJLModelSuppliersItem[] newArray(int size) {
            return new YJLModelSuppliersItem[size];
        }
    };
}

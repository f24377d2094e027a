/*
 * Holds one supplier's choice lists: the supplier id and four lists of dictionary entries for
 * payment, invoice, delivery and transport types. writeToParcel sends the id and then the four
 * lists in that order. The Parcel constructor rebuilds each list into a new ArrayList in the same
 * order, so reordering only one side would mix up which list is which.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YJLModelSuppliersDict implements Parcelable {
    private int supplierId;
    private List<YJLModelSuppliersDictType> paymentType;
    private List<YJLModelSuppliersDictType> invoiceType;
    private List<YJLModelSuppliersDictType> deliveryType;
    private List<YJLModelSuppliersDictType> transportType;

    public List<YJLModelSuppliersDictType> getDeliveryType() {
        return deliveryType;
    }

    public List<YJLModelSuppliersDictType> getInvoiceType() {
        return invoiceType;
    }

    public List<YJLModelSuppliersDictType> getPaymentType() {
        return paymentType;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public List<YJLModelSuppliersDictType> getTransportType() {
        return transportType;
    }

    public void setDeliveryType(List<YJLModelSuppliersDictType> deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setInvoiceType(List<YJLModelSuppliersDictType> invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setPaymentType(List<YJLModelSuppliersDictType> paymentType) {
        this.paymentType = paymentType;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setTransportType(List<YJLModelSuppliersDictType> transportType) {
        this.transportType = transportType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.supplierId);
        // writeList writes each entry through writeValue, which also stores the class name for a
        // Parcelable. Each entry must therefore be a type that writeValue supports, or the call
        // throws.
        dest.writeList(this.paymentType);
        dest.writeList(this.invoiceType);
        dest.writeList(this.deliveryType);
        dest.writeList(this.transportType);
    }

    public YJLModelSuppliersDict() {
    }

    /**
     * Reads the supplier id first, then fills the four lists in the order they were written:
     * payment, invoice, delivery, transport.
     */
    protected YJLModelSuppliersDict(Parcel in) {
        this.supplierId = in.readInt();
        // Each list is created empty before readList fills it. A list that was null when written
        // therefore comes back as an empty list, not null.
        this.paymentType = new ArrayList<YJLModelSuppliersDictType>();
        // The entry type's class loader lets the Parcel find that class when it reads the stored
        // class names.
        in.readList(this.paymentType, YJLModelSuppliersDictType.class.getClassLoader());
        this.invoiceType = new ArrayList<YJLModelSuppliersDictType>();
        in.readList(this.invoiceType, YJLModelSuppliersDictType.class.getClassLoader());
        this.deliveryType = new ArrayList<YJLModelSuppliersDictType>();
        in.readList(this.deliveryType, YJLModelSuppliersDictType.class.getClassLoader());
        this.transportType = new ArrayList<YJLModelSuppliersDictType>();
        in.readList(this.transportType, YJLModelSuppliersDictType.class.getClassLoader());
    }

    /**
     * Other Parcelables rebuild this dictionary through CREATOR, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<YJLModelSuppliersDict> CREATOR = new Parcelable.Creator<YJLModelSuppliersDict>() {
        @Override
        public YJLModelSuppliersDict createFromParcel(Parcel source) {
            return new YJLModelSuppliersDict(source);
        }

        @Override
        public YJLModelSuppliersDict[] newArray(int size) {
            return new YJLModelSuppliersDict[size];
        }
    };
}

package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;

/**
 * One payment, invoice, delivery or transport option of a supplier; same shape (Code, name) as
 * YJLModeldict, with its own CREATOR so unparcelled lists hold this type.
 */
public class YJLModelSuppliersDictType extends YJLModeldict {

    public YJLModelSuppliersDictType() {
    }

    protected YJLModelSuppliersDictType(Parcel in) {
        super(in);
    }

    public static final Creator<YJLModelSuppliersDictType> CREATOR = new Creator<YJLModelSuppliersDictType>() {
        @Override
        public YJLModelSuppliersDictType createFromParcel(Parcel source) {
            return new YJLModelSuppliersDictType(source);
        }

        @Override
        public YJLModelSuppliersDictType[] newArray(int size) {
            return new YJLModelSuppliersDictType[size];
        }
    };
}

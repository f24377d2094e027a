/*
 * Carries a code/name pair as a Parcelable bean. The two strings are written and read back in the
 * order Code then name, and CREATOR rebuilds the object from a Parcel through the protected
 * constructor.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModeldict implements Parcelable {

    /**
     * The field starts with a capital letter, unlike name, and toString prints it under that same
     * label.
     */
    private String Code;
    private String name;

    public YJLModeldict() {
    }


    public String getCode() {
        return Code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "YJLModeldict{" +
                "Code='" + Code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Code goes first and name second; the Parcel constructor reads them back in that order,
        // and either may be null.
        dest.writeString(this.Code);
        dest.writeString(this.name);
    }

    public YJLModeldict(String Code, String name) {
        this.Code = Code;
        this.name = name;
    }

    protected YJLModeldict(Parcel in) {
        this.Code = in.readString();
        this.name = in.readString();
    }

    /**
     * The framework looks up this field by the name CREATOR to unparcel the class.
     */
    public static final Creator<YJLModeldict> CREATOR = new Creator<YJLModeldict>() {
        @Override
        public YJLModeldict createFromParcel(Parcel source) {
            return new YJLModeldict(source);
        }

        @Override
        public YJLModeldict[] newArray(int size) {
            return new YJLModeldict[size];
        }
    };
}

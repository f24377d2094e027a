/*
 * A record of one vehicle lookup: brand class, production year, model name and VIN, all kept as
 * Strings. It implements Parcelable so a record can travel between Android components.
 * writeToParcel and the Parcel constructor use the same four-field order.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelQueryRecord implements Parcelable {
    public String brandClass;
    public String produceYear;
    public String modelName;
    public String vin;

    public YJLModelQueryRecord(String brandClass, String produceYear, String modelName, String vin) {
        this.brandClass = brandClass;
        this.produceYear = produceYear;
        this.modelName = modelName;
        this.vin = vin;
    }

    /**
     * All four fields stay null with this constructor until a setter assigns them.
     */
    public YJLModelQueryRecord() {
    }

    public String getBrandClass() {
        return brandClass;
    }

    public String getModelName() {
        return modelName;
    }

    public String getProduceYear() {
        return produceYear;
    }

    public String getVin() {
        return vin;
    }

    public void setBrandClass(String brandClass) {
        this.brandClass = brandClass;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setProduceYear(String produceYear) {
        this.produceYear = produceYear;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild records.
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<YJLModelQueryRecord> CREATOR = new Parcelable.Creator<YJLModelQueryRecord>() {
        @Override
        public YJLModelQueryRecord createFromParcel(Parcel source) {
            return new YJLModelQueryRecord(source);
        }

        @Override
        public YJLModelQueryRecord[] newArray(int size) {
            return new YJLModelQueryRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order brandClass, produceYear, modelName, vin is the parcel layout. The constructor
        // below must read the fields back in this same sequence, since a Parcel stores values by
        // position, not by name.
        dest.writeString(this.brandClass);
        dest.writeString(this.produceYear);
        dest.writeString(this.modelName);
        dest.writeString(this.vin);
    }

    /**
     * This mirrors writeToParcel one read per field. A null String written on the sending side is
     * read back as null.
     */
    protected YJLModelQueryRecord(Parcel in) {
        this.brandClass = in.readString();
        this.produceYear = in.readString();
        this.modelName = in.readString();
        this.vin = in.readString();
    }
}

/*
 * Holds one part record made of twelve strings, a seller count and a selection flag, and passes it
 * between Android components as a Parcel. writeToParcel writes the fourteen fields in a fixed
 * order. The Parcel constructor, reached through CREATOR, reads them back in that same order, so
 * the two lists must change together whenever a field is added, removed or moved. Getters and
 * setters only read or assign fields and do no checking, so any string field may be null.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPartsQueryOENew implements Parcelable{

	private String vehBrand;
	private String vehicle;
	private String source;
	private String year;
	private String image;
	private String oeName;
	private String stdName;
	private String location;
	private String oeCode;
	private String price4s;
	private String brandClass;
	private String matchWay;
	private int sellersCount;
	private boolean isSelect;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
	 * so a mismatch silently shifts every later value into the wrong field.
	 */
	protected YJLModelPartsQueryOENew(Parcel in) {
		vehBrand = in.readString();
		vehicle = in.readString();
		source = in.readString();
		year = in.readString();
		image = in.readString();
		oeName = in.readString();
		stdName = in.readString();
		location = in.readString();
		oeCode = in.readString();
		price4s = in.readString();
		brandClass = in.readString();
		matchWay = in.readString();
		sellersCount = in.readInt();
		// The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		isSelect = in.readByte() != 0;
	}

	/**
	 * Parcel readers use this to rebuild instances; newArray only allocates an array of nulls of
	 * the requested size.
	 */
	public static final Creator<YJLModelPartsQueryOENew> CREATOR = new Creator<YJLModelPartsQueryOENew>() {
		@Override
		public YJLModelPartsQueryOENew createFromParcel(Parcel in) {
			return new YJLModelPartsQueryOENew(in);
		}

		@Override
		public YJLModelPartsQueryOENew[] newArray(int size) {
			return new YJLModelPartsQueryOENew[size];
		}
	};

	public String getBrandClass() {
		return brandClass;
	}

	public String getImage() {
		return image;
	}

	public String getLocation() {
		return location;
	}

	public String getMatchWay() {
		return matchWay;
	}

	public String getOeCode() {
		return oeCode;
	}

	public String getOeName() {
		return oeName;
	}

	public String getPrice4s() {
		return price4s;
	}

	public int getSellersCount() {
		return sellersCount;
	}

	public String getSource() {
		return source;
	}

	public String getStdName() {
		return stdName;
	}

	public String getVehBrand() {
		return vehBrand;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getYear() {
		return year;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setBrandClass(String brandClass) {
		this.brandClass = brandClass;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMatchWay(String matchWay) {
		this.matchWay = matchWay;
	}

	public void setOeCode(String oeCode) {
		this.oeCode = oeCode;
	}

	public void setOeName(String oeName) {
		this.oeName = oeName;
	}

	public void setPrice4s(String price4s) {
		this.price4s = price4s;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public void setSellersCount(int sellersCount) {
		this.sellersCount = sellersCount;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStdName(String stdName) {
		this.stdName = stdName;
	}

	public void setVehBrand(String vehBrand) {
		this.vehBrand = vehBrand;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vehBrand);
		dest.writeString(vehicle);
		dest.writeString(source);
		dest.writeString(year);
		dest.writeString(image);
		dest.writeString(oeName);
		dest.writeString(stdName);
		dest.writeString(location);
		dest.writeString(oeCode);
		dest.writeString(price4s);
		dest.writeString(brandClass);
		dest.writeString(matchWay);
		dest.writeInt(sellersCount);
		// Written last so it matches the final read in the constructor.
		dest.writeByte((byte) (isSelect ? 1 : 0));
	}
}

/*
 * Holds one part-list entry made only of twelve strings, kept under the field names as they stand,
 * and carries it across Android components as a Parcel. writeToParcel and the Parcel constructor
 * used by CREATOR must list the fields in the same order, because the Parcel stores bare values
 * with no keys. Accessors read and write fields directly with no validation, so any field, partno
 * included, may be null.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelPartsQueryOEPartList implements Parcelable{

	private String epc_part_name;
	private String image_index;
	private String part_name;
	private String partno;
	private String brand_class;
	private String image;
	private String vehicle;
	private String source;
	private String match_way;
	private String year;
	private String mjfourprice;
	private String brand;

	/**
	 * Mirrors writeToParcel field by field. For example, adding a read just before brand_class
	 * without the matching write would put the image string into brand_class and shift every
	 * string after it.
	 */
	protected YJLModelPartsQueryOEPartList(Parcel in) {
		epc_part_name = in.readString();
		image_index = in.readString();
		part_name = in.readString();
		partno = in.readString();
		brand_class = in.readString();
		image = in.readString();
		vehicle = in.readString();
		source = in.readString();
		match_way = in.readString();
		year = in.readString();
		mjfourprice = in.readString();
		brand = in.readString();
	}

	/**
	 * Lets Parcel readers and Intent extras recreate instances through the protected constructor,
	 * which code outside this package and its subclasses cannot call directly.
	 */
	public static final Creator<YJLModelPartsQueryOEPartList> CREATOR = new Creator<YJLModelPartsQueryOEPartList>() {
		@Override
		public YJLModelPartsQueryOEPartList createFromParcel(Parcel in) {
			return new YJLModelPartsQueryOEPartList(in);
		}

		@Override
		public YJLModelPartsQueryOEPartList[] newArray(int size) {
			return new YJLModelPartsQueryOEPartList[size];
		}
	};

	public String getBrand() {
		return brand;
	}

	public String getBrand_class() {
		return brand_class;
	}

	public String getEpc_part_name() {
		return epc_part_name;
	}

	public String getImage() {
		return image;
	}

	public String getImage_index() {
		return image_index;
	}

	public String getMatch_way() {
		return match_way;
	}

	public String getMjfourprice() {
		return mjfourprice;
	}

	public String getPart_name() {
		return part_name;
	}

	public String getPartno() {
		return partno;
	}

	public String getSource() {
		return source;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getYear() {
		return year;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setBrand_class(String brand_class) {
		this.brand_class = brand_class;
	}

	public void setEpc_part_name(String epc_part_name) {
		this.epc_part_name = epc_part_name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImage_index(String image_index) {
		this.image_index = image_index;
	}

	public void setMatch_way(String match_way) {
		this.match_way = match_way;
	}

	public void setMjfourprice(String mjfourprice) {
		this.mjfourprice = mjfourprice;
	}

	public void setPart_name(String part_name) {
		this.part_name = part_name;
	}

	public void setPartno(String partno) {
		this.partno = partno;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(epc_part_name);
		dest.writeString(image_index);
		dest.writeString(part_name);
		dest.writeString(partno);
		dest.writeString(brand_class);
		dest.writeString(image);
		dest.writeString(vehicle);
		dest.writeString(source);
		dest.writeString(match_way);
		dest.writeString(year);
		dest.writeString(mjfourprice);
		dest.writeString(brand);
	}
}

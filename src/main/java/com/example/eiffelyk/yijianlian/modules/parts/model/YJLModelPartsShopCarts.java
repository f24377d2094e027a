/*
 * Holds one cart line item: the oeCode and stdOeCode identifiers, quantities and prices,
 * attributes prefixed sw, and status flags such as enabled, checked, stockEnough and canNotOrder.
 * It is Serializable, so it travels inside the carts list of YJLModelPartsShopCart. Most accessors
 * pass values through unchanged. Two getters turn stored doubles into ints, and newRtQty and
 * newRtPrice start at -1 instead of 0.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;

public class YJLModelPartsShopCarts implements Serializable {

	private int id;
	// oe编码
	private String oeCode;
	// 购买数量
	private int qty;
	private boolean stockEnough;
	// 属性信息
	private String property;
	private int skuId;
	// std规范oe编码
	private String stdOeCode;
	// std名称
	private String stdName;
	// 品质 / 品牌
	private String swBrand;
	// 计量单位
	private String swUnitName;
	// 产地
	private String swProductionPlace;
	// 最少购买数量
	private double swMinBuyQty;
	// 公司id
	private int companyId;
	// 当前价格
	private double currentPrice;
	private String code;
	// 状态
	private String status;
	/**
	 * bookQty, spotQty, rtPrice and currentPrice are returned unrounded, unlike rtQty and
	 * swMinBuyQty.
	 */
	private double bookQty;
	private boolean enabled;
	private String message;
	private double rtQty;
	private double rtPrice;
	private double spotQty;
	/**
	 * Both start at -1, so a getter result of -1 means the setter was never called, unlike the 0
	 * default of rtQty and rtPrice. A caller could also set -1 explicitly, which reads back the
	 * same.
	 */
	private double newRtQty = -1;
	private double newRtPrice = -1;
	private boolean checked;
	//可否下单
	private boolean canNotOrder;
	private boolean unverified;

	public double getBookQty() {
		return bookQty;
	}

	public String getCode() {
		return code;
	}

	public int getCompanyId() {
		return companyId;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public double getNewRtPrice() {
		return newRtPrice;
	}

	public double getNewRtQty() {
		return newRtQty;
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

	public double getRtPrice() {
		return rtPrice;
	}

	/**
	 * The value is stored as a double but returned floored to an int, so 2.7 gives 2 and -0.5
	 * gives -1. The double-to-int cast clamps values outside the int range to Integer.MIN_VALUE or
	 * Integer.MAX_VALUE and turns NaN into 0.
	 */
	public int getRtQty() {
		return (int) Math.floor(rtQty);
	}

	public int getSkuId() {
		return skuId;
	}

	public double getSpotQty() {
		return spotQty;
	}

	public String getStatus() {
		return status;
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

	/**
	 * Rounds the stored minimum up, so 2.1 becomes 3 and 2.0 stays 2; the result is never below
	 * the stored value.
	 */
	public int getSwMinBuyQty() {
		return (int) Math.ceil(swMinBuyQty);
	}

	public String getSwProductionPlace() {
		return swProductionPlace;
	}

	public String getSwUnitName() {
		return swUnitName;
	}

	public boolean isCanNotOrder() {
		return canNotOrder;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isStockEnough() {
		return stockEnough;
	}

	public boolean isUnverified() {
		return unverified;
	}

	public void setBookQty(double bookQty) {
		this.bookQty = bookQty;
	}

	public void setCanNotOrder(boolean canNotOrder) {
		this.canNotOrder = canNotOrder;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNewRtPrice(double newRtPrice) {
		this.newRtPrice = newRtPrice;
	}

	public void setNewRtQty(double newRtQty) {
		this.newRtQty = newRtQty;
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

	public void setRtPrice(double rtPrice) {
		this.rtPrice = rtPrice;
	}

	/**
	 * Accepts a double while getRtQty returns an int, so setRtQty(3.9) followed by getRtQty()
	 * yields 3.
	 */
	public void setRtQty(double rtQty) {
		this.rtQty = rtQty;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public void setSpotQty(double spotQty) {
		this.spotQty = spotQty;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStdName(String stdName) {
		this.stdName = stdName;
	}

	public void setStdOeCode(String stdOeCode) {
		this.stdOeCode = stdOeCode;
	}

	public void setStockEnough(boolean stockEnough) {
		this.stockEnough = stockEnough;
	}

	public void setSwBrand(String swBrand) {
		this.swBrand = swBrand;
	}

	/**
	 * In the same way, setSwMinBuyQty(0.5) followed by getSwMinBuyQty() yields 1.
	 */
	public void setSwMinBuyQty(double swMinBuyQty) {
		this.swMinBuyQty = swMinBuyQty;
	}

	public void setSwProductionPlace(String swProductionPlace) {
		this.swProductionPlace = swProductionPlace;
	}

	public void setSwUnitName(String swUnitName) {
		this.swUnitName = swUnitName;
	}

	public void setUnverified(boolean unverified) {
		this.unverified = unverified;
	}
}

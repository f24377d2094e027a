/*
 * Holds one seller's group in a shop cart: seller identity and contact, the option arrays for
 * transport, delivery, payment and invoice, the chosen transport and delivery, order status
 * fields, and the YJLModelPartsShopCarts items in carts. The class is plain Java Serializable
 * rather than Parcelable, so it is serialized as a whole object graph together with its carts.
 * Accessors store and return references as given, with no checks or copies.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * fields changes it, and bytes serialized before the change then fail to deserialize.
 */
public class YJLModelPartsShopCart implements Serializable {

	private int id;
	private int sellerId;
	private String remarks;
	private String partnerKey;
	private String areaName;
	private String sellerPhone;
	private String sellerName;
	private String message;
	/**
	 * The String arrays are held by reference. Changing an array's elements after setting it
	 * changes what this object returns, and each getter exposes the stored array itself.
	 */
	private String[] transportType;
	private String[] deliveryType;
	/**
	 * transport and delivery start as the literal "无" rather than null, so their getters return
	 * that text until a setter replaces it; the setters also accept null.
	 */
	private String transport = "无";
	private String delivery = "无";
	private String[] paymentType;
	private String code;
	private String status;
	private String orderCode;
	private boolean enabled;
	private boolean checked;
	/**
	 * Serializing this object also serializes each cart item, so the list instance itself must be
	 * serializable.
	 */
	private List<YJLModelPartsShopCarts> carts;
	private String[] invoiceType;

	public String getAreaName() {
		return areaName;
	}

	public List<YJLModelPartsShopCarts> getCarts() {
		return carts;
	}

	public String getCode() {
		return code;
	}

	public String getDelivery() {
		return delivery;
	}

	public String[] getDeliveryType() {
		return deliveryType;
	}

	public int getId() {
		return id;
	}

	public String[] getInvoiceType() {
		return invoiceType;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getPartnerKey() {
		return partnerKey;
	}

	public String[] getPaymentType() {
		return paymentType;
	}

	public String getRemarks() {
		return remarks;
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

	public String getStatus() {
		return status;
	}

	public String getTransport() {
		return transport;
	}

	public String[] getTransportType() {
		return transportType;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setCarts(List<YJLModelPartsShopCarts> carts) {
		this.carts = carts;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public void setDeliveryType(String[] deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInvoiceType(String[] invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setPartnerKey(String partnerKey) {
		this.partnerKey = partnerKey;
	}

	public void setPaymentType(String[] paymentType) {
		this.paymentType = paymentType;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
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

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public void setTransportType(String[] transportType) {
		this.transportType = transportType;
	}
}

/*
 * Wraps a list of YJLModelPartsShopCart rows with one promptlyPay flag. rows stays null until
 * setRows is called and is returned as stored, not copied.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.util.List;

public class YJLModelPartsShop {

	private boolean promptlyPay;
	private List<YJLModelPartsShopCart> rows;

	public List<YJLModelPartsShopCart> getRows() {
		return rows;
	}

	public boolean isPromptlyPay() {
		return promptlyPay;
	}

	public void setPromptlyPay(boolean promptlyPay) {
		this.promptlyPay = promptlyPay;
	}

	public void setRows(List<YJLModelPartsShopCart> rows) {
		this.rows = rows;
	}
}

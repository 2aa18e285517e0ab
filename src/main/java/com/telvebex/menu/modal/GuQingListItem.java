/*
 * Carries one food row with its number, name, unit and size, plus its initial, sold, remaining and
 * altered quantities, all as plain strings. Nothing here parses them or checks that they agree, so
 * callers must convert the text and keep the amounts consistent.
 */
package com.telvebex.menu.modal;

public class GuQingListItem {
	private String foodno;
	private String foodName;
	private String unitName;
	private String itemsize;
	private String initQty;
	private String saleQty;
	private String leftQty;
	private String AlterQty;

	public String getFoodno() {
		return foodno;
	}

	public void setFoodno(String foodno) {
		this.foodno = foodno;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getItemsize() {
		return itemsize;
	}

	public void setItemsize(String itemsize) {
		this.itemsize = itemsize;
	}

	public String getInitQty() {
		return initQty;
	}

	public void setInitQty(String initQty) {
		this.initQty = initQty;
	}

	public String getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(String saleQty) {
		this.saleQty = saleQty;
	}

	public String getLeftQty() {
		return leftQty;
	}

	public void setLeftQty(String leftQty) {
		this.leftQty = leftQty;
	}

	public String getAlterQty() {
		return AlterQty;
	}

	public void setAlterQty(String alterQty) {
		// The field name starts with a capital letter and differs from the parameter, so the
		// assignment works without "this.".
		AlterQty = alterQty;
	}

}

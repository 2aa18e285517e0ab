/*
 * Describes one sale line of a desk, keeping every field as the string it was set to. Helper
 * methods interpret those strings. getTotalMoney parses the quantity and price, canChengZhong
 * reads one character of flagGroup, the print-state methods map havePrtFlag, and isSuitDetail
 * tests foodType. Each comparison puts the literal first, so a null field gives false instead of
 * throwing.
 */
package com.telvebex.menu.modal;

import com.telvebex.common.utility.StringUtils;

public class RowDeskSaleList {
	private String flagGroup;
	private String itemSeq;
	private String pluno;
	private String pluName;
	private String unitName;
	private String itemSize;
	private String saleQty;
	private String salePrice; // 当前销售卖价
	private String sellWay;
	private String havePrtFlag; // 是否有打印标记
	

	private String bcatname;
	private String bcatno;
	private String scatName;
	private String scatno;
	
	private String foodType;

	public String getFlagGroup() {
		return flagGroup;
	}

	public void setFlagGroup(String flagGroup) {
		this.flagGroup = flagGroup;
	}

	public String getItemSeq() {
		return itemSeq;
	}

	public void setItemSeq(String itemSeq) {
		this.itemSeq = itemSeq;
	}

	public String getPluno() {
		return pluno;
	}

	public void setPluno(String pluno) {
		this.pluno = pluno;
	}

	public String getPluName() {
		return pluName;
	}

	public void setPluName(String pluName) {
		this.pluName = pluName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getItemSize() {
		return itemSize;
	}

	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}

	public String getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(String saleQty) {
		this.saleQty = saleQty;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getSellWay() {
		return sellWay;
	}

	public void setSellWay(String sellWay) {
		this.sellWay = sellWay;
	}

	public String getHavePrtFlag() {
		return havePrtFlag;
	}

	public void setHavePrtFlag(String havePrtFlag) {
		this.havePrtFlag = havePrtFlag;
	}

	public String getBcatname() {
		return bcatname;
	}

	public void setBcatname(String bcatname) {
		this.bcatname = bcatname;
	}

	public String getBcatno() {
		return bcatno;
	}

	public void setBcatno(String bcatno) {
		this.bcatno = bcatno;
	}

	public String getScatName() {
		return scatName;
	}

	public void setScatName(String scatName) {
		this.scatName = scatName;
	}

	public String getScatno() {
		return scatno;
	}

	public void setScatno(String scatno) {
		this.scatno = scatno;
	}

	public String getFoodType() {
		return foodType;
	}

	public void setFoodType(String foodType) {
		this.foodType = foodType;
	}

	public float getTotalMoney() {
		// Text that cannot be parsed counts as 0. For example, saleQty "2" and salePrice "12.5"
		// give 25.0, and a missing price gives 0. The product is a float, so it may not be exact.
		float qty = StringUtils.parseToFloat(saleQty, 0);
		float price = StringUtils.parseToFloat(salePrice, 0);
		return qty * price;
	}

	public boolean canChengZhong() {
		boolean blRes = false;
		if (StringUtils.isEmptyString(flagGroup) == false) {
			// The flag is the second character, but the length must be greater than 2. So "NYN"
			// gives true, while "NY" gives false.
			if (flagGroup.length() > 2) {
				String flag = flagGroup.substring(1, 2);
				blRes = "Y".equals(flag);
			}
		}
		return blRes;
	}
	/**
	 * The values "0", "1" and "2" each select one state, and any other value, including null,
	 * makes all three methods false.
	 */
	public boolean isPrintStateJiQi(){
		return "0".equals(this.havePrtFlag);
	}
	
	public boolean isPrintStateDengJiao(){
		return "1".equals(this.havePrtFlag);
	}
	
	public boolean isPrintStateBuChu(){
		return "2".equals(this.havePrtFlag);
	}
	
	public boolean isSuitDetail(){
		return "M".equals(this.foodType);
	}

}

/*
 * Holds one desk's number, name, usage flag, customer count and total amount, all as strings. Only
 * isDeskUsed interprets any of them.
 */
package com.telvebex.menu.modal;

public class DeskInfo {
	private String deskNo;
	private String deskName ;
	private String useIndex ;
	private String custNumber ;
	private String totalAmt ;

	public String getDeskNo() {
		return deskNo;
	}

	public void setDeskNo(String deskNo) {
		this.deskNo = deskNo;
	}

	public String getDeskName() {
		return deskName;
	}

	public void setDeskName(String deskName) {
		this.deskName = deskName;
	}

	public String getUseIndex() {
		return useIndex;
	}

	public void setUseIndex(String useIndex) {
		this.useIndex = useIndex;
	}

	public String getCustNumber() {
		return custNumber;
	}

	public void setCustNumber(String custNumber) {
		this.custNumber = custNumber;
	}

	public String getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}
	
	public boolean isDeskUsed(){
		// Only the exact value "1" counts as used. useIndex must be set first, because a null
		// value throws a NullPointerException here.
		return useIndex.equals("1");
	}
}

/*
 * Collects the fields of one client command and serializes them to an XML string. Setters store
 * values as given, and getters turn null into an empty string, so innerClientCommandNode always
 * writes every element, empty when unset. toString wraps that node in a ClientCommand root after
 * the gb2312 declaration from CommandBase.
 */
package com.telvebex.core.model;

import android.content.Context;
import android.text.TextUtils;

public class MenuCommand extends CommandBase{
	/**终端号*/
	private String posNo;
	/**收银员编号*/
	private String cashierID;
	/**命令*/
	private String command;
	/**用户ID*/
	private String userID;
	/**用户密码*/
	private String userPassword;
	/**台号*/
	private String deskNo;
	/**就座人数*/
	private String custCount;
	/**服务员*/
	private String waiterMan;
	/**源台*/
	private String sourceDeskNo;
	/**目标台*/
	private String destDeskNo;
	/**商品分类编号*/
	private String catNo;
	/**商品编号*/
	private String foodNo;
	/**商品数量*/
	private String foodQty;
	/**退单原因*/
	private String returnReason;
	/**房间号*/
	private String roomNo;
	/**点菜项目编号*/
	private String itemSeq;
	
	/**
	 * Setters accept any value, null included, without checks; escaping happens only when the XML
	 * is built.
	 */
	public void setPosNo(String pos_no) {
		posNo = pos_no;
	}

	public void setCashierID(String cashier) {
		cashierID = cashier;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setUserID(String id) {
		userID = id;
	}

	public void setUserPassword(String password) {
		userPassword = password;
	}
	public void setDeskNo(String val) {
		deskNo = val;
	}

	public void setCustCount(String val) {
		custCount = val;
	}

	public void setWaiterMan(String val) {
		waiterMan = val;
	}

	public void setSourceDeskNo(String val) {
		sourceDeskNo = val;
	}

	public void setDestDeskNo(String val) {
		destDeskNo = val;
	}

	public void setCatNo(String val) {
		catNo = val;
	}

	public void setFoodNo(String val) {
		foodNo = val;
	}

	public void setFoodQty(String val) {
		foodQty = val;
	}

	public void setReturnReason(String val) {
		returnReason = val;
	}

	public void setRoomNo(String val) {
		roomNo = val;
	}

	public void setItemSeq(String val) {
		itemSeq = val;
	}
	
	/**
	 * Mapping null to an empty string keeps the text 'null' out of the XML; every getter below
	 * follows the same rule.
	 */
	public String getPosNo() {
		return posNo == null ? "" :posNo;
	}

	public String getCashierID() {
		return cashierID == null ? "" :cashierID;
	}

	public String getCommand() {
		return command == null ? "" :command;
	}

	public String getUserID() {
		return userID == null ? "" :userID;
	}

	public String getUserPassword() {
		return userPassword == null ? "" :userPassword;
	}
	
	public String getDeskNo() {
		return deskNo == null ? "" : deskNo;
	}

	public String getCustCount() {
		return custCount == null ? "" : custCount;
	}

	public String getWaiterMan() {
		return waiterMan == null ? "" : waiterMan;
	}

	public String getSourceDeskNo() {
		return sourceDeskNo == null ? "" : sourceDeskNo;
	}

	public String getDestDeskNo() {
		return destDeskNo == null ? "" : destDeskNo;
	}

	public String getCatNo() {
		return catNo == null ? "" : catNo;
	}

	public String getFoodNo() {
		return foodNo == null ? "" : foodNo;
	}

	public String getFoodQty() {
		return foodQty == null ? "" : foodQty;
	}

	public String getReturnReason() {
		return returnReason == null ? "" : returnReason;
	}

	public String getRoomNo() {
		return roomNo == null ? "" : roomNo;
	}

	public String getItemSeq() {
		return itemSeq == null ? "" : itemSeq;
	}
	
	/**
	 * getUniqueNo uses the context passed here for its ANDROID_ID fallback.
	 */
	public MenuCommand(Context context) {
		super(context);
	}
	
	/**
	 * Builds the child elements in a fixed order, from DevSerial to itemseq, with no enclosing
	 * root, so toString or another caller can wrap them. Field values pass through
	 * TextUtils.htmlEncode, so the desk number 'A&B' is written as <DeskNo>A&amp;B</DeskNo>.
	 */
	public String innerClientCommandNode() {
		String xml = "";
		xml = xml + "<DevSerial>";
		// The device identifier goes in unescaped, unlike every field value below.
		xml = xml + getUniqueNo();
		xml = xml + "</DevSerial>";
		xml = xml + "<OutEncoding>";
		// Always the literal UTF8, whatever encoding the declaration from toString names.
		xml = xml + "UTF8";
		xml = xml + "</OutEncoding>";
		xml = xml + "<PosNo>";
		xml = xml + TextUtils.htmlEncode(getPosNo());
		xml = xml + "</PosNo>";
		xml = xml + "<CashierID>";
		xml = xml + TextUtils.htmlEncode(getCashierID());
		xml = xml + "</CashierID>";
		xml = xml + "<Command>";
		xml = xml + TextUtils.htmlEncode(getCommand());
		xml = xml + "</Command>";
		xml = xml + "<UserID>";
		xml = xml + TextUtils.htmlEncode(getUserID());
		xml = xml + "</UserID>";
		xml = xml + "<UserPassword>";
		xml = xml + TextUtils.htmlEncode(getUserPassword());
		xml = xml + "</UserPassword>";
		xml = xml + "<DeskNo>";
		xml = xml + TextUtils.htmlEncode(getDeskNo());
		xml = xml + "</DeskNo>";
		xml = xml + "<CustCount>";
		xml = xml + TextUtils.htmlEncode(getCustCount());
		xml = xml + "</CustCount>";
		xml = xml + "<WaiterMan>";
		xml = xml + TextUtils.htmlEncode(getWaiterMan());
		xml = xml + "</WaiterMan>";
		xml = xml + "<SourceDeskNo>";
		xml = xml + TextUtils.htmlEncode(getSourceDeskNo());
		xml = xml + "</SourceDeskNo>";
		xml = xml + "<DestDeskNo>";
		xml = xml + TextUtils.htmlEncode(getDestDeskNo());
		xml = xml + "</DestDeskNo>";
		xml = xml + "<CatNo>";
		xml = xml + TextUtils.htmlEncode(getCatNo());
		xml = xml + "</CatNo>";
		xml = xml + "<FoodNo>";
		xml = xml + TextUtils.htmlEncode(getFoodNo());
		xml = xml + "</FoodNo>";
		xml = xml + "<FoodQty>";
		xml = xml + TextUtils.htmlEncode(getFoodQty());
		xml = xml + "</FoodQty>";
		xml = xml + "<ReturnReason>";
		xml = xml + TextUtils.htmlEncode(getReturnReason());
		xml = xml + "</ReturnReason>";
		xml = xml + "<RoomNo>";
		xml = xml + TextUtils.htmlEncode(getRoomNo());
		xml = xml + "</RoomNo>";
		// This tag name is lowercase, unlike the other elements, and is written exactly so.
		xml = xml + "<itemseq>";
		xml = xml + TextUtils.htmlEncode(getItemSeq());
		xml = xml + "</itemseq>";
		return xml;
	}
	
	/**
	 * With only the command 'X' set, the output is the declaration, then
	 * <ClientCommand><DevSerial>…</DevSerial><OutEncoding>UTF8</OutEncoding><PosNo></PosNo>…<Command>X</Command>…
	 * and finally </ClientCommand>. Each call reads the device identifier again.
	 */
	public String toString() {
		String xml = "";
		xml = xml + head;
		xml = xml + "<ClientCommand>";
		xml = xml + innerClientCommandNode();
		xml = xml + "</ClientCommand>";
		return xml;
	}
}

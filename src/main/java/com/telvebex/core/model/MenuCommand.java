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
	private String sourceDesNo;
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

	public void setSourceDesNo(String val) {
		sourceDesNo = val;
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

	public String getSourceDesNo() {
		return sourceDesNo == null ? "" : sourceDesNo;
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
	
	public MenuCommand(Context context) {
		super(context);
	}
	
	public String innerClientCommandNode() {
		String stuff = "";
		stuff = stuff + "<DevSerial>";
		stuff = stuff + getUniqueNo();
		stuff = stuff + "</DevSerial>";
		stuff = stuff + "<OutEncoding>";
		stuff = stuff + "UTF8";
		stuff = stuff + "</OutEncoding>";
		stuff = stuff + "<PosNo>";
		stuff = stuff + TextUtils.htmlEncode(getPosNo());
		stuff = stuff + "</PosNo>";
		stuff = stuff + "<CashierID>";
		stuff = stuff + TextUtils.htmlEncode(getCashierID());
		stuff = stuff + "</CashierID>";
		stuff = stuff + "<Command>";
		stuff = stuff + TextUtils.htmlEncode(getCommand());
		stuff = stuff + "</Command>";
		stuff = stuff + "<UserID>";
		stuff = stuff + TextUtils.htmlEncode(getUserID());
		stuff = stuff + "</UserID>";
		stuff = stuff + "<UserPassword>";
		stuff = stuff + TextUtils.htmlEncode(getUserPassword());
		stuff = stuff + "</UserPassword>";
		stuff = stuff + "<DeskNo>";
		stuff = stuff + TextUtils.htmlEncode(getDeskNo());
		stuff = stuff + "</DeskNo>";
		stuff = stuff + "<CustCount>";
		stuff = stuff + TextUtils.htmlEncode(getCustCount());
		stuff = stuff + "</CustCount>";
		stuff = stuff + "<WaiterMan>";
		stuff = stuff + TextUtils.htmlEncode(getWaiterMan());
		stuff = stuff + "</WaiterMan>";
		stuff = stuff + "<SourceDeskNo>";
		stuff = stuff + TextUtils.htmlEncode(getSourceDesNo());
		stuff = stuff + "</SourceDeskNo>";
		stuff = stuff + "<DestDeskNo>";
		stuff = stuff + TextUtils.htmlEncode(getDestDeskNo());
		stuff = stuff + "</DestDeskNo>";
		stuff = stuff + "<CatNo>";
		stuff = stuff + TextUtils.htmlEncode(getCatNo());
		stuff = stuff + "</CatNo>";
		stuff = stuff + "<FoodNo>";
		stuff = stuff + TextUtils.htmlEncode(getFoodNo());
		stuff = stuff + "</FoodNo>";
		stuff = stuff + "<FoodQty>";
		stuff = stuff + TextUtils.htmlEncode(getFoodQty());
		stuff = stuff + "</FoodQty>";
		stuff = stuff + "<ReturnReason>";
		stuff = stuff + TextUtils.htmlEncode(getReturnReason());
		stuff = stuff + "</ReturnReason>";
		stuff = stuff + "<RoomNo>";
		stuff = stuff + TextUtils.htmlEncode(getRoomNo());
		stuff = stuff + "</RoomNo>";
		stuff = stuff + "<itemseq>";
		stuff = stuff + TextUtils.htmlEncode(getItemSeq());
		stuff = stuff + "</itemseq>";
		return stuff;
	}
	
	public String toString() {
		String stuff = "";
		stuff = stuff + head;
		stuff = stuff + "<ClientCommand>";
		stuff = stuff + innerClientCommandNode();
		stuff = stuff + "</ClientCommand>";
		return stuff;
	}
}

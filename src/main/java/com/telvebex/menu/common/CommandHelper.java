/*
 * Factory methods that each build one request for the server: a command bound to the given
 * context, a fixed command name, the POS number from the shared configuration, then the fields
 * that operation needs. Several fill the user or cashier ID from the configured user code instead
 * of a parameter. The methods only fill fields and return the command; they send nothing.
 * packCommand is the exception in shape, building a PackCommand from the shared order state rather
 * than from its parameters.
 */
package com.telvebex.menu.common;

import android.content.Context;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.model.MenuCommand;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.OrderManager;

public class CommandHelper {
	// 登录
	public static MenuCommand loginCommand(Context context, String userID, String userPassword) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("LogIn");
		// The POS number is read from the shared configuration on every call, so a changed setting
		// applies to the next command built.
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(userID);
		command.setUserPassword(userPassword);
		return command;
	}

	// 获取升级文件名称
	public static MenuCommand downloadCommand(Context context) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("GetUpFileName");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		// Here the configured user code goes into the cashier ID field, not the user ID field.
		command.setCashierID(ConfigManager.sharedConfig().getUserCode());
		return command;
	}

	// 取企业餐台状态
	public static MenuCommand roomDeskStateCommand(Context context) {
		MenuCommand command = new MenuCommand(context);
		// Only the command name and POS number are set; no user or desk is sent.
		command.setCommand("GetRoomDeskState");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		return command;
	}

	// 取估清菜品列表
	public static MenuCommand gqFoodListCommand(Context context) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("GetGqFoodList");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		return command;
	}

	// 修改密码
	public static MenuCommand changePasswordCommand(Context context, String userID, String newPassword) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("ChangePassword");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(userID);
		// The new password travels in the same field that loginCommand uses for the login
		// password, and userID names the account being changed.
		command.setUserPassword(newPassword);
		return command;
	}

	// 开台
	public static MenuCommand kaiTaiCommand(Context context, String deskNo, String CustCount, String WaiterMan) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("KaiTai");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setDeskNo(deskNo);
		// The customer count and waiter are passed through as strings with no checking.
		command.setCustCount(CustCount);
		command.setWaiterMan(WaiterMan);
		return command;
	}

	// 换台
	public static MenuCommand huanTaiCommand(Context context, String SourceDeskNo, String DestDeskNo) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("ChangeDesk");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setSourceDeskNo(SourceDeskNo);
		command.setDestDeskNo(DestDeskNo);
		return command;
	}

	// 并台
	public static MenuCommand bingTaiCommand(Context context, String SourceDeskNo, String DestDeskNo) {
		MenuCommand command = new MenuCommand(context);
		// Same fields as the change-desk command; only the command name differs, so the two are
		// told apart by name alone.
		command.setCommand("MergeDesk");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setSourceDeskNo(SourceDeskNo);
		command.setDestDeskNo(DestDeskNo);
		return command;
	}

	// 改台
	public static MenuCommand gaiTaiCommand(Context context, String deskNo, String CustCount, String WaiterMan) {
		MenuCommand command = new MenuCommand(context);
		// Same fields as the open-desk command, sent under a different command name.
		command.setCommand("EditDesk");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setDeskNo(deskNo);
		command.setCustCount(CustCount);
		command.setWaiterMan(WaiterMan);
		return command;
	}

	// 撤台
	public static MenuCommand cheTaiCommand(Context context, String deskNo) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("CancelDesk");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		// Only the desk number identifies the desk to cancel.
		command.setDeskNo(deskNo);
		return command;
	}

	// 台催菜
	public static MenuCommand deskHurryCommand(Context context, String deskNo) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("DeskHurry");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		// The hurry and mark-served commands take the user ID from the configured user code, not
		// from a parameter.
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		return command;
	}

	// 类别催菜
	public static MenuCommand catHurryCommand(Context context, String deskNo, String catno) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("CatHurry");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		// The category number narrows the request to one category at the desk.
		command.setCatNo(catno);
		return command;
	}

	// 菜品催菜
	public static MenuCommand foodHurryCommand(Context context, String deskNo, String FoodNo) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("FoodHurry");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		// The food number narrows the request to one dish at the desk.
		command.setFoodNo(FoodNo);
		return command;
	}

	// 台划菜
	public static MenuCommand deskWakeUpCommand(Context context, String deskNo) {
		MenuCommand command = new MenuCommand(context);
		// Mirrors the desk hurry command, with a different command name.
		command.setCommand("DeskWakeUp");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		return command;
	}

	// 类别划菜
	public static MenuCommand catWakeUpCommand(Context context, String deskNo, String CatNo) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("CatWakeUp");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		command.setCatNo(CatNo);
		return command;
	}

	// 菜品划菜
	public static MenuCommand foodWakeUpCommand(Context context, String deskNo, String FoodNo) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("FoodWakeUp");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		command.setFoodNo(FoodNo);
		return command;
	}

	// 取台帐
	public static MenuCommand deskSaleListCommand(Context context, String deskNo) {
		MenuCommand command = new MenuCommand(context);
		// No user ID is set for this query.
		command.setCommand("GetDeskSaleList");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setDeskNo(deskNo);
		return command;
	}

	// 退菜
	public static MenuCommand tuiCaiCommand(Context context, String deskNo, String FoodNo, String FoodQty, String ReturnReason, String ItemSeq) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("ReturnFood");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		// This overload takes the cashier from the configured user code.
		command.setCashierID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		command.setFoodNo(FoodNo);
		command.setFoodQty(FoodQty);
		command.setReturnReason(ReturnReason);
		command.setItemSeq(ItemSeq);
		return command;
	}

	// 退菜
	public static MenuCommand tuiCaiCommand(Context context, String cashierID, String deskNo, String FoodNo, String FoodQty, String ReturnReason, String ItemSeq) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("ReturnFood");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		// This overload takes the cashier ID from the caller instead of the configuration; all
		// other fields match the overload above.
		command.setCashierID(cashierID);
		command.setDeskNo(deskNo);
		command.setFoodNo(FoodNo);
		command.setFoodQty(FoodQty);
		command.setReturnReason(ReturnReason);
		command.setItemSeq(ItemSeq);
		return command;
	}

	// 称重
	public static MenuCommand chengZhongCommand(Context context, String deskNo, String FoodNo, String FoodQty, String ItemSeq) {
		MenuCommand command = new MenuCommand(context);
		// Carries the same desk, food, quantity and item sequence fields as a return, with no
		// reason.
		command.setCommand("ConfirmQty");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setCashierID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		command.setFoodNo(FoodNo);
		command.setFoodQty(FoodQty);
		command.setItemSeq(ItemSeq);
		return command;
	}

	// 检查服务器状态
	public static MenuCommand checkServerStatusCommand(Context context) {
		MenuCommand command = new MenuCommand(context);
		command.setCommand("CheckServerStatus");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		return command;
	}
	
	// 打印联单
	public static MenuCommand printBillCommand(Context context, String deskNo) {
		MenuCommand command = new MenuCommand(context);
		// Unlike most queries, this one also sends the configured user code as the user ID.
		command.setCommand("PrintDeskBill");
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setUserID(ConfigManager.sharedConfig().getUserCode());
		command.setDeskNo(deskNo);
		return command;
	}
	
	//下单
	public static PackCommand packCommand(Context context, String UniqueFlowNo) 
	{
		PackCommand command = new PackCommand(context);
		// A PackCommand is used because an order needs the remark, detail and flow number fields
		// that its toString writes.
		command.setCommand("OrderPack");
		command.setUniqueFlowNo(UniqueFlowNo);
		command.setPosNo(ConfigManager.sharedConfig().getPosNumber());
		command.setCashierID(ConfigManager.sharedConfig().getUserCode());
		
		// If the order has no waiter per StringUtils.isEmptyString, the configured user code is
		// used, so a Waiter of "" with user code "007" sends WaiterMan "007".
		if (StringUtils.isEmptyString(OrderManager.sharedManager().Waiter))
			command.setWaiterMan(ConfigManager.sharedConfig().getUserCode());
		else
			command.setWaiterMan(OrderManager.sharedManager().Waiter);
		// Desk and customer count are read from the shared order state at the moment the command
		// is built.
		command.setDeskNo(OrderManager.sharedManager().TableNo);
		command.setCustCount(OrderManager.sharedManager().CusNum);
		// Passing false fills the default remark and true the manual remark; swapping the flags
		// would swap the two XML elements.
		command.setOrdRemarkDef(OrderManager.sharedManager().buildTasteSendData(false));
		command.setOrdRemarkManual(OrderManager.sharedManager().buildTasteSendData(true));
		// The order detail is later written into the XML without escaping, unlike the remarks.
		command.setOrderDetail(OrderManager.sharedManager().buildSendPack());
		
		return command;
	}
}

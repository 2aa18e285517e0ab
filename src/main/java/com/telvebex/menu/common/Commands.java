/*
 * Builds the request objects that the menu client sends for login, upgrades, table status and
 * changes, sold-out lists, rush and wake-up calls, returns, bill printing and takeaway orders.
 * Each static factory makes a new MenuCommand, or a PackCommand for takeaway, tied to the
 * application instance. It sets a fixed request name and the POS number from the shared Config,
 * then copies in its arguments. Nothing is sent or cached here, so the caller owns the returned
 * command and decides when to send it.
 */
package com.telvebex.menu.common;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.model.MenuCommand;
import com.telvebex.menu.bll.Config;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.ui.shared.MenuApplication;

/**
 * 数据封装类,封装数据请求
 *
 */
public class Commands {
    /**
     * 用户登录
     *
     * @param name：  用户名
     * @param passwd：密码
     */
    public static MenuCommand loginCommand(String name, String passwd) {
        // A fresh command is built on every call, so two calls never share state, and changing one
        // returned command does not affect another.
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        // The request name is a fixed literal. kaiTaiCommand and gaiTaiCommand fill exactly the
        // same fields, as do huanTaiCommand and bingTaiCommand, so within each pair this string is
        // the only difference.
        cmd.setCommand("LogIn");
        // The POS number is read from Config when the command is built. A command built before the
        // configuration changes keeps the old number.
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        // Here the user ID is the name the caller passes in. The rush and wake-up builders instead
        // put the configured user code into this field.
        cmd.setUserID(name);
        cmd.setUserPassword(passwd);

        return cmd;
    }

    /* 升级码*/

    /**
     * 下载升级包
     */
    public static MenuCommand downloadCommand() {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("GetUpFileName");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        // The configured user code goes into the cashier field, as in tuiCaiCommand and
        // packCommand. The rush and wake-up builders put it into the user ID field instead.
        cmd.setCashierID(Config.sharedConfig().getUserCode());

        return cmd;
    }

    /* 餐台处理*/
    /**
     * 获取台位使用状况
     *
     */
    public static MenuCommand roomDeskStateCommand() {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("GetRoomDeskState");
        // Only the request name and POS number are set, with no table or user fields;
        // gqFoodListCommand and checkServerStatusCommand follow the same shape.
        cmd.setPosNo(Config.sharedConfig().getPosNumber());

        return cmd;
    }

    /**
     * 获取沽清菜品列表
     */
    public static MenuCommand gqFoodListCommand() {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("GetGqFoodList");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());

        return cmd;
    }

    /**
     * 修改密码
     *
     * @param userId:      用户名
     * @param newPassword: 新密码
     */
    public static MenuCommand changePasswordCommand(String userId, String newPassword) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("ChangePassword");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        // The user ID comes from the caller and is not checked against the configured user code,
        // so any user ID passed in is sent as given.
        cmd.setUserID(userId);
        cmd.setUserPassword(newPassword);

        return cmd;
    }

    /**
     * 开台
     *
     * @param deskNo:  台位号
     * @param CusNum:  用餐人数
     * @param Waiter： 服务员
     */
    public static MenuCommand kaiTaiCommand(String deskNo, String CusNum, String Waiter) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("KaiTai");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setDeskNo(deskNo);
        // The guest count and waiter are passed as strings and are not parsed or checked here, so
        // an empty or non-numeric count is sent as given.
        cmd.setCustCount(CusNum);
        cmd.setWaiterMan(Waiter);

        return cmd;
    }

    /**
     * 换台
     *
     * @param srcDeskNo
     * @param dstDeskNo
     */
    public static MenuCommand huanTaiCommand(String srcDeskNo, String dstDeskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("ChangeDesk");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        // The first argument is the source and the second the destination. Swapping them reverses
        // the direction of the change or merge.
        cmd.setSourceDeskNo(srcDeskNo);
        cmd.setDestDeskNo(dstDeskNo);

        return cmd;
    }

    /**
     * 并台
     *
     * @param srcDeskNo
     * @param dstDeskNo
     */
    public static MenuCommand bingTaiCommand(String srcDeskNo, String dstDeskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("MergeDesk");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setSourceDeskNo(srcDeskNo);
        cmd.setDestDeskNo(dstDeskNo);

        return cmd;
    }

    /**
     * 改台
     *
     * @param deskNo	台位号
     * @param CusNum	用餐人数
     * @param Waiter	服务员
     */
    public static MenuCommand gaiTaiCommand(String deskNo, String CusNum, String Waiter) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("EditDesk");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setDeskNo(deskNo);
        cmd.setCustCount(CusNum);
        cmd.setWaiterMan(Waiter);

        return cmd;
    }

    /**
     * 撤台
     *
     * @param deskNo
     */
    public static MenuCommand cheTaiCommand(String deskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("CancelDesk");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setDeskNo(deskNo);

        return cmd;
    }

	/* 催菜操作 */
    /**
     * 餐台催菜
     *
     * @param deskNo：台位号
     */
    public static MenuCommand deskHurryCommand(String deskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("DeskHurry");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        // Rush and wake-up requests take their user ID from the configured user code, so they
        // carry whoever is signed in to Config at build time.
        cmd.setUserID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);

        return cmd;
    }

    /**
     * 类型催菜
     *
     * @param deskNo：台位
     * @param catNo:   类型
     */
    public static MenuCommand catHurryCommand(String deskNo, String catNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("CatHurry");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setUserID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);
        // A category rush sends the category number together with the table number. The food-level
        // builders send a food number in this place instead.
        cmd.setCatNo(catNo);

        return cmd;
    }

    /**
     * 商品催菜
     *
     * @param deskNo：台位
     */
    public static MenuCommand foodHurryCommand(String deskNo, String foodNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("FoodHurry");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setUserID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);
        cmd.setFoodNo(foodNo);

        return cmd;
    }

	/* 叫醒台位 */
    /**
     * 叫醒台位
     *
     * @param deskNo: 台位
     */
    public static MenuCommand deskWakeUpCommand(String deskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("DeskWakeUp");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setUserID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);

        return cmd;
    }

    /**
     * 类型叫醒
     *
     * @param deskNo：台位
     * @param catNo:   类型
     */
    public static MenuCommand catWakeUpCommand(String deskNo, String catNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("CatWakeUp");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setUserID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);
        cmd.setCatNo(catNo);

        return cmd;
    }

    /**
     * 商品叫醒
     *
     * @param deskNo：台位
     */
    public static MenuCommand foodWakeUpCommand(String deskNo, String foodNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("FoodWakeUp");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setUserID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);
        cmd.setFoodNo(foodNo);

        return cmd;
    }

    /**
     * 获取台位已点菜单
     *
     * @param deskNo：台位号
     */
    public static MenuCommand deskSaleListCommand(String deskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("GetDeskSaleList");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setDeskNo(deskNo);

        return cmd;
    }

    /**
     * 退菜操作
     *
     * @param deskNo：台位号
     * @param foodQty: 菜品数量
     * @param foodNo： 菜品编号
     * @param reason： 退菜原因
     * @return 返回指令
     */
    public static MenuCommand tuiCaiCommand(String deskNo, String foodNo, String foodQty, String reason) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        // The arguments are taken in the order deskNo, foodNo, foodQty, reason. The Javadoc lists
        // quantity before food number, so callers must follow the signature, not the Javadoc
        // order.
        cmd.setCommand("ReturnFood");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setCashierID(Config.sharedConfig().getUserCode());
        cmd.setDeskNo(deskNo);
        cmd.setFoodNo(foodNo);
        cmd.setFoodQty(foodQty);
        cmd.setReturnReason(reason);

        return cmd;
    }

    /**
     * 检查服务器状态
     *
     * @return 返回指令
     */
    public static MenuCommand checkServerStatusCommand() {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("CheckServerStatus");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());

        return cmd;
    }

    /**
     * 打印操作
     *
     * @param deskNo：台位号
     */
    public static MenuCommand printBillCommand(String deskNo) {
        MenuCommand cmd = new MenuCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("PrintDeskBill");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setDeskNo(deskNo);

        return cmd;
    }

	/* 外卖 */

    /**
     * 外卖下单
     */
    public static PackCommand packCommand() {
        // Unlike the other builders, this one takes its table, guest count, waiter and order
        // content from the shared OrderManager, not from arguments. The order must therefore be
        // filled in before the call.
        PackCommand cmd = new PackCommand(MenuApplication.getApplicationInstance());
        cmd.setCommand("OrderPack");
        cmd.setPosNo(Config.sharedConfig().getPosNumber());
        cmd.setCashierID(Config.sharedConfig().getUserCode());
        // If the order has no waiter, the current user code is used as the waiter. For example, an
        // empty Waiter with user code "007" sends "007"; a Waiter of "12" sends "12".
        if (StringUtils.isEmptyString(OrderManager.sharedManager().Waiter)) {
            cmd.setWaiterMan(Config.sharedConfig().getUserCode());
        } else {
            cmd.setWaiterMan(OrderManager.sharedManager().Waiter);
        }
        cmd.setDeskNo(OrderManager.sharedManager().TableNo);
        cmd.setCustCount(OrderManager.sharedManager().CusNum);

        // buildTasteSendData(false) fills the default remarks and buildTasteSendData(true) fills
        // the manual ones. Both are built at this moment, so later edits to the order are not
        // reflected.
        cmd.setOrdRemarkDef(OrderManager.sharedManager().buildTasteSendData(false));
        cmd.setOrdRemarkManual(OrderManager.sharedManager().buildTasteSendData(true));
        cmd.setOrderDetail(OrderManager.sharedManager().buildSendPack());

        return cmd;
    }

}

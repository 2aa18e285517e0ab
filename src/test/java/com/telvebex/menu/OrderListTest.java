/*
 * These are Robolectric tests of the order list screen: editing lines, reusing row views, sending
 * to a table, gifting through an authoriser, store-account password hashes, and holding and
 * restoring orders. Order state lives in the OrderManager singleton, which the tests change
 * directly through om() and check on the screen, in toasts, in started popups and in pos()
 * replies. Popups are separate activities, opened with openPopup, with their results fed back
 * through returnResult or closePopup.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.CashierInfo;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.TasteInfo;
import com.telvebex.menu.ui.OrderListActivity;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.pop.PopLogin;
import com.telvebex.menu.ui.shared.PopConfirm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 to 20: the order list, sending it to a table, gifts, holding and restoring. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends StandInTest {

    private OrderListActivity list;

    @Before
    public void menu() throws Exception {
        menuData();
        // The order manager is shared across tests, so clearing it keeps earlier lines out of the
        // amounts.
        OrderManager.sharedManager().clearAll();
        // With logout after order turned off, a login survives a successful send, so later sends
        // in one test need no new login.
        ConfigManager.sharedConfig().setLogoutAfterOrder(false);
    }

    private static OrderManager om() {
        return OrderManager.sharedManager();
    }

    /** Puts dishes on the order as the dish grid's add button does. */
    private static void add(String foodNo, float qty) {
        // Looks the dish up by number among the dishes on sale, so an unknown number adds nothing.
        for (FoodInfo f : new FoodInfo().getAllSaleFood())
            if (f.FoodNo.equals(foodNo))
                om().addFood(f, qty);
    }

    private void openList() {
        list = Robolectric.setupActivity(OrderListActivity.class);
        // Forgets the activities started while opening, so later checks see only new ones.
        forgetStarted(list);
    }

    private View row(String name) {
        for (int i = 0; i < count(content(list), R.id.foodList); i++) {
            View row = cell(content(list), R.id.foodList, i);
            // Matches by prefix, so the name need not be the row's whole text.
            if (text(row, R.id.tvName).startsWith(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    private void waitForAmount(String amount) throws Exception {
        // The amount can change after the click returns, so this polls the label for the prefixed
        // amount text.
        waitFor(() -> text(content(list), R.id.tvAmount).equals("金额: " + amount));
    }

    /** Types into the one-line popup that a row opened and hands the value back. */
    private void enter(String value) throws Exception {
        // The row click started a one-line input popup; its result is handed back to the list.
        Activity pop = openPopup(list);
        type(pop, R.id.edtLine1, value);
        click(content(pop), "确定");
        returnResult(list, pop);
    }

    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, and the reset makes the next getLatestAlertDialog
        // see only a new dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    @Test
    public void editQuantitiesPricesPrintStatesAndRemoveLines() throws Exception {
        add("2001", 1);
        add("1003", 1);
        openList();
        // Dish 2001 costs 12.00 and market-price dish 1003 starts at 0, so the total is 12.00.
        waitForAmount("12.00");
        row("拍黄瓜").findViewById(R.id.tvQty).performClick();
        // Quantity 3 gives 3 × 12 = 36.00.
        enter("3");
        waitForAmount("36.00");
        row("清蒸鲈鱼").findViewById(R.id.tvPrice).performClick();
        // A price of 58 on the fish gives 36 + 58 = 94.00.
        enter("58");
        waitForAmount("94.00");
        View state = row("拍黄瓜").findViewById(R.id.tvPrintState);
        // Tapping the print state switches it to the other value.
        assertEquals("即起", ((android.widget.TextView) state).getText().toString());
        state.performClick();
        assertEquals("补出", ((android.widget.TextView) state).getText().toString());
        row("拍黄瓜").findViewById(R.id.btnRemoveOne).performClick();
        // Removing one cucumber gives 94 − 12 = 82.00.
        waitForAmount("82.00");
        // Removing the whole fish line asks first, then gives 82 − 58 = 24.00.
        row("清蒸鲈鱼").findViewById(R.id.btnRemoveAll).performClick();
        confirmDialog();
        waitForAmount("24.00");
        // Clearing also asks before it empties the order.
        click(content(list), "清空");
        confirmDialog();
        assertFalse(om().hasOrder());
    }

    @Test
    public void recycledRowsLoseThePriceAndTasteEditorsOfTheirEarlierDish() throws Exception {
        add("1003", 1);
        add("2001", 1);
        add("3001", 1);
        openList();
        // Keeps row views from a first list, with row 0 the market-price dish and row 2 a plain
        // dish, to pass back later as recycled views.
        View marketPrice = cell(content(list), R.id.foodList, 0);
        View normal = cell(content(list), R.id.foodList, 2);
        om().clearAll();
        add("2001", 1);
        add("4001", 1);
        int lines = om().getList().size();
        // confirmSuitAdd adds lines only for a suit; if the count is unchanged, 4001 started a
        // bind-taste add, so that add is confirmed instead.
        om().confirmSuitAdd();
        if (om().getList().size() == lines)
            om().confirmBindTasteAdd();
        openList();
        ListView rows = list.findViewById(R.id.foodList);
        // Rebinding the old market-price view to the cucumber must drop its price listener.
        rows.getAdapter().getView(0, marketPrice, rows);
        assertEquals("拍黄瓜", text(marketPrice, R.id.tvName));
        assertFalse(marketPrice.findViewById(R.id.tvPrice).hasOnClickListeners());
        // Row 2 is now a suit sub-dish, so the old plain-dish view must lose both its price and
        // taste listeners.
        rows.getAdapter().getView(2, normal, rows);
        assertTrue(((FoodInfo) rows.getAdapter().getItem(2)).isSuitSubFood());
        assertFalse(normal.findViewById(R.id.tvPrice).hasOnClickListeners());
        assertFalse(normal.findViewById(R.id.tvTaste).hasOnClickListeners());
    }

    @Test
    public void sendToAChosenTableAfterLoginAndReportSoldOutAndUnpricedDishes() throws Exception {
        // Starting logged out, the first send opens the login popup instead of sending.
        new LoginManager().logout();
        add("2001", 1);
        add("3001", 2);
        // A custom taste whose name holds &, < and > has to go out with the order.
        om().addTaste(TasteInfo.CustomPriceTaste("葱&蒜<少>", 0));
        openList();
        click(content(list), "下单");
        assertEquals(PopLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        login("001", "123");
        // Forgets the login popup, so the next check sees the table chooser.
        forgetStarted(list);

        click(content(list), "下单");
        Activity choose = openPopup(list);
        // Waits until the table grid holds five tables, then picks the second, which fills in A02.
        waitFor(() -> count(content(choose), R.id.gridTables) == 5);
        cell(content(choose), R.id.gridTables, 1).findViewById(R.id.tbcellBg).performClick();
        waitFor(() -> text(content(choose), R.id.edtTable).equals("A02"));
        type(choose, R.id.edtCusNum, "3");
        click(content(choose), "确定");
        closePopup(choose);
        // The order is now bound to table A02.
        assertEquals("A02", om().TableNo);

        // Clears older toasts so the toast read shows the send result.
        ShadowToast.reset();
        click(content(list), "下单");
        waitForToast();
        assertEquals("下单成功", toast());
        assertFalse(om().hasOrder());
        // The server's sale list for A02 must show both dishes, and its desk state must show the 3
        // guests.
        String sale = pos("GetDeskSaleList", "<DeskNo>A02</DeskNo>");
        assertTrue(sale.contains("pluName=\"拍黄瓜\"") && sale.contains("pluName=\"可乐\""));
        assertTrue(pos("GetRoomDeskState", "").contains("deskNo=\"A02\" deskName=\"大厅二号\" custNumber=\"3\""));

        // Four more of dish 3001 are refused as sold out; the reason comes in a PopConfirm, and
        // the order is kept.
        add("3001", 4);
        om().TableNo = "A02";
        click(content(list), "下单");
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        android.content.Intent soldOut = shadowOf(list).getNextStartedActivity();
        assertEquals(PopConfirm.class.getName(), soldOut.getComponent().getClassName());
        assertEquals("下单未成功：可乐已沽清", soldOut.getStringExtra("kPopConfirmContent"));
        assertTrue(om().hasOrder());

        om().clearAll();
        om().TableNo = "A02";
        ShadowToast.reset();
        click(content(list), "下单");
        // With no lines, sending only shows a toast.
        assertEquals("还没有点菜", toast());
        add("1003", 1);
        // The unpriced market-price dish stops the send with a dialog that offers to set its
        // price.
        click(content(list), "下单");
        assertEquals("有时价菜未修改价格，是否修改？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void giftThroughAnAuthoriserIsSentFree() throws Exception {
        // 002 is logged in for the order, and 001 with password 123 is entered as the gift's
        // authoriser.
        login("002", "456");
        add("2001", 1);
        add("3001", 2);
        openList();
        waitForAmount("24.00");
        // Gift mode relabels each row's action button.
        list.findViewById(R.id.btnZengSong).performClick();
        assertEquals("赠送", text(content(list), R.id.tvCus));
        row("拍黄瓜").findViewById(R.id.btnCus).performClick();
        Activity auth = openPopup(list);
        type(auth, R.id.userName, "001");
        type(auth, R.id.userPwd, "123");
        click(content(auth), "确定");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        returnResult(list, auth);
        // The cucumber is now free: 24 − 12 = 12.00.
        waitForAmount("12.00");
        FoodInfo gift = om().getList().get(0);
        // The gift line carries sell way C and the authoriser's id, and both appear in the send
        // pack.
        assertEquals("C", gift.SellWay);
        assertEquals("001", gift.getAuthID());
        assertTrue(om().buildSendPack().contains("SellWay=\"C\" AuthID=\"001\""));

        om().TableNo = "B01";
        click(content(list), "下单");
        waitFor(() -> !om().hasOrder());
        // The server keeps the gift line at price 0 with sell way C.
        assertTrue(pos("GetDeskSaleList", "<DeskNo>B01</DeskNo>").contains("pluName=\"拍黄瓜\" unitName=\"份\" itemsize=\"\" saleQty=\"1\" SalePrice=\"0\" sellWay=\"C\""));
    }

    @Test
    public void withAStoreAccountTheAuthoriserIsCheckedAgainstItsStoredHash() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppStorageHelper.LocalDbFile, null, SQLiteDatabase.OPEN_READWRITE);
        // With a TAccount row, the stored password is an MD5 of account + cashier id + password,
        // here T9 + 001 + 123.
        db.execSQL("insert into StoreInfo values ('TAccount', 'T9', '')");
        db.execSQL("update CashierInfo set userPass = ? where cashierID = '001'", new Object[] {StringUtils.toMD5String("T9001123").toLowerCase()});
        try {
            assertTrue(new CashierInfo().HasAuthZengSong("001", "123"));
            assertFalse(new CashierInfo().HasAuthZengSong("001", "124"));
        } finally {
            db.execSQL("delete from StoreInfo where pname = 'TAccount'");
            db.execSQL("update CashierInfo set userPass = '123' where cashierID = '001'");
            db.close();
        }
    }

    @Test
    public void heldOrderIsRestoredWithItsTastesSizesAndGuests() throws Exception {
        add("2001", 2);
        // Adds a 1.00 taste on the line of two cucumbers.
        om().getList().get(0).addTaste(TasteInfo.CustomPriceTaste("少盐", 1));
        for (FoodInfo f : new FoodInfo().getAllSaleFood())
            if (f.FoodNo.equals("1002"))
                om().addFood(f);
        // Picks choice 2 among dish 1002's sizes, the size priced at 88 that is checked below.
        om().confirmItemSizeFoodAdd(2);
        om().CusNum = "4";
        openList();
        // Holding empties the current order and relabels the hold button as the restore button.
        click(content(list), "挂单");
        assertFalse(om().hasOrder());
        assertEquals("取单", text(list.findViewById(R.id.loginView), R.id.btnGuaDan));

        click(content(list), "取单");
        Activity held = openPopup(list);
        // One held order appears on the left, and selecting it shows its two lines on the right.
        assertEquals(1, count(content(held), R.id.leftList));
        cell(content(held), R.id.leftList, 0).performClick();
        assertEquals(2, count(content(held), R.id.rightList));
        click(content(held), "取单");
        closePopup(held);
        assertEquals("4", om().CusNum);
        FoodInfo cucumber = om().getList().get(0);
        assertEquals(2f, cucumber.getQuantity(), 0.001);
        assertEquals("少盐", cucumber.getArrTasteInfo().get(0).TasteName);
        FoodInfo fish = om().getList().get(1);
        assertEquals("大份", fish.ItemSize);
        assertEquals("大份", fish.getInuseFoodItemSize().ItemSize);
        assertEquals(88f, fish.SalePrice1, 0.001);
        // 2 × (12 + 1) + 88 = 114.00, so the taste price is counted per unit.
        waitForAmount("114.00");
    }
}

package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telvebex.menu.dal.DeskInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.StaffActivity;
import com.telvebex.menu.ui.TableOpActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 13: the staff screen's table management and its popups, against the POS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest extends StandInTest {

    /**
     * Logs in, downloads, opens staff menu entry 0, and returns once the grid in the right panel
     * lists five desks, the count every test here relies on.
     */
    private StaffActivity tableManagement() throws Exception {
        StaffActivity staff = loginAndDownload();
        staffMenu(staff, 0).performClick();
        waitFor(() -> count(staff.findViewById(R.id.staffRight), R.id.gridTables) == 5);
        return staff;
    }

    /**
     * Finds a desk's adapter position by its number; a missing desk fails the test with that
     * number instead of handing -1 to cell.
     */
    private static int deskIndex(Activity screen, String deskNo) {
        GridView grid = screen.findViewById(R.id.gridTables);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((DeskInfo) grid.getAdapter().getItem(i)).DeskNo.equals(deskNo))
                return i;
        throw new AssertionError("no desk " + deskNo);
    }

    /** The third line of a desk's cell: guests and amount once the server says it is in use. */
    private static String deskState(Activity screen, String deskNo) {
        return text(cell(screen.findViewById(android.R.id.content), R.id.gridTables, deskIndex(screen, deskNo)), R.id.tbCellTv3);
    }

    /** Desks in use are drawn with the highlighted background. */
    private static boolean inUse(Activity screen, String deskNo) {
        View cell = cell(screen.findViewById(android.R.id.content), R.id.gridTables, deskIndex(screen, deskNo));
        // Compares the resource the cell background was created from, as recorded by Robolectric's
        // drawable shadow, rather than the drawable objects themselves.
        return shadowOf(cell.findViewById(R.id.tbcellBg).getBackground()).getCreatedFromResId() == R.drawable.bg_table_hl;
    }

    private static void waitForDeskState(Activity screen, String deskNo, String state) throws Exception {
        // Polls until the cell text matches, since the screen learns of a change only from a later
        // server answer.
        waitFor(() -> deskState(screen, deskNo).equals(state));
    }

    /** Selects a desk and presses a table button, which opens its popup. */
    private static Activity deskAction(Activity screen, String deskNo, String button) throws Exception {
        // The cell must be selected first; pressing a table button with no desk selected only
        // shows a toast (see openChangeMergeRenewAndCancelATable).
        cell(screen.findViewById(android.R.id.content), R.id.gridTables, deskIndex(screen, deskNo))
                .findViewById(R.id.tbcellBg).performClick();
        click(screen.findViewById(android.R.id.content), button);
        return openPopup(screen);
    }

    /** Presses a popup's OK, which sends its command, and waits for the server's answer. */
    private static void pressOk(Activity popup) throws Exception {
        // Cleared first so waitForToast waits for the answer to this press instead of returning on
        // an older toast.
        ShadowToast.reset();
        click(content(popup), "确定");
        waitForToast();
    }

    /** Picks the first big category, switches to small categories and presses OK with none picked. */
    private static void okAfterSwitchingFromAPickedCategory(Activity popup) throws Exception {
        ((android.widget.RadioButton) find(content(popup), "按大类")).setChecked(true);
        // The list fills asynchronously once a mode is chosen, so the first row is clicked only
        // after it exists.
        waitFor(() -> count(content(popup), R.id.resultList) > 0);
        cell(content(popup), R.id.resultList, 0).performClick();
        ((android.widget.RadioButton) find(content(popup), "按小类")).setChecked(true);
        waitFor(() -> count(content(popup), R.id.resultList) > 0);
        pressOk(popup);
    }

    /** Confirms a desk popup and hands its values to the screen, which sends the command. */
    private static void confirm(Activity screen, Activity popup) throws Exception {
        ShadowToast.reset();
        click(content(popup), "确定");
        // Unlike pressOk, here the screen that opened the popup sends the command, so the popup's
        // result must be handed back before any toast can appear.
        returnResult(screen, popup);
        waitForToast();
    }

    @Test
    public void roomsAndDesksComeFromTheDatabaseAndUsedDesksShowGuestsAndAmount() throws Exception {
        pos("KaiTai", "<DeskNo>A01</DeskNo><CustCount>4</CustCount><WaiterMan>001</WaiterMan>");
        posOrder("A01", "1001", "宫保鸡丁", "1", "38", "0");
        StaffActivity staff = tableManagement();
        assertEquals(1, ((LinearLayout) staff.findViewById(R.id.staffRight)).getChildCount());
        LinearLayout rooms = staff.findViewById(R.id.rooms);
        assertEquals("全部", ((Button) rooms.getChildAt(0)).getText().toString().trim());
        // The buttons are 全部 plus one per room; clicking the third button below leaves two desks
        // in the grid.
        assertEquals(3, rooms.getChildCount());
        waitForDeskState(staff, "A01", "4人 / ￥38");
        assertEquals("0人 / ￥0", deskState(staff, "A02"));
        assertTrue(inUse(staff, "A01"));
        assertFalse(inUse(staff, "A02"));
        rooms.getChildAt(2).performClick();
        assertEquals(2, count(staff.findViewById(android.R.id.content), R.id.gridTables));

        TableOpActivity op = Robolectric.setupActivity(TableOpActivity.class);
        waitForDeskState(op, "A01", "4人 / ￥38");
    }

    @Test
    public void openChangeMergeRenewAndCancelATable() throws Exception {
        StaffActivity staff = tableManagement();
        ShadowToast.reset();
        click(staff.findViewById(android.R.id.content), "开台");
        // No desk is selected yet, so the button only asks for one.
        assertEquals("请选择桌台", toast());

        Activity open = deskAction(staff, "A02", "开台");
        // The open popup is prefilled with the selected desk and the logged-in waiter 001.
        assertEquals("A02", text(content(open), R.id.edtLine1));
        assertEquals("001", text(content(open), R.id.edtLine3));
        type(open, R.id.edtLine2, "3");
        confirm(staff, open);
        assertEquals("开台成功", toast());
        waitForDeskState(staff, "A02", "3人 / ￥0");

        Activity change = deskAction(staff, "A02", "转台");
        type(change, R.id.edtLine2, "A03");
        confirm(staff, change);
        waitForDeskState(staff, "A03", "3人 / ￥0");
        assertFalse(inUse(staff, "A02"));

        pos("KaiTai", "<DeskNo>B01</DeskNo><CustCount>2</CustCount><WaiterMan>001</WaiterMan>");
        Activity merge = deskAction(staff, "A03", "合台");
        type(merge, R.id.edtLine2, "B01");
        confirm(staff, merge);
        assertEquals("合台成功", toast());
        // Merging adds the guest counts: 2 on B01 plus 3 from A03 gives 5.
        waitForDeskState(staff, "B01", "5人 / ￥0");

        Activity renew = deskAction(staff, "B01", "续台");
        // The renew popup starts from the desk's current guest count.
        assertEquals("5", text(content(renew), R.id.edtLine2));
        type(renew, R.id.edtLine2, "6");
        confirm(staff, renew);
        waitForDeskState(staff, "B01", "6人 / ￥0");

        Activity cancel = deskAction(staff, "B01", "撤台");
        confirm(staff, cancel);
        assertEquals("撤台成功", toast());
        waitForDeskState(staff, "B01", "0人 / ￥0");
        assertFalse(inUse(staff, "B01"));
    }

    @Test
    public void hurryByDeskCategorySmallCategoryAndDish() throws Exception {
        posOrder("A02", "1001", "宫保鸡丁", "1", "38", "0", "3001", "可乐", "2", "6", "0");
        StaffActivity staff = tableManagement();
        // Each row holds the radio label, the list row to pick (none for the whole desk), and the
        // expected toast. A desk-wide hurry matches both lines; the other modes match one line
        // each.
        String[][] ways = {{"按桌", null, "催菜成功2项"}, {"按大类", "热菜", "催菜成功1项"}, {"按小类", "饮料", "催菜成功1项"},
            {"按菜品", "可乐", "催菜成功1项"}};
        for (String[] way : ways) {
            Activity hurry = deskAction(staff, "A02", "催菜");
            ((android.widget.RadioButton) find(content(hurry), way[0])).setChecked(true);
            if (way[1] != null) {
                waitFor(() -> count(content(hurry), R.id.resultList) > 0);
                for (int i = 0; i < count(content(hurry), R.id.resultList); i++) {
                    View row = cell(content(hurry), R.id.resultList, i);
                    // Rows are matched on the name column rather than by position, so the test
                    // does not depend on list order.
                    if (text(row, R.id.tvCol2).equals(way[1]))
                        row.performClick();
                }
            }
            ShadowToast.reset();
            click(content(hurry), "确定");
            waitForToast();
            // The mode label is the assertion message, naming which of the four ways failed.
            assertEquals(way[0], way[2], toast());
        }

        // A category picked in another mode is not sent once the mode changes.
        okAfterSwitchingFromAPickedCategory(deskAction(staff, "A02", "催菜"));
        assertEquals("没有可催的菜", toast());
    }

    @Test
    public void waitingDishesAreListedAndStarted() throws Exception {
        // B02 gets three lines. The first two are given 1 as their last value, and those are the
        // two the dish list shows as waiting.
        posOrder("B02", "1001", "宫保鸡丁", "1", "38", "1", "2001", "拍黄瓜", "1", "12", "1", "3001", "可乐", "1", "6", "0");
        StaffActivity staff = tableManagement();
        okAfterSwitchingFromAPickedCategory(deskAction(staff, "B02", "起菜"));
        assertEquals("没有等叫的菜", toast());
        Activity start = deskAction(staff, "B02", "起菜");
        ((android.widget.RadioButton) find(content(start), "按菜品")).setChecked(true);
        // Only the two waiting dishes are listed, and the second one is started on its own.
        waitFor(() -> count(content(start), R.id.resultList) == 2);
        cell(content(start), R.id.resultList, 1).performClick();
        pressOk(start);
        assertEquals("起菜成功1项", toast());

        Activity rest = deskAction(staff, "B02", "起菜");
        pressOk(rest);
        assertEquals("起菜成功1项", toast());
        assertFalse(pos("GetDeskSaleList", "<DeskNo>B02</DeskNo>").contains("havePrtFlag=\"1\""));
    }

    @Test
    public void returnADishWithReasonWithinItsQuantityAndThroughAnAuthoriser() throws Exception {
        // One line of 2 portions, so 3 is over the limit and returning 1 leaves 1.
        posOrder("A03", "1001", "宫保鸡丁", "2", "38", "0");
        StaffActivity staff = tableManagement();
        Activity ret = deskAction(staff, "A03", "退菜");
        waitFor(() -> count(content(ret), R.id.resultList) == 1);
        cell(content(ret), R.id.resultList, 0).performClick();
        ShadowToast.reset();
        click(content(ret), "确定");
        assertEquals("请选择退菜原因", toast());
        assertEquals("原因", text(content(ret), R.id.tvReason));
        // Pressing the reason label turns the result list into the reason list, whose third row
        // has code 03.
        ret.findViewById(R.id.tvReason).performClick();
        assertEquals("03", text(cell(content(ret), R.id.resultList, 2), R.id.tvCol1));
        cell(content(ret), R.id.resultList, 2).performClick();
        assertEquals("原因:03", text(content(ret), R.id.tvReason));
        type(ret, R.id.edtCount, "3");
        click(content(ret), "确定");
        assertEquals("超过可退数量", toast());
        type(ret, R.id.edtCount, "1");
        pressOk(ret);
        assertEquals("退菜成功", toast());
        // 2 - 1 leaves 1, which money writes without a decimal part.
        assertTrue(pos("GetDeskSaleList", "<DeskNo>A03</DeskNo>").contains("saleQty=\"1\""));

        // As user 002, the return goes through an authoriser popup instead of being sent directly.
        login("002", "456");
        Activity ret2 = deskAction(staff, "A03", "退菜");
        waitFor(() -> count(content(ret2), R.id.resultList) == 1);
        cell(content(ret2), R.id.resultList, 0).performClick();
        ret2.findViewById(R.id.tvReason).performClick();
        cell(content(ret2), R.id.resultList, 0).performClick();
        click(content(ret2), "确定");
        Activity auth = openPopup(ret2);
        type(auth, R.id.userName, "002");
        type(auth, R.id.userPwd, "456");
        ShadowToast.reset();
        click(content(auth), "确定");
        // 002 cannot authorise its own return; 001 with its password can.
        assertEquals("授权失败", toast());
        type(auth, R.id.userName, "001");
        type(auth, R.id.userPwd, "123");
        click(content(auth), "确定");
        // The authoriser's result goes back to the return popup, which then sends the command and
        // closes.
        returnResult(ret2, auth);
        waitFor(() -> ret2.isFinishing());
        assertFalse(pos("GetDeskSaleList", "<DeskNo>A03</DeskNo>").contains("pluno=\"1001\""));
    }

    @Test
    public void weighableLinesGetTheirWeighedQuantity() throws Exception {
        posOrder("A01", "1003", "清蒸鲈鱼", "1", "58", "0", "2001", "拍黄瓜", "1", "12", "0");
        StaffActivity staff = tableManagement();
        Activity weigh = deskAction(staff, "A01", "称重");
        waitFor(() -> count(content(weigh), R.id.resultList) == 1);
        cell(content(weigh), R.id.resultList, 0).performClick();
        type(weigh, R.id.edtCount, "1.5");
        pressOk(weigh);
        assertEquals("称重成功", toast());
        // money keeps the decimal part of a non-integral quantity, so the sale list shows 1.5.
        assertTrue(pos("GetDeskSaleList", "<DeskNo>A01</DeskNo>").contains("saleQty=\"1.5\""));
    }

    @Test
    public void billShowsTheDeskTotalAndPrints() throws Exception {
        posOrder("B02", "2002", "凉拌木耳", "2", "14", "0", "3002", "雪碧", "1", "6", "0");
        pos("OrderPack", "<DeskNo>B02</DeskNo><UniqueFlowNo>gift</UniqueFlowNo><OrderDetail><Data foodNo=\"2001\" "
                + "foodName=\"拍黄瓜\" SaleQty=\"1\" SalePrice=\"12\" SellWay=\"C\"/></OrderDetail>");
        StaffActivity staff = tableManagement();
        // 2 × 14 + 1 × 6 = 34; the gift adds nothing to the total but is still a third row in the
        // bill list.
        waitForDeskState(staff, "B02", "2人 / ￥34");
        Activity bill = deskAction(staff, "B02", "查账");
        waitFor(() -> count(content(bill), R.id.resultList) == 3);
        String amount = text(content(bill), R.id.tvTableAmount);
        assertEquals("消费金额:￥34.00", amount);
        ShadowToast.reset();
        click(content(bill), "打印");
        waitForToast();
        assertEquals("打印成功", toast());
        File[] prints = pos.getPrintDir().listFiles();
        assertTrue(prints.length > 0);
        String printed = new String(java.nio.file.Files.readAllBytes(prints[prints.length - 1].toPath()), "UTF-8");
        assertTrue(printed.contains("凉拌木耳"));
        // Everything up to and including "合计:" is cut from the bill, leaving "34", so the screen's
        // amount must end with "34.00".
        assertTrue(amount, amount.endsWith(printed.replaceAll("(?s).*合计:", "").trim() + ".00"));
    }

    @Test
    public void soldOutListShowsLeftQuantities() throws Exception {
        StaffActivity staff = loginAndDownload();
        posOrder("A02", "3001", "可乐", "2", "6", "0");
        staffMenu(staff, 1).performClick();
        waitFor(() -> count(staff.findViewById(R.id.staffRight), R.id.listGq) == 1);
        View row = cell(staff.findViewById(R.id.staffRight), R.id.listGq, 0);
        assertEquals("可乐", text(row, R.id.tvCol2));
        String left = pos("GetGqFoodList", "").replaceAll(".*leftQty=\"([^\"]*)\".*", "$1");
        assertEquals(left, text(row, R.id.tvCol3));
    }
}

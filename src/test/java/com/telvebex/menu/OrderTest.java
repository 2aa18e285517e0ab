/*
 * Drives the ordering screens in Robolectric against the PosServer, after the staff flow has
 * downloaded the menu into local storage. Tests click category bars and grid cells built from
 * adapters, then open each popup the screen asks for with openPopup. They then read the outcome
 * from OrderManager's lines and totals. Work posted to the main looper only runs when a helper
 * idles it, so each click that opens a popup is followed by an idle or a wait.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.LargePicOrderActivity;
import com.telvebex.menu.ui.OrderActivity;
import com.telvebex.menu.ui.QuickOrderActivity;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.FoodGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 16: browsing and picking dishes with their sizes, tastes and set meals. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends StandInTest {

    private OrderActivity order;

    @Before
    public void menu() throws Exception {
        // This downloads only when no local database exists yet, so later tests reuse the same
        // menu file.
        menuData();
        OrderManager.sharedManager().clearAll();
        order = Robolectric.setupActivity(OrderActivity.class);
        // Drops the screens the order screen started while it was being created, so that openPopup
        // later gets the popup a click asked for.
        forgetStarted(order);
    }

    private static OrderManager om() {
        return OrderManager.sharedManager();
    }

    /** Chooses a main category and a sub category by their labels. */
    private void category(String main, String sub) {
        // The main bar is handled before the sub bar, because clicking a main category rebuilds
        // the sub bar that is searched next. Labels are trimmed before they are compared.
        for (int id : new int[] {R.id.layoutMainCat, R.id.layoutSubCat}) {
            LinearLayout bar = order.findViewById(id);
            for (int i = 0; i < bar.getChildCount(); i++)
                if (((android.widget.Button) bar.getChildAt(i)).getText().toString().trim().equals(id == R.id.layoutMainCat ? main : sub))
                    bar.getChildAt(i).performClick();
        }
        // The screen's refresh after a click is posted to the main looper and only runs when the
        // looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The grid cell of a dish on the current page. */
    private View dish(String name) {
        ViewPager pager = order.findViewById(R.id.viewPager);
        // Only the first page of the pager is searched, so the dishes asked for must sit on that
        // page.
        View grid = ((FoodGridView) pager.getChildAt(0)).findViewById(R.id.gridFoods);
        for (int i = 0; i < count(grid, R.id.gridFoods); i++) {
            // This is a fresh cell from the adapter, but its buttons still act on the order.
            View cell = cell(grid, R.id.gridFoods, i);
            if (text(cell, R.id.tvTitle).equals(name))
                return cell;
        }
        throw new AssertionError("no dish " + name);
    }

    /**
     * The same dish can sit on several lines, for example with different tastes, so the quantities
     * are summed.
     */
    private static float qty(String foodNo) {
        float q = 0;
        for (FoodInfo f : om().getList())
            if (f.FoodNo.equals(foodNo))
                q += f.getQuantity();
        return q;
    }

    @Test
    public void browseCategoriesAndPickDishesOnTheGridTheLargePictureAndQuickOrder() throws Exception {
        assertEquals(4, ((LinearLayout) order.findViewById(R.id.layoutMainCat)).getChildCount());
        category("凉菜", "凉拌");
        View cucumber = dish("拍黄瓜");
        assertEquals("￥12.00 / 份", text(cucumber, R.id.tvContent));
        cucumber.findViewById(R.id.btnAddOne).performClick();
        cucumber.findViewById(R.id.btnAddOne).performClick();
        cucumber.findViewById(R.id.btnRemoveOne).performClick();
        // Two adds and one remove leave 2001 at 1.
        assertEquals(1f, qty("2001"), 0.001);
        assertEquals("1", text(cucumber, R.id.tvQty));
        // Waits until the first tvQty on the order screen reads "1", since that count can be
        // updated after the click returns.
        waitFor(() -> text(content(order), R.id.tvQty).equals("1"));

        View image = dish("凉拌木耳").findViewById(R.id.imgFood);
        long t = SystemClock.uptimeMillis();
        // A down, an up 50 ms later and a second down 100 ms after the up make a double tap at
        // point (10, 10). The assert below expects that double tap to start the large picture
        // screen.
        for (long[] e : new long[][] {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}})
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 10, 10, 0));
        Intent large = shadowOf(order).getNextStartedActivity();
        assertEquals(LargePicOrderActivity.class.getName(), large.getComponent().getClassName());
        LargePicOrderActivity big = Robolectric.buildActivity(LargePicOrderActivity.class, large).setup().get();
        assertEquals("凉拌木耳（￥14.00 / 份）", text(content(big), R.id.tvName));
        click(content(big), "+");
        assertEquals(1f, qty("2002"), 0.001);

        // With no staged dish, the large picture screen's "+" and "-" must leave the order alone,
        // so 2002 stays at 1.
        om().setTmpFoodInfo(null, false);
        LargePicOrderActivity none = Robolectric.setupActivity(LargePicOrderActivity.class);
        click(content(none), "+");
        click(content(none), "-");
        assertEquals(1f, qty("2002"), 0.001);

        QuickOrderActivity quick = Robolectric.setupActivity(QuickOrderActivity.class);
        // "phg" matches the cucumber dish from its spelling initials, giving exactly one row.
        type(quick, R.id.edtSearch, "phg");
        assertEquals(1, count(content(quick), R.id.foodList));
        cell(content(quick), R.id.foodList, 0).findViewById(R.id.tvQty).performClick();
        Activity amount = openPopup(quick);
        type(amount, R.id.edtLine1, "3");
        click(content(amount), "确定");
        returnResult(quick, amount);
        // Entering 3 sets the quantity rather than adding to it: the earlier 1 becomes 3, not 4.
        assertEquals(3f, qty("2001"), 0.001);
    }

    @Test
    public void aMainCategoryWithoutSubCategoriesShowsNoPagesAndSurvivesARefresh() throws Exception {
        // Writes straight into the app's local menu database to add a main category that has no
        // sub categories.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppStorageHelper.LocalDbFile, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into FoodBigCatInfo values ('05', '特价')");
        try {
            order = Robolectric.setupActivity(OrderActivity.class);
            category("特价", "");
            assertEquals(0, ((LinearLayout) order.findViewById(R.id.layoutSubCat)).getChildCount());
            // Adds 2001 from the database while the empty category is showing; the idle then runs
            // the screen's refresh, which must not fail.
            for (FoodInfo f : new FoodInfo().getAllSaleFood())
                if (f.FoodNo.equals("2001"))
                    om().addFood(f);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1f, qty("2001"), 0.001);
        } finally {
            // The database file outlives this test and is reused by the next one, so the extra row
            // is removed even if an assert fails.
            db.execSQL("delete from FoodBigCatInfo where bcatno = '05'");
            db.close();
        }
    }

    /** Clicks the row or cell of a list or grid whose text views hold the given text. */
    private static void pick(View root, int listId, String label) {
        for (int i = 0; i < count(root, listId); i++) {
            View row = cell(root, listId, i);
            if (holds(row, label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static boolean holds(View v, String label) {
        // A row matches when any TextView in its tree contains the label, not only when it equals
        // it.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(label))
            return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (holds(((android.view.ViewGroup) v).getChildAt(i), label))
                    return true;
        return false;
    }

    /**
     * Returns the first line with that dish number, and fails the test if there is none.
     */
    private static FoodInfo line(String foodNo) {
        for (FoodInfo f : om().getList())
            if (f.FoodNo.equals(foodNo))
                return f;
        throw new AssertionError("not ordered " + foodNo);
    }

    @Test
    public void sizesTastesSetMealsAndOrderTastesLandOnTheOrderAndItsTotal() throws Exception {
        category("热菜", "川菜");
        dish("水煮鱼").findViewById(R.id.btnAddOne).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Adding a dish that has sizes opens a size popup instead of adding a line straight away.
        Activity sizes = openPopup(order);
        assertEquals(3, count(content(sizes), R.id.dataList));
        pick(content(sizes), R.id.dataList, "大份");
        assertEquals("大份", line("1002").ItemSize);
        // Picking "大份" both stamps the size on the line and replaces its price with that size's
        // price.
        assertEquals(88f, line("1002").SalePrice1, 0.001);

        dish("宫保鸡丁").findViewById(R.id.btnAddOne).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity tastes = openPopup(order);
        pick(content(tastes), R.id.gridLeft, "加料");
        click(content(tastes), "确定");
        assertEquals("加料", line("1001").getArrTasteInfo().get(0).TasteName);

        category("套餐", "双人餐");
        dish("双人套餐").findViewById(R.id.btnAddOne).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity suit = openPopup(order);
        // Pressing "+" in the set meal popup raises the meal count to 2 before any members are
        // chosen.
        click(content(suit), "+");
        pick(content(suit), R.id.leftList, "拍黄瓜");
        // Swaps right-hand member 0 for the dish picked on the left. The assert below expects
        // member 1 to be 凉拌木耳 afterwards, and the swap adds 2 per meal.
        cell(content(suit), R.id.rightList, 0).findViewById(R.id.btnChange).performClick();
        click(content(suit), "确定");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity suitTastes = openPopup(order);
        // Switches the taste popup to its "做法" group before the taste is picked.
        click(content(suitTastes), "做法");
        pick(content(suitTastes), R.id.gridLeft, "加料");
        click(content(suitTastes), "确定");
        FoodInfo meal = line("4001");
        assertEquals(2f, meal.getQuantity(), 0.001);
        assertEquals("凉拌木耳", meal.getArrSuitFoods().get(1).FoodName);
        // 88 + (38 + 5) + 2 x (99 + 2 for the change + 5 for the taste)
        assertEquals(343f, om().computeTotalAmount(), 0.01);

        Activity orderTaste = Robolectric.setupActivity(com.telvebex.menu.ui.pop.PopOrderTaste.class);
        type(orderTaste, R.id.edtTasteName, "加急");
        type(orderTaste, R.id.edtTastePrice, "10");
        click(content(orderTaste), "添加");
        click(content(orderTaste), "确定");
        // The custom order taste of 10 is added as a flat amount: 343 + 10 = 353.
        assertEquals(353f, om().computeTotalAmount(), 0.01);
    }

    @Test
    public void searchBySpellingAndTemporaryDishJoinTheOrder() throws Exception {
        click(content(order), "查菜");
        Activity search = openPopup(order);
        type(search, R.id.edtSearch, "phg");
        assertEquals(1, count(content(search), R.id.listFood));
        cell(content(search), R.id.listFood, 0).findViewById(R.id.btnAddOne).performClick();
        assertEquals(1f, qty("2001"), 0.001);

        Activity temp = Robolectric.setupActivity(com.telvebex.menu.ui.pop.PopTempFood.class);
        ShadowToast.reset();
        click(content(temp), "确定");
        // Confirming with no dish picked only shows this toast and adds nothing.
        assertEquals("请选择菜品", toast());
        pick(content(temp), R.id.dataList, "临时菜");
        type(temp, R.id.edtFoodName, "长寿面");
        type(temp, R.id.edtFoodPrice, "20");
        type(temp, R.id.edtFoodNum, "2");
        click(content(temp), "确定");
        FoodInfo noodles = line("9001");
        assertEquals("长寿面", noodles.FoodName);
        assertEquals(20f, noodles.SalePrice1, 0.001);
        // 12 for the searched cucumber plus 2 x 20 for the temporary noodles.
        assertEquals(52f, om().computeTotalAmount(), 0.01);
    }
}

/*
 * Checks the order manager's merging and pricing rules without any screen. Each test builds dishes
 * and tastes with the two helpers, adds them to the shared OrderManager, and asserts the resulting
 * lines and totals. The manager and the combine setting are both singletons, so @Before resets
 * them before every test.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.TasteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order rules the ordering jobs rest on: merging lines, removing, and totals with tastes. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * This is the same singleton the app uses, so its lines carry over from test to test unless
     * cleared.
     */
    private final OrderManager om = OrderManager.sharedManager();

    @Before
    public void emptyOrder() {
        om.clearAll();
        // The first test turns merging off on the shared config, so it is turned back on here.
        ConfigManager.sharedConfig().setNotAutoCombieFood(false);
    }

    /**
     * Builds a plain dish priced through SalePrice1. A temp flag of "Y" marks the lines the first
     * test expects never to merge.
     */
    private static FoodInfo dish(String no, float price, String temp) {
        FoodInfo f = new FoodInfo();
        f.FoodNo = no;
        f.FoodName = "菜" + no;
        f.FoodType = "D";
        f.TempFoodFlag = temp;
        f.SalePrice1 = price;
        return f;
    }

    private static TasteInfo taste(String no, String style, float amount) {
        TasteInfo t = new TasteInfo();
        t.TasteNo = no;
        t.TasteName = "味" + no;
        t.AmtStyle = style;
        t.TasteAmt = amount;
        return t;
    }

    @Test
    public void sameDishMergesUnlessTastesDifferTheSettingSaysNoOrItIsTemporary() {
        om.addFood(dish("1", 10, "N"));
        om.addFood(dish("1", 10, "N"), 2);
        assertEquals(1, om.getList().size());
        assertEquals(3f, om.getList().get(0).getQuantity(), 0.001);

        FoodInfo spicy = dish("1", 10, "N");
        spicy.addTaste(taste("01", "A", 0));
        om.addFood(spicy);
        assertEquals(2, om.getList().size());

        om.addFood(dish("9", 5, "Y"));
        om.addFood(dish("9", 5, "Y"));
        assertEquals(4, om.getList().size());

        ConfigManager.sharedConfig().setNotAutoCombieFood(true);
        om.addFood(dish("1", 10, "N"));
        assertEquals(5, om.getList().size());

        // The asserts below expect removal to take from the last matching line. The qty 1 line
        // added last goes first, then the tasted line drops from 1 to 0.5, so getFoodQty sums 3 +
        // 0.5 = 3.5.
        om.removeFood("1", 1);
        assertEquals(4, om.getList().size());
        om.removeFood("1", 0.5f);
        assertEquals(0.5f, om.getList().get(1).getQuantity(), 0.001);
        assertEquals(3.5f, om.getFoodQty(dish("1", 0, "N")), 0.001);
    }

    @Test
    public void tastesAddPerUnitGiftsAreFreeAndOrderTastesDoNotCompound() {
        FoodInfo a = dish("1", 20, "N");
        a.addTaste(taste("04", "P", 10));
        om.addFood(a, 2);
        // Style "P" adds a share of the price per unit: 20 x 10% = 2, so the line costs 2 x (20 +
        // 2) = 44.
        assertEquals(44f, om.computeTotalAmount(), 0.01);

        FoodInfo b = dish("2", 30, "N");
        b.addTaste(taste("03", "A", 5));
        om.addFood(b, 2);
        om.getList().get(1).setIsZengSong(true);
        // 44, then the gift's fixed taste is still charged: 2 x 5
        assertEquals(54f, om.computeTotalAmount(), 0.01);

        om.addTaste(taste("05", "P", 10));
        om.addTaste(TasteInfo.CustomPriceTaste("加急", 5));
        om.addTaste(taste("06", "P", 10));
        // Each order-wide "P" taste takes 10% of the 54 that stood before any order taste, so both
        // add 5.4.
        assertEquals(54 + 5.4f + 5 + 5.4f, om.computeTotalAmount(), 0.01);
    }

    @Test
    public void aFreeSetMealIsFreeInTheTotalWithoutTastes() {
        FoodInfo meal = dish("4", 99, "N");
        meal.FoodType = "T";
        meal.setQuantity(2);
        FoodInfo member = dish("5", 12, "N");
        member.SuitChangeAmt = 2;
        member.SuitFoodQty = 1;
        meal.getArrSuitFoods().add(member);
        om.setTmpFoodInfo(meal, false);
        om.confirmSuitAdd();
        assertEquals(202f, om.computeTotalAmountWithoutTaste(), 0.01);
        meal.setIsZengSong(true);
        // The total only drops to 0 if the order holds this same meal object that confirmSuitAdd
        // added.
        assertEquals(0f, om.computeTotalAmountWithoutTaste(), 0.01);
    }
}

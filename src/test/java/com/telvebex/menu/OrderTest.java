package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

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

/** Jobs 14 to 16: browsing and picking dishes with their sizes, tastes and set meals. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends StandInTest {

    private OrderActivity order;

    @Before
    public void menu() throws Exception {
        menuData();
        OrderManager.sharedManager().clearAll();
        order = Robolectric.setupActivity(OrderActivity.class);
    }

    private static OrderManager om() {
        return OrderManager.sharedManager();
    }

    /** Chooses a main category and a sub category by their labels. */
    private void category(String main, String sub) {
        for (int id : new int[] {R.id.layoutMainCat, R.id.layoutSubCat}) {
            LinearLayout bar = order.findViewById(id);
            for (int i = 0; i < bar.getChildCount(); i++)
                if (((android.widget.Button) bar.getChildAt(i)).getText().toString().trim().equals(id == R.id.layoutMainCat ? main : sub))
                    bar.getChildAt(i).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The grid cell of a dish on the current page. */
    private View dish(String name) {
        ViewPager pager = order.findViewById(R.id.viewPager);
        View grid = ((FoodGridView) pager.getChildAt(0)).findViewById(R.id.gridFoods);
        for (int i = 0; i < count(grid, R.id.gridFoods); i++) {
            View cell = cell(grid, R.id.gridFoods, i);
            if (text(cell, R.id.tvTitle).equals(name))
                return cell;
        }
        throw new AssertionError("no dish " + name);
    }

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
        assertEquals(1f, qty("2001"), 0.001);
        assertEquals("1", text(cucumber, R.id.tvQty));
        waitFor(() -> text(content(order), R.id.tvQty).equals("1"));

        View image = dish("凉拌木耳").findViewById(R.id.imgFood);
        long t = SystemClock.uptimeMillis();
        for (long[] e : new long[][] {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}})
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 10, 10, 0));
        Intent large = shadowOf(order).getNextStartedActivity();
        assertEquals(LargePicOrderActivity.class.getName(), large.getComponent().getClassName());
        LargePicOrderActivity big = Robolectric.buildActivity(LargePicOrderActivity.class, large).setup().get();
        assertEquals("凉拌木耳（￥14.00 / 份）", text(content(big), R.id.tvName));
        click(content(big), "+");
        assertEquals(1f, qty("2002"), 0.001);

        QuickOrderActivity quick = Robolectric.setupActivity(QuickOrderActivity.class);
        type(quick, R.id.edtSearch, "phg");
        assertEquals(1, count(content(quick), R.id.foodList));
        cell(content(quick), R.id.foodList, 0).findViewById(R.id.tvQty).performClick();
        Activity amount = openPopup(quick);
        type(amount, R.id.edtLine1, "3");
        click(content(amount), "确定");
        returnResult(quick, amount);
        assertEquals(3f, qty("2001"), 0.001);
    }
}

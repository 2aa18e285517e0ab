package com.telvebex.menu;

import android.app.Activity;
import android.content.Intent;
import com.telvebex.menu.ui.*;
import com.telvebex.menu.ui.pop.*;
import com.telvebex.menu.ui.shared.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void everyScreenOpens() {
        Class<?>[] all = {HomeActivity.class, StaffActivity.class, OrderActivity.class, OrderListActivity.class, QuickOrderActivity.class,
            LargePicOrderActivity.class, PhotoActivity.class, VideoActivity.class, TableOpActivity.class, HelperActivity.class, PopConfirm.class,
            PopAuth.class, PopBill.class, PopChengZhong.class, PopCuiCai.class, PopGuadan.class, PopList.class, PopLogin.class, PopLogout.class,
            PopOneInput.class, PopOrderTaste.class, PopQiCai.class, PopSearch.class, PopSuit.class, PopTableChoose.class, PopTaste.class,
            PopTempFood.class, PopThreeInput.class, PopTuiCai.class, PopTwoInput.class};
        StringBuilder sb = new StringBuilder();
        for (Class<?> c : all) {
            try {
                Robolectric.buildActivity((Class<Activity>) c, new Intent()).setup();
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                sb.append(c.getSimpleName()).append(": ").append(r).append(" @ ").append(r.getStackTrace().length > 0 ? r.getStackTrace()[0] : "").append("\n");
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.telvebex")) { sb.append("    ").append(e).append("\n"); break; }
            }
        }
        if (sb.length() > 0) throw new AssertionError(sb.toString());
    }
}

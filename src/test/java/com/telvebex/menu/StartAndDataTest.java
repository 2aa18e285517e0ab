/*
 * Runs login and the "update data" entry of the staff menu against the PosServer, then checks the
 * downloaded database and media files and the store name on the home screen. It then breaks the
 * server's package, first with no data and then with data that is not a zip. Each failed update
 * must leave the existing menu usable.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.ui.HomeActivity;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.StaffActivity;

import com.telvebex.menu.dal.FoodBigCatInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndDataTest extends StandInTest {

    @Test
    public void loginAndUpdateDataFillStorageAndHomeShowsStoreName() throws Exception {
        login("001", "123");
        assertEquals("张三(001)", ConfigManager.sharedConfig().displayUserName());
        // The first download puts the main background, two ad pictures, the background music and
        // the large dish pictures in place.
        StaffActivity staff = loginAndDownload();
        assertTrue(new File(AppStorageHelper.MainBg).exists());
        assertEquals(2, new File(AppStorageHelper.AdPicture).list().length);
        assertTrue(new File(AppStorageHelper.BgMusic, "轻音乐.wav").exists());
        assertTrue(new File(AppStorageHelper.foodPicBig, "1001.jpg").exists());
        forgetStarted(staff);
        staffMenu(staff, 4).performClick();
        waitFor(() -> shadowOf(staff).peekNextStartedActivity() != null);
        // A second update with nothing new only starts a confirm popup whose kPopConfirmContent
        // extra says the data is current.
        assertEquals("已经是最新数据", shadowOf(staff).getNextStartedActivity().getStringExtra("kPopConfirmContent"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("望江楼", text(home.get().findViewById(android.R.id.content), R.id.storeName));

        // New data that cannot be fetched or unpacked fails and keeps the menu there is.
        home.pause().stop();
        // With no package data the download fails, which is reported only as a toast.
        pos.packageName = "menu_missing.zip";
        pos.packageData = null;
        ShadowToast.reset();
        staffMenu(staff, 4).performClick();
        waitForToast();
        assertEquals("更新数据失败", toast());
        assertTrue(AppStorageHelper.isLocalDbFileExist());

        // A package that arrives but cannot be unpacked is reported through the confirm popup
        // rather than a toast.
        pos.packageData = "not a zip".getBytes();
        forgetStarted(staff);
        staffMenu(staff, 4).performClick();
        waitFor(() -> shadowOf(staff).peekNextStartedActivity() != null);
        assertEquals("更新数据失败", shadowOf(staff).getNextStartedActivity().getStringExtra("kPopConfirmContent"));
        assertTrue(AppStorageHelper.isLocalDbFileExist());
        // The four main categories from the first download are still readable after both failed
        // updates.
        assertEquals(4, new FoodBigCatInfo().getList().size());
    }
}

/*
 * Covers login and logout from the home header, the password-guarded settings page, and changing a
 * password, all against the PosServer. Settings are checked twice: on the shared ConfigManager,
 * and through a fresh instance that reads the stored values back in. The password test relies on
 * the server's login check, so each login waits for the reply toast.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.dal.OrderState;
import com.telvebex.menu.ui.HomeActivity;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.StaffActivity;
import com.telvebex.menu.ui.pop.PopLogin;
import com.telvebex.menu.ui.pop.PopLogout;
import com.telvebex.menu.ui.shared.HelperActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 4 and 5: login and logout from the header, settings, change password. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest extends StandInTest {

    /**
     * Reads the header's login button text, which shows "登录" when logged out and "name(number)"
     * when logged in.
     */
    private static String header(Activity a) {
        return text(a.findViewById(R.id.loginView), R.id.btnLogin);
    }

    @Test
    public void headerLogsInAndOut() throws Exception {
        // Starts logged out whatever earlier tests left behind.
        new LoginManager().logout();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("登录", header(home));
        home.findViewById(R.id.btnLogin).performClick();
        Intent started;
        // The home screen can start other screens before the popup, so started intents are skipped
        // until the PopLogin intent turns up.
        while ((started = shadowOf(home).getNextStartedActivity()) != null && !started.getComponent().getClassName().equals(PopLogin.class.getName()))
            ;
        Activity pop = Robolectric.buildActivity(PopLogin.class, started).setup().get();
        ShadowToast.reset();
        click(content(pop), "登录");
        // An empty user number is refused on the spot, with no wait for a server reply.
        assertEquals("请输入工号", toast());
        type(pop, R.id.userName, "001");
        click(content(pop), "登录");
        assertEquals("请输入密码", toast());
        type(pop, R.id.userPwd, "999");
        ShadowToast.reset();
        click(content(pop), "登录");
        // A wrong password is only known from the server's reply, which comes on a background
        // thread, hence the wait.
        waitForToast();
        assertEquals("密码错误", toast());
        assertEquals("登录", header(home));

        login("001", "123");
        assertEquals("张三(001)", header(home));

        // Once logged in, the same header button opens the logout popup instead.
        home.findViewById(R.id.btnLogin).performClick();
        assertEquals(PopLogout.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        PopLogout logout = Robolectric.setupActivity(PopLogout.class);
        assertEquals("张三(001)", text(content(logout), R.id.tvContent));
        click(content(logout), "注销");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("登录", header(home));
        assertFalse(ConfigManager.sharedConfig().isLogin());
    }

    @Test
    public void settingsBehindTheDatePasswordAreSavedAndHelpShowsTheAddresses() throws Exception {
        ActivityController<StaffActivity> screen = Robolectric.buildActivity(StaffActivity.class).setup();
        StaffActivity staff = screen.get();
        staffMenu(staff, 3).performClick();
        // Staff menu entry 3 asks for a password. A fixed past date is refused, while today's date
        // as ddMMyyyy opens the settings.
        type(staff, R.id.password, "01011999");
        ShadowToast.reset();
        click(content(staff), "确定");
        assertEquals("密码错误", toast());
        type(staff, R.id.password, new SimpleDateFormat("ddMMyyyy").format(new Date()));
        click(content(staff), "确定");

        type(staff, R.id.ip, "127.0.0.2");
        type(staff, R.id.port, "9000");
        type(staff, R.id.pos, "07");
        type(staff, R.id.timeout, "20");
        click(content(staff), "保存");
        ConfigManager cfg = ConfigManager.sharedConfig();
        assertEquals("127.0.0.2", cfg.getServerIp());
        assertEquals("9000", cfg.getServerPort());
        assertEquals("07", cfg.getPosNumber());
        // The timeout is typed in seconds and stored in milliseconds: 20 x 1000 = 20000.
        assertEquals(20000, cfg.getTimeout());

        int[] options = {R.id.inputWayManual, R.id.rgBindTableYes, R.id.totalAmountHide, R.id.afterOrderLogout,
            R.id.silentModeYes, R.id.displayMode34, R.id.autoRefreshYes, R.id.orderStateDJ, R.id.foodPicScaleNo,
            R.id.autocombieFoodNo};
        for (int id : options)
            ((RadioButton) staff.findViewById(id)).setChecked(true);
        type(staff, R.id.edtBindTable, "A02");
        // The radio choices and bind table are asserted only after the screen pauses and stops, so
        // they are expected to be saved by then.
        screen.pause().stop();
        assertTrue(cfg.isInputTableNoManual());
        assertTrue(cfg.isBindTable());
        assertEquals("A02", cfg.getBindTableNo());
        assertTrue(cfg.isHideTotalAmount());
        assertTrue(cfg.isLogoutAfterOrder());
        assertTrue(cfg.isSilentMode());
        assertEquals("DisplayMode34", cfg.getDisplayMode());
        assertTrue(cfg.isAutoRefreshTableStatus());
        assertEquals(OrderState.OrderStateDengJiao, cfg.getOrderState());
        assertTrue(cfg.isNotScaleFoodSPic());
        assertTrue(cfg.isNotAutoCombieFood());
        // restore and restoreBoolean read what was written to storage, not the in-memory fields.
        assertEquals("127.0.0.2", cfg.restore("kserverIp"));
        assertEquals("A02", cfg.restore("kbindTableNo"));
        assertTrue(cfg.restoreBoolean("knotScaleFoodSPic"));

        screen.start().resume();
        click(content(staff), "帮助");
        Intent help = shadowOf(staff).getNextStartedActivity();
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, help).setup().get();
        String page = shadowOf((WebView) helper.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(page, page.contains("服务器地址：127.0.0.2　端口：9000"));
        // The help page must show the saved server address and port, and no "@" anywhere.
        assertFalse(page.contains("@"));

        // Each setting survives a restart even when it is the only one changed.
        type(staff, R.id.pos, "08");
        click(content(staff), "保存");
        ((RadioButton) staff.findViewById(R.id.foodPicScaleYes)).setChecked(true);
        ConfigManager restarted = new ConfigManager();
        // restoreAll is private, so reflection calls it on a new ConfigManager to read everything
        // back as a restart would.
        Method restoreAll = ConfigManager.class.getDeclaredMethod("restoreAll");
        restoreAll.setAccessible(true);
        restoreAll.invoke(restarted);
        assertEquals("08", restarted.getPosNumber());
        assertFalse(restarted.isNotScaleFoodSPic());
        // The order state saved earlier must still be there after the later single-field saves.
        assertEquals(OrderState.OrderStateDengJiao, restarted.getOrderState());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        StaffActivity staff = loginAndDownload();
        staffMenu(staff, 2).performClick();
        type(staff, R.id.oldPwd, "124");
        ShadowToast.reset();
        staff.findViewById(R.id.changePassword).performClick();
        assertEquals("原密码错误", toast());
        type(staff, R.id.oldPwd, "123");
        // The new password holds "<" and "&", which must be escaped in XML, so it has to come
        // through the XML commands intact.
        type(staff, R.id.newPwd, "7<8&9");
        type(staff, R.id.newPwd2, "780");
        staff.findViewById(R.id.changePassword).performClick();
        assertEquals("两次输入的新密码不一致", toast());
        type(staff, R.id.newPwd2, "7<8&9");
        ShadowToast.reset();
        staff.findViewById(R.id.changePassword).performClick();
        waitForToast();
        assertEquals("密码修改成功", toast());

        // The old password must now fail and the new one succeed against the server.
        login("001", "123");
        assertEquals("密码错误", toast());
        login("001", "7<8&9");
        assertEquals("登录成功(张三)", toast());
    }
}

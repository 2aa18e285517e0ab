/*
 * These are Robolectric tests of the home, photo and video screens on a pad with no menu data.
 * Each test builds activities with Robolectric, then checks views, toasts, and the activities or
 * services those screens queue, through shadows. The welcome flag on MenuApplication is static
 * state shared between tests, so the first test resets it in order to see the welcome once.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.ui.HomeActivity;
import com.telvebex.menu.ui.PhotoActivity;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.VideoActivity;
import com.telvebex.menu.ui.shared.MenuApplication;
import com.telvebex.menu.ui.shared.PopConfirm;

import java.io.File;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 21, 22, 23 and 26 on a fresh pad, before any menu data is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class HomeBeforeDataTest {

    /** No POS server here: the pad is pointed at this machine, where nothing answers. */
    @Before
    public void pointAppAtThisMachine() {
        // Runs before every test, so any server call the screens make goes to loopback.
        ConfigManager.sharedConfig().setServerIp("127.0.0.1");
        ConfigManager.sharedConfig().setServerPort("9");
    }

    @Test
    public void startMakesFoldersFadesTheWelcomeOnceAndTipsThatThereIsNoData() {
        // The flag is static and can survive earlier tests; clearing it makes this start behave as
        // the first in the process.
        MenuApplication.isShowWelcome = false; // as in a new process
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Setting up the home screen must create the small and medium dish picture folders.
        assertTrue(new File(AppStorageHelper.foodPicSmall).isDirectory());
        assertTrue(new File(AppStorageHelper.foodPicMid).isDirectory());
        ImageView welcome = home.findViewById(R.id.welcomeImage);
        // After setup the welcome image still holds the welcome drawable but is already invisible,
        // meaning the fade has run.
        assertEquals(View.INVISIBLE, welcome.getVisibility());
        assertEquals(R.drawable.welcome, shadowOf(welcome.getDrawable()).getCreatedFromResId());
        // With no data the default background shows and the store name is hidden.
        assertEquals(R.drawable.main_bg_def, shadowOf(((ImageView) home.findViewById(R.id.bgImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.storeName).getVisibility());
        // The no-data tip is a PopConfirm activity; it is built from the captured intent so the
        // text it shows can be read.
        Intent tip = shadowOf(home).getNextStartedActivity();
        assertEquals(PopConfirm.class.getName(), tip.getComponent().getClassName());
        PopConfirm popup = Robolectric.buildActivity(PopConfirm.class, tip).setup().get();
        assertEquals("没有菜单数据，请先登录并在员工界面更新数据", ((android.widget.TextView) popup.findViewById(R.id.tvContent)).getText().toString());

        // A second home screen in the same process gets no welcome drawable, because the welcome
        // shows once per process.
        HomeActivity again = Robolectric.setupActivity(HomeActivity.class);
        assertNull(((ImageView) again.findViewById(R.id.welcomeImage)).getDrawable());
    }

    @Test
    public void photosVideosAndMusicTipWhenThereAreNone() {
        // Each screen with no media tips with a toast, read straight after its setup.
        PhotoActivity photos = Robolectric.setupActivity(PhotoActivity.class);
        assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
        VideoActivity videos = Robolectric.setupActivity(VideoActivity.class);
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        CheckBox music = home.findViewById(R.id.cbBgMusic);
        // Turning music on with no music file only toasts, and no service start is queued.
        music.setChecked(true);
        assertEquals("没有背景音乐文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home.getApplication()).peekNextStartedService());
    }

    @Test
    public void backOnceTipsAndTwiceWithinTwoSecondsExits() {
        // Two home screens are open, so the exit path can be seen to finish all of them, not only
        // the one that got the key.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        HomeActivity other = Robolectric.setupActivity(HomeActivity.class);
        // The first back press is not consumed: it returns false, shows the press-again tip and
        // leaves the screen open.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) == false);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this manager turns it into a SecurityException
        // that carries the status; checkPermission is empty so every other check passes, including
        // putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // This line is reached only if the second press did not call System.exit.
            throw new AssertionError("did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The old manager is restored whether or not exit was called.
            System.setSecurityManager(before);
        }
        // Both screens are finishing even though exit threw, so they were finished before
        // System.exit was called.
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }
}

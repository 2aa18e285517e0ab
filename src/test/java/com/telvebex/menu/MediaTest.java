/*
 * These are Robolectric tests of the home background, photo paging, video playback and background
 * music once menu data with media is present. menuData and the view helpers (content, text, count,
 * cell, click, type, staffMenu) come from StandInTest. Service starts and stops are read from the
 * application's shadow, whose queues last through a whole test across screens. The music test then
 * runs MusicService itself, with a clip registered on ShadowMediaPlayer.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.service.MusicService;
import com.telvebex.menu.ui.HomeActivity;
import com.telvebex.menu.ui.PhotoActivity;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.StaffActivity;
import com.telvebex.menu.ui.VideoActivity;
import com.telvebex.menu.ui.shared.MenuApplication;
import com.telvebex.menu.ui.shared.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1, 21, 22 and 23 with the menu data's background, pictures, videos and music. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends StandInTest {

    @Before
    public void data() throws Exception {
        // Runs before each test, so every screen finds the background, photos, videos and music.
        menuData();
    }

    private static Application app() {
        // This application's shadow records the services that the screens start and stop.
        return MenuApplication.getApplicationInstance();
    }

    /**
     * Sends a swipe along y = 100 as down, one move at the midpoint and up, 10 ms apart; from 300
     * to 20 the move is at 160, 280 pixels in 20 ms.
     */
    private static void fling(View v, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void homeShowsThePackagesBackground() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ImageView bg = home.findViewById(R.id.bgImage);
        // Only checks that the image is not the default one that the no-data case shows.
        assertNotEquals(R.drawable.main_bg_def, shadowOf(bg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photosMoveByFling() {
        PhotoActivity photos = Robolectric.setupActivity(PhotoActivity.class);
        // The label shows current / total, here two photos.
        assertEquals("1 / 2", text(content(photos), R.id.picInfo));
        // A leftward fling moves to the next photo, and the rightward fling moves back.
        fling(photos.findViewById(R.id.image1), 300, 20);
        assertEquals("2 / 2", text(content(photos), R.id.picInfo));
        fling(photos.findViewById(R.id.image2), 20, 300);
        assertEquals("1 / 2", text(content(photos), R.id.picInfo));
    }

    @Test
    public void tappedVideoPlaysAndTheNextFollowsWhileMusicIsOff() throws Exception {
        VideoActivity videos = Robolectric.setupActivity(VideoActivity.class);
        // Opening the video screen must stop the music service.
        assertEquals(MusicService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, count(content(videos), R.id.videoList));
        // Tapping row 1's title plays that video; idling the main looper runs the work the click
        // posted.
        cell(content(videos), R.id.videoList, 1).findViewById(R.id.listcell_music_tvTitle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        VideoController player = videos.findViewById(R.id.videoView);
        // The path is the ad-video folder plus the row's file name.
        assertEquals(AppStorageHelper.AdVideo + "菜品介绍.mp4", shadowOf(player).getVideoPath());
        // The list is hidden while a video plays.
        assertEquals(View.INVISIBLE, videos.findViewById(R.id.videoList).getVisibility());
        // Firing the completion listener as the player would makes the screen load the other
        // video.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(AppStorageHelper.AdVideo + "宣传片.mp4", shadowOf(player).getVideoPath());
    }

    @Test
    public void musicPlaysInALoopFromTheHomeCheckboxAndSettingsPickTheFile() throws Exception {
        // Home stays open so that its checkbox can be used after the settings change.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        StaffActivity staff = Robolectric.setupActivity(StaffActivity.class);
        staffMenu(staff, 3).performClick();
        // The settings password is today's date as day, month and four-digit year, eight digits
        // with no separators.
        type(staff, R.id.password, new java.text.SimpleDateFormat("ddMMyyyy").format(new java.util.Date()));
        click(content(staff), "确定");
        // Choosing the first music row stores its file name as the background music.
        cell(content(staff), R.id.musicList, 0).findViewById(R.id.listcell_music_tvTitle).performClick();
        assertEquals("轻音乐.wav", ConfigManager.sharedConfig().getBgMusicName());
        // Drains the started-service queue, so the next read sees only the start caused by the
        // checkbox below.
        while (shadowOf(app()).getNextStartedService() != null)
            ;

        CheckBox music = home.findViewById(R.id.cbBgMusic);
        // Unchecking first makes sure that checking fires the change listener, which runs only
        // when the state actually changes.
        music.setChecked(false);
        music.setChecked(true);
        assertTrue(ConfigManager.sharedConfig().isAutoPlayBgMusic());
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(MusicService.class.getName(), start.getComponent().getClassName());

        // Gives the shadow player a 1000 ms clip with no prepare delay at the configured path, so
        // that prepare and start inside the service can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConfigManager.sharedConfig().getBgMusicPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Creates the service, then calls onStartCommand with the captured intent, flags 0 and
        // startId 1.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        // The player field is private, so it is read by reflection to inspect the live
        // MediaPlayer.
        java.lang.reflect.Field f = MusicService.class.getDeclaredField("player");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(service.get());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Unchecking saves auto-play as off and must stop the service.
        music.setChecked(false);
        assertFalse(ConfigManager.sharedConfig().isAutoPlayBgMusic());
        assertEquals(MusicService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service releases the player, which leaves its shadow in END.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
    }
}

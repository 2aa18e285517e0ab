/*
 * Menu activity base that sets a common window background, refreshes the login view on every
 * onStart and on the update-login broadcast, and plays a close sound on destroy through
 * doDestroyWork, which subclasses can override.
 */
package com.telvebex.menu.ui.shared;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.SoundHelper;
import com.telvebex.menu.ui.R;

public class MenuActivityBase extends ActivityBase {

    protected LoginView loginView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Drawable drawable = getResources().getDrawable(R.drawable.bg_activity);
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    protected void onDestroy() {

        // Runs before super.onDestroy, so the activity is still in the application's list while
        // doDestroyWork runs.
        doDestroyWork();

        super.onDestroy();
    }

    protected void doDestroyWork() {

        SoundHelper.getInstance().playCloseSound();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Looked up on each start because subclasses set their layout after this class's onCreate,
        // and it stays null when the layout has no loginView.
        setupLoginView();
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent,
            String progress, String broadcast) {

        // The base class handles the pop-up broadcasts first, then this class adds the login
        // refresh.
        super.onReceiveBroadcast(context, intent, progress, broadcast);

        if (broadcast.equals(BroadcastCenter.kBroadcastUpdateLoginUI)) {

            if (loginView != null) {

                loginView.updateLoginUI();
            }
        }
    }

    protected void setupLoginView() {

        loginView = (LoginView) findViewById(R.id.loginView);
        if (loginView != null) {

            loginView.updateLoginUI();
        }
    }

    /**
     * RGB_565 stores two bytes per pixel, half of ARGB_8888, and caching is on for both memory and
     * disk.
     */
    protected void initImageLoaderOption() {

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}

/*
 * Application object that publishes itself through a static field in onCreate, keeps the list of
 * open activities that ActivityBase adds to and removes from, creates the app storage folder and
 * the sound helper at start, sets up the image loader on request, and on exit stops music,
 * finishes every tracked activity and ends the process.
 */
package com.telvebex.menu.ui.shared;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.common.SoundHelper;
import com.telvebex.menu.service.ServiceManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MenuApplication extends Application {

    /**
     * Null until onCreate runs, so getApplicationInstance returns null before then.
     */
    private static MenuApplication app = null;
    public static boolean isShowWelcome = false;
    /**
     * The contains checks in addActivity and removeActivity keep each activity in the list at most
     * once.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    public static MenuApplication getApplicationInstance() {

        return app;
    }

    public void addActivity(Activity act) {

        if (!activities.contains(act)) {

            activities.add(act);
        }
    }

    public void removeActivity(Activity act) {

        if (activities.contains(act)) {

            activities.remove(act);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        
        app = this;
        AppStorageHelper.createAppStorageFolder();
        
        // 初始化声音播放工具类
        SoundHelper.getInstance();
    }

    /**
     * Must run before ImageLoader is used; priority NORM_PRIORITY - 2 is 3, LIFO loads the most
     * recently requested image first, and disk file names are MD5 hashes.
     */
    public static void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "imageloader/Cache");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheFileCount(100).build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void exit() {

        ServiceManager.sharedManager().stopMusic();
        // finish only asks each activity to close, and the System.exit call below ends the process
        // whatever those activities still have to do.
        for (Activity activity : activities) {

            activity.finish();
        }
        System.exit(0);
    }
}

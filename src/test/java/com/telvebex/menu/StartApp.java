package com.telvebex.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvebex.menu.ui.HomeActivity;
import com.telvebex.stub.VendorServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command (not part of the test run): starts the POS stand-in on 127.0.0.1
 * (port -Dpos.port, 8030 in the README's command) and the vendor stand-in on port 80, points the app at them as
 * Settings would, logs in as 001, downloads the menu data and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        File apk = new File("target/menu-1.apk");
        Files.write(apk.toPath(), new byte[] {0});
        // Build "1" equals the clientVersion the app reports (see UpdateAndReportTest), and the
        // staff check treats that build as already up to date.
        VendorServer vendor = new VendorServer(apk, "1.0", "1", "").start(80);
        // Each screen stops when the next one comes to the front, as on the device.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        print("before any download", home.get());
        home.pause().stop();
        // The staff screen is finished before a new home screen is built, so the second capture
        // comes from a screen created after the download.
        loginAndDownload().finish();
        print("after login as 001 and update data", Robolectric.setupActivity(HomeActivity.class));
        vendor.stop();
        pos.stop();
    }

    private static void print(String when, HomeActivity home) {
        StringBuilder sb = new StringBuilder();
        describe(home.findViewById(android.R.id.content), sb);
        System.out.println("Home screen " + when + ":" + sb);
        // getNextStartedActivity takes the next queued start off Robolectric's list. So only one
        // popup is reported per capture, and a start already taken elsewhere is not seen again.
        android.content.Intent popup = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        if (popup != null)
            System.out.println("  popup: " + popup.getStringExtra("kPopConfirmTitle") + ": " + popup.getStringExtra("kPopConfirmContent"));
    }

    /**
     * Depth-first walk that appends one line for each visible CheckBox or non-empty TextView; for
     * example, a checked box labelled X adds "\n  [x] X".
     */
    private static void describe(View v, StringBuilder sb) {
        // Returning here also skips every child, so nothing inside a hidden group is listed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // CheckBox is tested first because it is itself a TextView; in the other order its check
        // state would never be printed.
        if (v instanceof CheckBox)
            sb.append("\n  [").append(((CheckBox) v).isChecked() ? "x" : " ").append("] ").append(((CheckBox) v).getText());
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append("\n  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                describe(((ViewGroup) v).getChildAt(i), sb);
    }
}

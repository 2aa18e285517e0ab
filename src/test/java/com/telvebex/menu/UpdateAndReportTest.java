package com.telvebex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.telvebex.menu.ui.HomeActivity;
import com.telvebex.menu.ui.StaffActivity;
import com.telvebex.stub.VendorServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndReportTest extends StandInTest {

    private VendorServer vendor;

    /**
     * The version name is "1." plus the build, and the build number is the build itself; build 1
     * is the one the app reports as its clientVersion.
     */
    private void vendor(String build) throws Exception {
        File apk = new File("target/menu-" + build + ".apk");
        Files.write(apk.toPath(), ("package " + build).getBytes());
        vendor = new VendorServer(apk, "1." + build, build, "").start(80);
    }

    @After
    public void stopVendor() {
        vendor.stop();
    }

    /**
     * Returns whatever dialog is latest, so callers reset ShadowAlertDialog first when an earlier
     * dialog could still count.
     */
    private static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerBuildAsksAtStartAndIgnoredBuildStaysAway() throws Exception {
        vendor("5");
        Robolectric.setupActivity(HomeActivity.class);
        // Build 5 is newer than the app's build 1, so a dialog appears, and its negative button
        // ignores that build.
        waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(HomeActivity.class);
        // A dialog that should not appear cannot be waited for as a condition, so the test pauses
        // a fixed second before checking that there is none.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void okDownloadsThePackageAndOpensTheInstaller() throws Exception {
        vendor("7");
        File other = new File(Environment.getExternalStorageDirectory(), "temp/other.txt");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "another app's file".getBytes());
        Robolectric.setupActivity(HomeActivity.class);
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowApplication app = shadowOf(com.telvebex.menu.ui.shared.MenuApplication.getApplicationInstance());
        Intent[] install = new Intent[1];
        // Started intents are taken off the queue one at a time, and any that is not ACTION_VIEW
        // is dropped. A one-element array holds the match because the lambda cannot assign a local
        // variable.
        waitFor(() -> {
            Intent next = app.getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
                install[0] = next;
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("package 7", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
        // The unrelated file in the same temp folder must survive the download.
        assertTrue(other.exists());
    }

    @Test
    public void staffCheckWithSameBuildSaysNoNewVersion() throws Exception {
        vendor("1");
        StaffActivity staff = Robolectric.setupActivity(StaffActivity.class);
        // Cleared after the screen starts, so the dialog waited for is the answer to the version
        // check.
        ShadowAlertDialog.reset();
        staffMenu(staff, 5).performClick();
        assertEquals("已经是最新版本", shadowOf(waitForDialog()).getMessage().toString());
    }

    @Test
    public void startReportsClientInfoToTheVendor() throws Exception {
        vendor("1");
        // A fixed ANDROID_ID makes the reported unique value predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        loginAndDownload();
        Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> vendor.getReports().size() > 0);
        // The newest report is checked, since more than one may have arrived.
        Map<String, String> report = vendor.getReports().get(vendor.getReports().size() - 1);
        assertEquals("DOG-0001", report.get("partner"));
        assertEquals("2.0", report.get("svrVersion"));
        assertEquals("1", report.get("clientVersion"));
        assertEquals("望江楼", report.get("storename"));
        assertEquals("9774d56d682e549c", report.get("unique"));
    }
}

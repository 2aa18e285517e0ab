/*
 * Shared base for the app-level tests. It starts a PosServer before every test and points
 * ConfigManager at it. It also holds helpers that run the looper while background replies arrive,
 * find views and buttons by label, and open popups from the intents a screen started. It keeps
 * lifecycle controllers for those popups so they can be closed, and builds the XML commands the
 * server answers. The server, its port and the popup map are static, so they are shared by every
 * test in the class.
 */
package com.telvebex.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.ui.StaffActivity;
import com.telvebex.menu.ui.pop.PopLogin;
import com.telvebex.menu.ui.R;
import com.telvebex.stub.PosServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for tests that run the app against the POS stand-in, pointed at it through
 * ConfigManager as Settings would. Each test class runs in its own JVM (surefire), and each test
 * gets a fresh stand-in.
 */
public abstract class StandInTest {

    protected static PosServer pos;
    protected static int port;

    @Before
    public void pointAppAtStandIn() throws Exception {
        // The port is chosen once per JVM from the pos.port system property. Failing that, a free
        // port is found by opening a ServerSocket on port 0 and closing it again.
        if (pos == null) {
            port = Integer.getInteger("pos.port", 0);
            if (port == 0) {
                try (ServerSocket s = new ServerSocket(0)) {
                    port = s.getLocalPort();
                }
            }
        } else {
            // Later tests stop the previous server first, so the new one can bind the same port.
            pos.stop();
        }
        // The data folder is named after the port, so every test in the class uses the same
        // folder.
        pos = new PosServer(new File("target/pos-" + port)).start(port);
        ConfigManager.sharedConfig().setServerIp("127.0.0.1");
        ConfigManager.sharedConfig().setServerPort(String.valueOf(port));
    }

    /** Runs the main looper until the condition holds, while replies arrive on AsyncTask threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds. The looper is idled on every pass so that callbacks posted
        // from background threads get to run and can make the condition true.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast() throws Exception {
        // Any earlier toast makes this return at once, so callers reset ShadowToast before the
        // action they wait on.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the first button of the tree whose label is the given text (layouts bind onClick). */
    protected static void click(View root, String label) {
        // Fails the test when no button carries the label, rather than returning quietly.
        View b = find(root, label);
        assertTrue("no button " + label, b != null);
        b.performClick();
    }

    protected static View find(View v, String label) {
        // The search is depth first and compares trimmed button text exactly, so the first match
        // in tree order wins.
        if (v instanceof Button && label.equals(((Button) v).getText().toString().trim()))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    protected static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** Logs in through the login popup, as the header's login button opens it. */
    protected static void login(String user, String password) throws Exception {
        ShadowToast.reset();
        // A new PopLogin is built for each call; the helper waits for whichever toast the reply
        // brings, success or error.
        PopLogin pop = Robolectric.setupActivity(PopLogin.class);
        type(pop, R.id.userName, user);
        type(pop, R.id.userPwd, password);
        click(content(pop), "登录");
        waitForToast();
    }

    /** Logs in and downloads the menu data through the staff screen's "update data" entry. */
    protected static StaffActivity loginAndDownload() throws Exception {
        return download(Robolectric.buildActivity(StaffActivity.class).setup()).get();
    }

    /** Downloads the menu data as loginAndDownload does, then leaves the staff screen. */
    protected static void menuData() throws Exception {
        download(Robolectric.buildActivity(StaffActivity.class).setup()).pause().stop().destroy();
    }

    private static ActivityController<StaffActivity> download(ActivityController<StaffActivity> screen) throws Exception {
        login("001", "123");
        StaffActivity staff = screen.get();
        // Downloads only when the local database file is missing, so a JVM fetches the menu once
        // and later calls just log in.
        if (!AppStorageHelper.isLocalDbFileExist()) {
            staffMenu(staff, 4).performClick();
            // Waits for both the database file and the screen the staff page starts when the
            // update ends; the check consumes that started intent.
            waitFor(() -> AppStorageHelper.isLocalDbFileExist() && shadowOf(staff).getNextStartedActivity() != null);
        }
        return screen;
    }

    /** Forgets the screens started so far, so that the next one asked for is the one at hand. */
    protected static void forgetStarted(Activity a) {
        // Both queues are drained, the for-result starts first, then the plain ones.
        while (shadowOf(a).getNextStartedActivityForResult() != null)
            ;
        while (shadowOf(a).getNextStartedActivity() != null)
            ;
    }

    /** Opens the popup that the screen asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity openPopup(Activity parent) throws Exception {
        ShadowActivity.IntentForResult forResult = shadowOf(parent).getNextStartedActivityForResult();
        // A popup started for a result is preferred; otherwise the next plain start is used.
        Intent started = forResult != null ? forResult.intent : shadowOf(parent).getNextStartedActivity();
        assertTrue("no popup", started != null);
        // Everything else the parent started is dropped so the next openPopup does not pick up an
        // old intent.
        forgetStarted(parent);
        Class<Activity> c = (Class<Activity>) Class.forName(started.getComponent().getClassName());
        ActivityController<Activity> popup = Robolectric.buildActivity(c, started).setup();
        // The controller is kept so closePopup can take the popup through pause, stop and destroy
        // later.
        popups.put(popup.get(), popup);
        return popup.get();
    }

    private static final java.util.Map<Activity, ActivityController<Activity>> popups = new java.util.HashMap<>();

    /** Closes a finished popup as the system does once the screen below is back. */
    protected static void closePopup(Activity popup) {
        // Only popups opened through openPopup are in the map; any other activity leads to a
        // NullPointerException here.
        popups.remove(popup).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished popup's result back to the screen that opened it. */
    protected static void returnResult(Activity parent, Activity popup) {
        // The popup must already have called finish.
        assertTrue(popup.isFinishing());
        // The original intent is handed back so Robolectric can match the result to the matching
        // start for result.
        shadowOf(parent).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        closePopup(popup);
    }

    /** A fresh row view of a list or grid, with its click listeners bound. */
    protected static View cell(View root, int listId, int pos) {
        android.widget.AdapterView<?> list = root.findViewById(listId);
        // A null convertView makes the adapter build a new row each call. Listeners bound in
        // getView still act on the app's data, so clicks on the row count.
        return list.getAdapter().getView(pos, null, (ViewGroup) list);
    }

    protected static int count(View root, int listId) {
        return ((android.widget.AdapterView<?>) root.findViewById(listId)).getAdapter().getCount();
    }

    /** Sends a command to the stand-in directly, to set up a desk as other pads would have. */
    protected static String pos(String command, String fields) {
        // Calls the server's answer method directly with one XML command, without going through a
        // socket.
        return pos.answer("<ClientCommand><Command>" + command + "</Command>" + fields + "</ClientCommand>");
    }

    /** Orders one dish on a desk from another pad: foodNo, name, qty, price, print state. */
    protected static void posOrder(String desk, String... lines) {
        StringBuilder detail = new StringBuilder();
        // Lines come in groups of five; a count that is not a multiple of five makes the index
        // past the end fail.
        for (int i = 0; i < lines.length; i += 5)
            detail.append("<Data foodNo=\"").append(lines[i]).append("\" foodName=\"").append(lines[i + 1])
                    .append("\" FoodType=\"D\" ItemSize=\"\" SaleQty=\"").append(lines[i + 2]).append("\" SalePrice=\"")
                    .append(lines[i + 3]).append("\" PrintState=\"").append(lines[i + 4]).append("\" SellWay=\"\"/>");
        // nanoTime gives every pack its own flow number.
        pos("OrderPack", "<DeskNo>" + desk + "</DeskNo><CustCount>2</CustCount><WaiterMan>001</WaiterMan><UniqueFlowNo>"
                + System.nanoTime() + "</UniqueFlowNo><OrderDetail>" + detail + "</OrderDetail>");
    }

    protected static TextView staffMenu(StaffActivity staff, int pos) {
        android.widget.ListView list = staff.findViewById(R.id.listMenu);
        // Builds a fresh row for menu entry pos and returns its title, which callers click to open
        // that entry.
        return (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.listcell_menu_tvTitle);
    }
}

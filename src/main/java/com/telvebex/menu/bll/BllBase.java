/*
 * Supplies shared plumbing for the business-logic classes: the application instance, a list of
 * OperationListeners, server posting and broadcasts. sendEventToListener delivers each event to a
 * snapshot of the listeners. The post helpers wrap a MenuCommand's string form in a single
 * "xmlFile" form field and send it to the server host, either blocking or through an HttpHelper
 * listener. Broadcasts always target ActivityBase.
 */
package com.telvebex.menu.bll;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telvebex.core.model.MenuCommand;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.net.Urls;
import com.telvebex.menu.ui.shared.ActivityBase;
import com.telvebex.menu.ui.shared.MenuApplication;

import java.util.Hashtable;
import java.util.Vector;

public class BllBase {

	/**
	 * Serialises event delivery; this is a different monitor from the one
	 * add/removeOperationListener lock on (the instance itself).
	 */
	protected Object locker = new Object();

	/**
	 * Static, so it is read once when the class initialises; ConfigManager's static initialiser
	 * depends on it already being set.
	 */
	protected static MenuApplication menuApp = MenuApplication
			.getApplicationInstance();

	protected Vector<OperationListener> listeners = new Vector<OperationListener>();

	public synchronized void addOperationListener(OperationListener listener) {
		listeners.addElement(listener);
	}

	public synchronized void removeOperationListener(OperationListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Delivery runs on the caller's thread over a clone, so listeners that add or remove listeners
	 * during whenFinished do not disturb the loop; null entries are skipped.
	 */
	protected void sendEventToListener(OperationEvent e) {
		synchronized (locker) {
			@SuppressWarnings("unchecked")
			final Vector<OperationListener> listenerVector = (Vector<OperationListener>) listeners
					.clone();
			for (int i = 0; i < listenerVector.size(); i++) {
				OperationListener listener = listenerVector.elementAt(i);
				if (listener != null) {
					listener.whenFinished(e);
				}
			}
		}
	}

	/**
	 * Blocks until the server responds and returns the response string, so it should not be called
	 * where blocking is unacceptable.
	 */
	protected String beginPost(MenuCommand cmd) {
		Hashtable<String, String> dic = new Hashtable<String, String>();
		String xmlFile = cmd.toString();

		dic.put("xmlFile", xmlFile);

		HttpHelper hh = new HttpHelper(ConfigManager.sharedConfig()
				.getTimeout());
		return hh.beginPostRequest(Urls.ServerHost(), dic);
	}

	protected HttpHelper beginAsyncPost(HttpHelperListener listener,
			MenuCommand cmd) {
		// Same request as beginAsyncPostDelay, passing -1 as the delay.
		return beginAsyncPostDelay(listener, cmd, -1);
	}

	protected HttpHelper beginAsyncPostDelay(HttpHelperListener listener,
			MenuCommand cmd, long delayMillis) {

		Hashtable<String, String> dic = new Hashtable<String, String>();
		String xmlFile = cmd.toString();

		dic.put("xmlFile", xmlFile);
		HttpHelper hh = new HttpHelper(ConfigManager.sharedConfig()
				.getTimeout());
		if (listener != null)
			hh.addAsyncProcessListener(listener);
		hh.beginAsyncPostRequest(Urls.ServerHost(), dic, delayMillis);
		// The helper is returned so callers can keep it or attach further listeners.
		return hh;
	}

	protected void broadcast(String key, String value) {
		// Every broadcast is addressed to ActivityBase; the key selects what the receiver does
		// with value.
		BroadcastCenter.sendBroadcastTo(ActivityBase.class, key, value);
	}

	protected void broadcast(String value) {
		broadcast(BroadcastCenter.kBroadcastName, value);
	}

	/**
	 * Returns -1 when the package lookup fails.
	 */
	public int getVersionCode() {
		int versionCode = -1;
		try {
			PackageManager pm = menuApp.getPackageManager();
			PackageInfo info = pm.getPackageInfo(menuApp.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}

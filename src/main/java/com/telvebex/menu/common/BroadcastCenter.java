/*
 * Holds the broadcast key names and one helper that sends an application-wide Intent whose action
 * is a target class's name. A receiver listens for that class name, reads the kBroadcastName extra
 * to learn which key was sent, and reads the value stored under that key.
 */
package com.telvebex.menu.common;

import android.content.Intent;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.ui.shared.MenuApplication;

public class BroadcastCenter 
{
	
	//界面更新
	public static final String kBroadcastUpdateLoginUI = "kBroadcastUpdateLoginUI";
	
	public static final String kBroadcastRefreshTable = "kBroadcastRefreshTable";
	
	public static final String kBroadcastTableSelected = "kBroadcastTableSelected";
	
	public static final String kBroadcastHideViewList = "kBroadcastHideViewList";
	
	public static final String kBroadcastZengSongAuthOk = "kBroadcastZengSongAuthOk";
	
	//进度页面
	public static final String kBroadcastName = "kBroadcastName";
	/**
	 * Progress updates are sent with this key, and the value travels under it.
	 */
	public static final String kProgress = "kProgress";
	//一个任务下载完成
	public static final String kBroadcastDownloadSuccess = "kBroadcastDownloadSuccess";
	
	public static final String kBroadcastPopSuitFood = "kBroadcastPopSuitFood";
	public static final String kBroadcastPopItemSize = "kBroadcastPopItemSize";
	public static final String kBroadcastPopFoodTaste = "kBroadcastPopFoodTaste";
	
	public static final String kBroadcastPopClose = "kBroadcastPopClose";
	
	public static final String kBroadcastOrderChanged = "kBroadcastOrderChanged";
	
	public static final String kBroadcastOrderAmount = "kBroadcastOrderAmount";
	
	public static final String kBroadcastOrderClearAll = "kBroadcastOrderClearAll";
	
	/**
	 * Read once when the class is initialized, so the application instance must already exist the
	 * first time this class is used.
	 */
	protected static MenuApplication menuApp = MenuApplication.getApplicationInstance();
	/**
	 * 通用的方法
	 * @param intentClazz : 要通知的页面类型，如LoginActivity
	 * @param key : 要传递的数据key
	 * @param value : 数据值
	 */
	public static void sendBroadcastTo(Class intentClazz, String key, String value)
	{
		Intent intent = new Intent();
		// The action is the fully qualified class name, so only receivers registered for that
		// exact name get the broadcast.
		intent.setAction(intentClazz.getName());
		// If either the key or the value is empty, the Intent is still sent, but with no extras.
		if(!StringUtils.isEmptyString(key) && !StringUtils.isEmptyString(value))
		{
			// With key kProgress and value "50", the extras are kBroadcastName="kProgress" and
			// kProgress="50"; with key "kBroadcastOrderAmount" the name extra is that key; with
			// key kBroadcastName itself only one extra is set, holding the value.
			if (key.equals(BroadcastCenter.kProgress))
				intent.putExtra(BroadcastCenter.kBroadcastName, BroadcastCenter.kProgress);
			else if (!key.equals(BroadcastCenter.kBroadcastName))
				intent.putExtra(BroadcastCenter.kBroadcastName, key);
			intent.putExtra(key, value);
		}
		menuApp.sendBroadcast(intent);
	}

}

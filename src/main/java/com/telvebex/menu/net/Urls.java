package com.telvebex.menu.net;

import com.telvebex.menu.bll.ConfigManager;

public class Urls {
	public static final String ServerIP = "203.0.113.10";
	public static final String ServerPort = "8030";
	public static final String Reporter_Url = "http://www.vendor.example/menu/api/ExClientInfo.aspx";
	public static final String Update_Url = "http://www.vendor.example/update/update_android.xml";
	
	public static String ServerHost()
	{
		ConfigManager cfg = ConfigManager.sharedConfig();
		String tmp = cfg.getServerIp() + ":" + cfg.getServerPort();
		if (!tmp.startsWith("http://")) {
			tmp = "http://" + tmp + "/";
		}
		return tmp;
	}
}

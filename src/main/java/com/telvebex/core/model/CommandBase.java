/*
 * Base for client commands: it holds an Android Context and the XML declaration that subclasses
 * put before their output, and it derives a device identifier from the build serial.
 */
package com.telvebex.core.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class CommandBase
{
	protected static String head = "<?xml version=\"1.0\" encoding=\"gb2312\"?>";
	protected Context context;
	
	/**
	 * Get unique number of device.
	 * Falls back to ANDROID_ID when the serial is unknown.
	*/
	public String getUniqueNo() {
		String dev = Build.SERIAL;
		// The comparison ignores case, so 'UNKNOWN' also triggers the fallback, which needs a
		// non-null context.
		if("unknown".equalsIgnoreCase(dev)){
			dev = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		return dev;
	}
	
	public CommandBase(Context context) {
		super();
		this.context = context;
	}
}

/*
 * Reads the device's unique number and resizes a ListView so that all of its rows show at once.
 */
package com.telvebex.menu.common;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvebex.core.model.CommandBase;

public class Utils {

	/**
	 * 设备唯一编号，与命令中的DevSerial相同
	 */
	public static String getUniqueNo(Context context) {
		// A new CommandBase is built on every call.
		return new CommandBase(context).getUniqueNo();
	}

	/**
	 * 让嵌在ScrollView中的ListView显示全部行
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0 passes UNSPECIFIED both ways, so each row reports its natural
			// height; three 40-pixel rows with 2-pixel dividers give 120 + 2*2 = 124.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		listView.getLayoutParams().height = totalHeight
				+ listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.requestLayout();
	}
}

/*
 * Reads taste categories from the TasteCatInfo table, split by style 'B' (packing) or 'P' (food),
 * and loads the tastes of one category on demand. Each list method runs its query through the
 * inherited dbHelper and swaps a null result for an empty list, so callers can iterate without
 * null checks. getFoodTasteCatListWithBind puts an in-memory category numbered "-99P" first, and
 * isBindTasteCat recognizes that entry.
 */
package com.telvebex.menu.dal;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class TasteCatInfo extends DalBase {
	private static final String DATA_LIST = "select TasteCatNo, TasteCatName, TasteCatStyle from TasteCatInfo where TasteCatStyle = 'B'";
	private static final String DATA_LIST1 = "select TasteCatNo, TasteCatName, TasteCatStyle from TasteCatInfo where TasteCatStyle = 'P'";
	public String TasteCatNo; // 商品口味信息类别编号
	public String TasteCatName; // 商品口味信息类别名称
	public String TasteCatStyle; // 口味类型 B打包 P商品

	// 关联口味信息
	private List<TasteInfo> arrTasteInfos;

	/**
	 * On the first call, TasteInfo.getList(this) filters by this TasteCatNo and the result is
	 * cached. getList never returns null, so later calls reuse the list and do not see table
	 * changes.
	 */
	public List<TasteInfo> getArrTasteInfos() {
		if (arrTasteInfos == null) {
			arrTasteInfos = new TasteInfo().getList(this);
		}
		return arrTasteInfos;
	}

	/**
	 * The match ignores case, and a null or empty style counts as not packing.
	 */
	public boolean isTasteForPack() {
		return StringUtils.isEmptyString(TasteCatStyle) ? false : TasteCatStyle
				.toUpperCase().equals("B");
	}

	/**
	 * Matches the in-memory entry built by getFoodTasteCatListWithBind. Because the number is
	 * uppercased first, "-99p" also matches.
	 */
	public boolean isBindTasteCat() {
		return StringUtils.isEmptyString(TasteCatNo) ? false : TasteCatNo
				.toUpperCase().equals("-99P");
	}

	/**
	 * 获取打包口味列表
	 * 
	 * @return
	 */
	public List<TasteCatInfo> getPackTasteCatList() {
		List<TasteCatInfo> list = dbHelper.queryObjectList(DATA_LIST,
				this.getClass());
		if (list == null) {
			list = new ArrayList<TasteCatInfo>();
		}
		return list;
	}

	/**
	 * 获取口味列表
	 * 
	 * @return
	 */
	public List<TasteCatInfo> getFoodTasteCatList() {
		List<TasteCatInfo> list = dbHelper.queryObjectList(DATA_LIST1,
				this.getClass());
		if (list == null) {
			list = new ArrayList<TasteCatInfo>();
		}

		return list;
	}

	/**
	 * 获取口味列表
	 * 
	 * @return
	 */
	public List<TasteCatInfo> getFoodTasteCatListWithBind() {
		List<TasteCatInfo> list = dbHelper.queryObjectList(DATA_LIST1,
				this.getClass());
		if (list == null) {
			list = new ArrayList<TasteCatInfo>();
		}
		// Index 0 makes this entry the first of the food categories, and its name comes from a
		// string resource.
		TasteCatInfo info = new TasteCatInfo();
		info.TasteCatNo = "-99P";
		info.TasteCatName = menuApp.getString(R.string.taste_bind);
		info.TasteCatStyle = "P";

		list.add(0, info);

		return list;
	}

}

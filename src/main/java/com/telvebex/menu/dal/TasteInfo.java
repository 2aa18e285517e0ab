/*
 * Represents one taste option whose surcharge is either a fixed amount (AmtStyle "A") or a
 * percentage ("P"). It is read from the TasteInfo table or built in memory as a custom taste
 * numbered "-999A" or "-999P". All custom tastes of one kind share that number, so they are keyed,
 * sent and displayed by name and amount, while table tastes use TasteNo. buildGuaDanData and
 * parseTasteInfo work as a pair: one taste becomes a Base64-encoded JSON token, and a comma-joined
 * string of such tokens is decoded back into a list.
 */
package com.telvebex.menu.dal;

import android.util.Base64;

import com.telvebex.common.utility.JSONHelper;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品口味信息表
 */
public class TasteInfo extends DalBase {
	private static final String DATA_LIST = "select TasteNo, TasteName, TasteCatNo, QtyStyle, AmtStyle, TasteAmt from TasteInfo";
	private static final String DATA_LIST_CAT = "select TasteNo, TasteName, TasteCatNo, QtyStyle, AmtStyle, TasteAmt from TasteInfo where TasteCatNo = ? ";
	private static final String DATA_LIST_TASTENO = "select TasteNo, TasteName, TasteCatNo, QtyStyle, AmtStyle, TasteAmt from TasteInfo where TasteNo = ? ";
	public String TasteNo; // 商品口味信息编号
	public String TasteName; // 商品口味信息名称
	public String TasteCatNo; // 商品口味信息类别编号
	public String QtyStyle; // 份数计算规则
	public String AmtStyle; // 加价计算规则 A 固定金额  P 百分比
	public float TasteAmt; // 口味加价

	/**
	 * 自定义口味（加价） -999A
	 * 
	 * @param name
	 * @param price
	 */
	public static TasteInfo CustomPriceTaste(String name, float price) {
		TasteInfo info = new TasteInfo();
		info.TasteNo = "-999A";
		info.TasteName = name;
		info.TasteCatNo = "-999A";
		info.QtyStyle = "N";
		info.AmtStyle = "A";
		info.TasteAmt = price;
		return info;
	}

	/**
	 * 自定义口味（百分比） -999P
	 * 
	 * @param name
	 * @param percent
	 * @return
	 */
	public static TasteInfo CustomPercentTaste(String name, float percent) {
		TasteInfo info = new TasteInfo();
		info.TasteNo = "-999P";
		info.TasteName = name;
		info.TasteCatNo = "-999P";
		info.QtyStyle = "N";
		info.AmtStyle = "P";
		info.TasteAmt = percent;
		return info;
	}

	/**
	 * 是否是自定义口味
	 * 
	 * @return
	 */
	public boolean isCustomeTaste() {
		// TasteNo must be set before this is called, and both factory methods set it.
		return TasteNo.equals("-999A") || TasteNo.equals("-999P");
	}

	public boolean isAddByPercent() {
		return StringUtils.isEmptyString(AmtStyle) ? false : AmtStyle
				.toUpperCase().equals("P");
	}

	/**
	 * 获取界面显示
	 * 
	 * @return
	 */
	public String getCellDisplay() {
		// Returns an empty string when TasteAmt is zero or negative. A percent taste of 10 gives
		// "<add_price>:10.0%", and a fixed taste of 5 gives "<add_price>:<unit>5.00".
		String displayString = "";
		if (TasteAmt > 0) {
			displayString = displayString
					+ menuApp.getString(R.string.add_price) + ":";
			if (isAddByPercent()) {
				displayString = displayString + TasteAmt + "%";
			} else {
				displayString = displayString
						+ menuApp.getString(R.string.monetary_unit)
						+ String.format("%.2f", TasteAmt);
			}
		}
		return displayString;
	}

	/**
	 * 获取口味列表
	 * 
	 * @return
	 */
	public List<TasteInfo> getList(TasteCatInfo info) {
		List<TasteInfo> list = null;
		// A null category loads every taste, and otherwise only the rows of that category number
		// are loaded.
		if (info == null) {
			list = dbHelper.queryObjectList(DATA_LIST, this.getClass());

		} else {
			list = dbHelper.queryObjectList(DATA_LIST_CAT, new String[] { info.TasteCatNo }, this.getClass());
		}
		if (list == null) {
			list = new ArrayList<TasteInfo>();
		}
		return list;
	}

	/**
	 * 获取口味信息
	 * 
	 * @param info
	 * @return
	 */
	public TasteInfo getTasteInfo(FoodTasteInfo info) {
		// The lookup uses only the TasteNo of the given FoodTasteInfo, which must not be null.
		TasteInfo taste = (TasteInfo) dbHelper.queryObject(DATA_LIST_TASTENO,
				new String[] { info.TasteNo }, this.getClass());
		return taste;
	}

	/**
	 * 返回一份拷贝
	 * 
	 * @return
	 */
	public TasteInfo getCopy() {
		// All six fields are strings or a float, so copying the references is enough. Changing the
		// copy's fields leaves this instance unchanged.
		TasteInfo taste = new TasteInfo();
		taste.TasteNo = this.TasteNo;
		taste.TasteName = this.TasteName;
		taste.TasteCatNo = this.TasteCatNo;
		taste.QtyStyle = this.QtyStyle;
		taste.AmtStyle = this.AmtStyle;
		taste.TasteAmt = this.TasteAmt;
		return taste;
	}

	/**
	 * 获取唯一的KEY
	 * 
	 * @return
	 */
	public String getUniqueKey() {
		String strKey = "";
		// A custom taste joins its name hash and amount, so the same name at 5.0 and at 8.0 gives
		// two keys. A table taste uses only the hash of TasteNo.
		if (isCustomeTaste()) {
			strKey = strKey + TasteName.hashCode() + TasteAmt;
		} else {
			strKey = strKey + TasteNo.hashCode();
		}

		return strKey;
	}

	/**
	 * 构造发送数据 [口味名]TAB[口味加价] 
	 * (例：铁芒果	5.0)
	 * 
	 * @return
	 */
	public String buildSendData() {
		String strTaste;
		// A custom taste has no table row, so its name and amount travel inline. A float of 5
		// prints as "5.0".
		if (isCustomeTaste()) {
			// 自定义口味格式：[口味名]TAB[口味加价]
			strTaste = TasteName + "\t" + TasteAmt;
		} else {
			// 口味主键
			strTaste = TasteNo;
		}
		return strTaste;
	}

	/**
	 * 构造挂单额外信息
	 * 
	 * @return
	 */
	public String buildGuaDanData() {
		// Both this method and parseTasteInfo convert between bytes and text with the platform
		// default charset.
		String jsonData = JSONHelper.toJSON(this);
		return Base64.encodeToString(jsonData.getBytes(), Base64.DEFAULT);
	}

	/**
	 * 解析挂单口味
	 * 
	 * @param strTaste
	 * @return
	 */
	public List<TasteInfo> parseTasteInfo(String strTaste) {

		List<TasteInfo> list = new ArrayList<TasteInfo>();

		if (!StringUtils.isEmptyString(strTaste)) {
			// The Base64 alphabet has no comma, so splitting on "," recovers each encoded token.
			// Null or empty input returns an empty list.
			String[] tastes = strTaste.split(",");

			for (int i = 0; i < tastes.length; i++) {
				String str = tastes[i];

				byte[] data = Base64.decode(str, Base64.DEFAULT);

				str = new String(data);
				TasteInfo info = JSONHelper.parseObject(str, TasteInfo.class);
				list.add(info);
			}
		}

		return list;
	}
}

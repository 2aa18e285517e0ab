/*
 * Holds one menu item: catalog columns loaded through dbHelper, plus the ordering state added
 * while it is being ordered (quantity, chosen size, tastes, print state, gift flag and AuthID).
 * Related lists (sizes, suit sub-foods, change options, bound tastes) are loaded from the database
 * on first getter call and then kept in fields, as are the taste display text and the unique key.
 * computeUniqueKey must run before getUniqueKey returns anything but null, and taste edits clear
 * only the display cache. buildSendData and buildGuaDanData turn the item into a single XML-style
 * element, and the remaining methods format prices, units and pictures for the UI.
 */
package com.telvebex.menu.dal;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvebex.common.utility.BitmapUtils;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.common.AsyncFoodImageLoader;
import com.telvebex.menu.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL constants below alias each column to the field of the same spelling, for example
 * salePrice1 as SalePrice1, so query rows fill these public fields directly.
 */
public class FoodInfo extends DalBase {

	// region Field

	public String FoodNo;
	public String OrgFoodNo;
	public String FoodName;
	public String FoodSubName;
	public String FoodType;
	public String CurrPriceFlag;
	public String TjFlag;
	public String TempFoodFlag;
	public String SpellName;
	public float SalePrice1;
	public float SalePrice2;
	public float SalePrice3;
	public float MemberPrice;
	public String UnitName;
	public String ItemSize;
	public String Remark;
	public String BigCatName;
	public String SmallCatName;
	public float SuitChangeAmt;

	public String SmallCatNo;

	private OrderState PrintState;
	public String SellWay;
	private String AuthID;
	private boolean isZengSong;
	private boolean isShijiaChanged;

	private float quantity;

	// 数量保留两位小数
	public float getQuantity() {
		// Only the returned value is rounded; the field keeps its raw value, which copyFood and
		// buildGuaDanData use as is. Example: 2.336 gives 233.6, rounds to 234 and returns 2.34.
		return Math.round(quantity * 100.0f) / 100.0f;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	private List<FoodItemSize> arrFoodItemSize;

	public int ItemSeq;

	// 套餐子菜的套餐信息
	public float SuitFoodQty;
	public String SuitForceChange;
	public int SuitIndex;
	public String SuitNo;

	// 点菜时，保存当前选用的规格对象
	private FoodItemSize inuseFoodItemSize;

	public List<FoodItemSize> getArrFoodItemSize() {
		// Loaded on first call and then kept, so later size changes in the database are not seen
		// by this object; copyFood shares the same list reference.
		if (arrFoodItemSize == null) {
			arrFoodItemSize = new FoodItemSize().getList(this);
		}

		return arrFoodItemSize;
	}

	public void setInuseFoodItemSize(FoodItemSize itemSize) {
		inuseFoodItemSize = itemSize;
	}

	public FoodItemSize getInuseFoodItemSize() {
		return inuseFoodItemSize;
	}

	// endregion

	// region 套餐数据

	private List<FoodInfo> arrSuitFoods;

	public List<FoodInfo> getArrSuitFoods() {
		// The sub-foods are queried with this item's FoodNo as the suit number (see
		// getSuitFoodList).
		if (arrSuitFoods == null) {
			arrSuitFoods = getSuitFoodList();
		}

		return arrSuitFoods;
	}

	public List<FoodInfo> getArrEmptySuitFoods() {
		// Creates an empty list without a query; if this runs first, getArrSuitFoods later returns
		// this list and never loads from the database.
		if (arrSuitFoods == null) {
			arrSuitFoods = new ArrayList<FoodInfo>();
		}

		return arrSuitFoods;
	}

	private List<FoodInfo> arrSuitChangeFoods;

	public List<FoodInfo> getArrSuitChangeFoods() {
		// Loaded with SuitNo and FoodNo, so both must be set before the first call or the cached
		// list stays empty.
		if (arrSuitChangeFoods == null) {
			arrSuitChangeFoods = getSuitChangeFoodList();
		}

		return arrSuitChangeFoods;
	}

	public void setArrSuitChangeFoods(List<FoodInfo> arrFoods) {
		arrSuitChangeFoods = arrFoods;
	}

	// endregion

	// region 方法：特殊

	public OrderState getPrintState() {
		return PrintState;
	}

	public void setPrintState(OrderState state) {
		PrintState = state;
	}

	// 重载：PrintState 0机器 1等叫 2补出
	public void setPrintState(int value) {
		if (value == 0) {
			PrintState = OrderState.OrderStateJiQi;
		} else if (value == 1) {
			PrintState = OrderState.OrderStateDengJiao;
		} else if (value == 2) {
			PrintState = OrderState.OrderStateBuChu;
		} else {
			// Any value outside 0 to 2, for example -1 or 5, falls back to OrderStateJiQi, the
			// same as 0.
			PrintState = OrderState.OrderStateJiQi;
		}
	}

	public boolean isZengSong() {
		return isZengSong;
	}

	public void setIsZengSong(boolean value) {
		isZengSong = value;
		// SellWay follows the gift flag ("C" when set, "A" when cleared) and is what both build
		// methods write.
		if (value) {
			SellWay = "C";
		} else {
			SellWay = "A";
		}
	}

	public String getAuthID() {
		return AuthID;
	}

	public void setAuthID(String authID) {
		AuthID = authID;
	}

	public boolean isShijiaChanged() {
		return isShijiaChanged;
	}

	public void setIsShijiaChanged(boolean value) {
		isShijiaChanged = value;
	}

	public TasteInfo getTaste(int index) {
		// index must be from 0 to tasteSize() - 1, otherwise the list throws
		// IndexOutOfBoundsException.
		return getArrTasteInfo().get(index);
	}

	public int tasteSize() {
		return getArrTasteInfo().size();
	}

	public void removeTaste(TasteInfo obj) {
		// Clears only the display cache; cacheUniqueKey stays stale until computeUniqueKey is
		// called again.
		cacheTasteDisplay = null;
		getArrTasteInfo().remove(obj);
	}

	public void addTaste(TasteInfo obj) {
		// A duplicate is never added as a second entry: custom tastes merge by name and other
		// tastes are skipped when their unique key already exists.
		boolean hasContained = false;
		if (obj.isCustomeTaste()) {
			// 自定义口味按口味名称判断，已存在时将价格相加
			for (final TasteInfo item : getArrTasteInfo()) {
				if (item.TasteName.equals(obj.TasteName)) {
					hasContained = true;
					item.TasteAmt += obj.TasteAmt;
					cacheTasteDisplay = null;
					break;
				}
			}
		} else {
			for (final TasteInfo item : getArrTasteInfo()) {
				if (item.getUniqueKey().equals(obj.getUniqueKey())) {
					hasContained = true;
					break;
				}
			}
		}

		// The display cache is cleared only when the list changes; a skipped duplicate leaves it
		// intact.
		if (!hasContained) {
			cacheTasteDisplay = null;
			getArrTasteInfo().add(obj);
		}
	}

	private List<TasteInfo> arrBindTasteInfo;

	public List<TasteInfo> getArrBindTasteInfo() {
		if (arrBindTasteInfo == null) {
			// Bound tastes are fetched by FoodNo once and then kept.
			arrBindTasteInfo = new FoodTasteInfo().getTasteInfoList(FoodNo);
		}

		return arrBindTasteInfo;
	}

	private List<TasteInfo> arrTasteInfo;

	public List<TasteInfo> getArrTasteInfo() {
		if (arrTasteInfo == null) {
			arrTasteInfo = new ArrayList<TasteInfo>();
		}

		return arrTasteInfo;
	}

	private String flagHasSuitBindTaste;

	public boolean hasSuitBindTaste() {
		boolean result = false;

		// Non-suit foods return false without setting the flag, so the flag caches only suit
		// results, as "Y" or "N".
		if (isSuitFood()) {
			if (flagHasSuitBindTaste != null) {
				result = flagHasSuitBindTaste.equals("Y");
			} else {
				// "N" is stored before the query and replaced with "Y" only on a hit, so a miss is
				// cached and not queried again.
				flagHasSuitBindTaste = "N";
				result = arrSuitFoodHasBindTaste();
				if (result) {
					flagHasSuitBindTaste = "Y";
				}
			}
		}

		return result;
	}

	private String flagHasBindTaste;

	public boolean hasBindTaste() {
		boolean result = false;

		if (flagHasBindTaste != null) {
			result = flagHasBindTaste.equals("Y");
		} else {
			flagHasBindTaste = "N";
			// Called for its side effect of filling arrBindTasteInfo, which the next line reads
			// directly.
			getArrBindTasteInfo();
			result = this.arrBindTasteInfo.size() > 0;
			if (result) {
				flagHasBindTaste = "Y";
			}
		}

		return result;
	}

	private String cacheTasteDisplay;

	public String getTasteDisplay() {
		// Built once and reused until addTaste or removeTaste sets the cache back to null.
		if (cacheTasteDisplay == null) {
			cacheTasteDisplay = "";

			final List<TasteInfo> taste = getArrTasteInfo();
			for (final TasteInfo info : taste) {
				cacheTasteDisplay += info.TasteName;
				// Amounts within 0.001 of zero show the name alone. A percent taste shows Java's
				// float text, for example "(10.0%)"; others show the monetary unit and two
				// decimals, so Extra at 2 gives "Extra(unit2.00)".
				if (Math.abs(info.TasteAmt) > 0.001) {
					if (info.isAddByPercent()) {
						cacheTasteDisplay += "(" + info.TasteAmt + "%)";
					} else {
						cacheTasteDisplay += "("
								+ menuApp.getString(R.string.monetary_unit)
								+ String.format("%.2f", info.TasteAmt) + ")";
					}
				}
				// Every entry, the last included, ends with one space, so two tastes give "Spicy
				// Extra(unit2.00) ".
				cacheTasteDisplay += " ";
			}
		}

		return cacheTasteDisplay;
	}

	// 复制当前菜品对象的值到新对象
	public FoodInfo copyFood() {
		// ItemSeq, SellWay, AuthID, the gift and Shijia flags, the change-food list and both
		// caches are not copied, so the copy has a null unique key until computeUniqueKey runs.
		final FoodInfo result = new FoodInfo();

		result.FoodNo = FoodNo;
		result.SmallCatNo = SmallCatNo;
		result.FoodName = FoodName;
		result.FoodSubName = FoodSubName;
		result.FoodType = FoodType;
		result.CurrPriceFlag = CurrPriceFlag;
		result.TjFlag = TjFlag;
		result.TempFoodFlag = TempFoodFlag;
		result.SpellName = SpellName;
		result.SalePrice1 = SalePrice1;
		result.SalePrice2 = SalePrice2;
		result.SalePrice3 = SalePrice3;
		result.MemberPrice = MemberPrice;
		result.UnitName = UnitName;
		result.ItemSize = ItemSize;
		result.Remark = Remark;
		result.OrgFoodNo = OrgFoodNo;
		result.BigCatName = BigCatName;
		result.SmallCatName = SmallCatName;
		result.quantity = this.quantity;
		// The size list, the chosen size and the bound tastes are shared objects, not copies.
		result.arrFoodItemSize = this.arrFoodItemSize;
		result.inuseFoodItemSize = this.inuseFoodItemSize;
		// Suit foods and tastes get new lists holding the same elements, so adding or removing on
		// the copy leaves the source list alone, but a custom taste amount merged by addTaste
		// changes the TasteInfo seen by both.
		result.arrSuitFoods = this.arrSuitFoods == null ? null
				: new ArrayList<FoodInfo>(this.arrSuitFoods);
		result.SuitFoodQty = SuitFoodQty;
		result.SuitForceChange = SuitForceChange;
		result.SuitIndex = SuitIndex;
		result.SuitChangeAmt = SuitChangeAmt;
		result.SuitNo = SuitNo;

		result.arrBindTasteInfo = this.arrBindTasteInfo;
		result.arrTasteInfo = new ArrayList<TasteInfo>(getArrTasteInfo());
		result.flagHasBindTaste = flagHasBindTaste;
		result.flagHasSuitBindTaste = flagHasSuitBindTaste;

		// The copy starts from the configured default print state, not the source's state.
		result.PrintState = ConfigManager.sharedConfig().getOrderState();

		return result;
	}

	// endregion

	// region 方法：生成网络命令

	// 生成菜品的发送数据
	public String buildSendData(int subItemSeq, float qty, float price,
			String suitNo, int suitItemSeq) {
		// Item sequence, quantity, price and suit values come from the arguments, not from
		// ItemSeq, quantity, SalePrice1 or SuitNo.
		String result = "";
		result += "<Data";

		// Only values passed through buildSendStr map null to ""; the typed name and custom tastes
		// are XML-escaped, the other values are written as they are. Floats use Java's default
		// text, for example 2.0.
		result += " ItemSeq=\"" + subItemSeq + "\"";
		result += " foodNo=\"" + FoodNo + "\"";
		result += " foodName=\"" + TextUtils.htmlEncode(FoodName) + "\"";
		result += " FoodType=\"" + FoodType + "\"";
		result += " ItemSize=\"" + buildSendStr(ItemSize) + "\"";
		result += " SaleQty=\"" + qty + "\"";
		result += " SalePrice=\"" + price + "\"";
		result += " SuitNo=\"" + suitNo + "\"";

		result += " OrgFoodNo=\"" + buildSendStr(OrgFoodNo) + "\"";
		result += " SuitIndex=\"" + suitItemSeq + "\"";

		// TasteDef lists only non-custom tastes and TasteManual only custom ones, each joined with
		// commas.
		result += " TasteDef=\"" + buildTasteSendData(false) + "\"";
		result += " TasteManual=\"" + TextUtils.htmlEncode(buildTasteSendData(true)) + "\"";

		// Written as the digit from sendPrintState, so a null state goes out as "0".
		result += " PrintState=\"" + sendPrintState() + "\"";
		result += " TempFoodFlag=\"" + buildSendStr(TempFoodFlag) + "\"";
		result += " CurrpriceFlag=\"" + buildSendStr(CurrPriceFlag) + "\"";

		// This clears the AuthID field itself, not just the output, so after a send a non-gift
		// item has lost its AuthID and setAuthID is needed again.
		if (!isZengSong()) {
			AuthID = "";
		}
		result += " SellWay=\"" + buildSendStr(SellWay) + "\"";
		result += " AuthID=\"" + buildSendStr(AuthID) + "\"";

		result += " />";
		return result;
	}

	// endregion

	// region 方法：生成挂单数据

	public String buildGuaDanData() {
		// Unlike buildSendData, this writes the item's own ItemSeq, raw quantity and SuitNo, and
		// nothing is passed through htmlEncode.
		String result = "";
		result += "<FoodInfo";

		result += " ItemSeq=\"" + ItemSeq + "\"";
		result += " PrintState=\"" + sendPrintState() + "\"";

		result += " FoodNo=\"" + FoodNo + "\"";
		result += " SmallCatNo=\"" + SmallCatNo + "\"";
		result += " FoodName=\"" + FoodName + "\"";
		result += " FoodSubName=\"" + buildSendStr(FoodSubName) + "\"";

		result += " FoodType=\"" + FoodType + "\"";
		result += " CurrPriceFlag=\"" + CurrPriceFlag + "\"";
		// Same field-clearing side effect as in buildSendData.
		if (!isZengSong()) {
			AuthID = "";
		}
		result += " SellWay=\"" + buildSendStr(SellWay) + "\"";
		result += " AuthID=\"" + buildSendStr(AuthID) + "\"";
		result += " TjFlag=\"" + TjFlag + "\"";
		result += " TempFoodFlag=\"" + TempFoodFlag + "\"";

		result += " SpellName=\"" + buildSendStr(SpellName) + "\"";
		result += " SalePrice1=\"" + SalePrice1 + "\"";
		result += " SalePrice2=\"" + SalePrice2 + "\"";
		result += " SalePrice3=\"" + SalePrice3 + "\"";
		result += " MemberPrice=\"" + MemberPrice + "\"";
		result += " UnitName=\"" + buildSendStr(UnitName) + "\"";
		result += " ItemSize=\"" + buildSendStr(ItemSize) + "\"";

		result += " OrgFoodNo=\"" + buildSendStr(OrgFoodNo) + "\"";
		result += " BigCatName=\"" + buildSendStr(BigCatName) + "\"";
		result += " SmallCatName=\"" + buildSendStr(SmallCatName) + "\"";

		result += " quantity=\"" + quantity + "\"";

		if (inuseFoodItemSize != null) {
			// The chosen size's own GuaDan text is placed inside this attribute's quotes.
			result += " inuseFoodItemSize=\""
					+ inuseFoodItemSize.buildGuaDanData() + "\"";
		} else {
			result += " inuseFoodItemSize=\"\"";
		}

		result += " SuitFoodQty=\"" + SuitFoodQty + "\"";
		result += " SuitForceChange=\"" + buildSendStr(SuitForceChange) + "\"";
		result += " SuitIndex=\"" + SuitIndex + "\"";
		result += " SuitChangeAmt=\"" + SuitChangeAmt + "\"";
		result += " SuitNo=\"" + buildSendStr(SuitNo) + "\"";

		// Split the same way as in buildSendData, using each taste's buildGuaDanData text.
		result += " TasteDef=\"" + buildTasteGuaDanData(false) + "\"";
		result += " TasteManual=\"" + buildTasteGuaDanData(true) + "\"";

		result += " />";
		return result;
	}

	// endregion

	// region 方法：生成口味数据

	private String buildTasteSendData(boolean isCustomTaste) {
		// Keeps the tastes whose custom flag matches isCustomTaste and joins them with commas.
		// Example: A (plain), B (custom), C (plain) with false gives "a,c", where a and c are the
		// send texts of A and C.
		String result = "";

		if (getArrTasteInfo().size() == 0) {
			return result;
		}

		if (isCustomTaste) {
			for (final TasteInfo taste : getArrTasteInfo()) {
				if (taste.isCustomeTaste()) {
					result += taste.buildSendData() + ",";
				}
			}
		} else {
			for (final TasteInfo taste : getArrTasteInfo()) {
				if (!taste.isCustomeTaste()) {
					result += taste.buildSendData() + ",";
				}
			}
		}

		// Strips the comma left after the last entry; when nothing matched the result stays "".
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	private String buildTasteGuaDanData(boolean isCustomTaste) {
		// Same filter-and-join as buildTasteSendData, using buildGuaDanData for each taste.
		String result = "";

		if (getArrTasteInfo().size() == 0) {
			return result;
		}

		if (isCustomTaste) {
			for (final TasteInfo taste : getArrTasteInfo()) {
				if (taste.isCustomeTaste()) {
					result += taste.buildGuaDanData() + ",";
				}
			}
		} else {
			for (final TasteInfo taste : getArrTasteInfo()) {
				if (!taste.isCustomeTaste()) {
					result += taste.buildGuaDanData() + ",";
				}
			}
		}

		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	// endregion

	private String buildSendStr(String str) {
		// Only null actually changes, to ""; an empty string would come back empty either way.
		if (str == null || str.length() == 0) {
			return "";
		} else {
			return str;
		}
	}

	// region 方法：公共正方法

	public boolean isTempFood() {
		// Null-safe: a null flag, or anything other than "Y", counts as no.
		return "Y".equals(TempFoodFlag);
	}

	public boolean isShiJiaFood() {
		return "Y".equals(CurrPriceFlag);
	}

	public boolean hasOtherSize() {
		// The size list is loaded only for normal foods, because the check short-circuits.
		return isNormalFood() && getArrFoodItemSize().size() > 0;
	}

	public OrderState nextPrintState() {
		// Cycles JiQi, BuChu, DengJiao and back to JiQi, which differs from the wire order 0, 1, 2
		// used by sendPrintState.
		if (PrintState == OrderState.OrderStateJiQi) {
			PrintState = OrderState.OrderStateBuChu;
			return PrintState;
		} else if (PrintState == OrderState.OrderStateBuChu) {
			PrintState = OrderState.OrderStateDengJiao;
			return PrintState;
		} else if (PrintState == OrderState.OrderStateDengJiao) {
			PrintState = OrderState.OrderStateJiQi;
			return PrintState;
		} else {
			// With no state set, the configured default is returned but not stored, so PrintState
			// stays null.
			return ConfigManager.sharedConfig().getOrderState();
		}
	}

	public String displayPrintState() {
		if (PrintState == OrderState.OrderStateJiQi) {
			return menuApp.getString(R.string.order_state_jiqi);
		} else if (PrintState == OrderState.OrderStateBuChu) {
			return menuApp.getString(R.string.order_state_buchu);
		} else if (PrintState == OrderState.OrderStateDengJiao) {
			return menuApp.getString(R.string.order_state_wait);
		} else {
			// A null state shows the JiQi label, matching sendPrintState's "0".
			return menuApp.getString(R.string.order_state_jiqi);
		}
	}

	// 机器 0 / 等叫 1 / 补出 2
	public String sendPrintState() {
		if (PrintState == OrderState.OrderStateJiQi) {
			return "0";
		} else if (PrintState == OrderState.OrderStateBuChu) {
			return "2";
		} else if (PrintState == OrderState.OrderStateDengJiao) {
			return "1";
		} else {
			// A null state is sent as "0".
			return "0";
		}
	}

	public String getSalePrice() {
		// Returns SalePrice1 as Java's float text, for example 12.0 gives "12.0", not two
		// decimals.
		return "" + SalePrice1;
	}

	// 市价菜使用市价单位，未指定单位时使用默认单位
	public String getUnitName() {
		if (isShiJiaFood()) {
			return menuApp.getString(R.string.shijia_unit);
		} else {
			// Market-price foods always show the shijia unit, even when UnitName is set.
			if (StringUtils.isEmptyString(UnitName)) {
				return menuApp.getString(R.string.dft_unit);
			} else {
				return UnitName;
			}
		}
	}

	public String getCellDisplayContent() {
		return getCellDisplayContent(SalePrice1);
	}

	public String getCellDisplayContent(float salePrice) {
		// Example: 12.5 with unit bowl gives the monetary unit, then "12.50 / bowl".
		return menuApp.getString(R.string.monetary_unit)
				+ String.format("%.2f", salePrice) + " / " + getUnitName();
	}

	public String getGridSalePrice() {
		return menuApp.getString(R.string.monetary_unit)
				+ String.format("%.2f", SalePrice1) + " / " + getUnitName();
	}

	public String getGridMemberPrice() {
		// The member line appears only when the member price is strictly lower and the food is not
		// market-priced; otherwise an empty string is returned.
		if (SalePrice1 > MemberPrice && !isShiJiaFood()) {
			return menuApp.getString(R.string.memeber)
					+ ":"
					+ menuApp.getString(R.string.monetary_unit)
					+ String.format("%.2f", MemberPrice) + " / "
					+ getUnitName();
		} else {
			return "";
		}
	}

	public void setLargeImage(ImageView imageView, int imageWidth,
			int imageHeight) {
		// Both file names are folder prefix + FoodNo + ".jpg".
		final String largePicFileName = AppStorageHelper.foodPicBig + FoodNo
				+ ".jpg";
		final String middlePicFileName = AppStorageHelper.foodPicMid + FoodNo
				+ ".jpg";

		final File middlePicFile = new File(middlePicFileName);
		// The middle-size file is preferred because it needs no scaling.
		if (middlePicFile.exists()) {
			// 中图片存在，直接使用
			final Bitmap bitmap = BitmapUtils.getBitmap(middlePicFileName);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}

		final File picFile = new File(largePicFileName);
		if (picFile.exists()) {
			// The large picture is scaled to imageWidth and saved as the middle file at quality
			// 80, so the next call takes the faster branch above.
			final Bitmap bitmap = BitmapUtils.getBitmapScaleByWidth(
					largePicFileName, imageWidth);
			if (bitmap != null) {
				// 生成中图片
				BitmapUtils.saveBitmapTofile(bitmap, middlePicFileName, 80);
				imageView.setImageBitmap(bitmap);
				return;
			}
		}

		// 图片不存在
		imageView.setImageDrawable(menuApp.getResources().getDrawable(
				R.drawable.lost_pic_gray));
	}

	/**
	 * One loader and one drawable are shared by every instance; the drawable is read during class
	 * initialization, so menuApp's resources must be ready before FoodInfo is first used.
	 */
	private static AsyncFoodImageLoader imgLoader = new AsyncFoodImageLoader();

	private static Drawable LostPicDrawable = menuApp.getResources()
			.getDrawable(R.drawable.lost_pic_s);

	public void setCellImage(final ImageView imageView, int imageWidth) {
		setCellImage(imageView, imageWidth, false);
	}

	public void setCellImage(final ImageView imageView, int imageWidth,
			final boolean keepWhite) {
		// A width of 0 clears the view without starting a load.
		if (imageWidth == 0) {
			imageView.setImageBitmap(null);
		} else {
			imgLoader.loadBitmap(this, imageWidth, false,
					new AsyncFoodImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap image) {
							// A missing image shows LostPicDrawable, or a blank view when
							// keepWhite is true.
							if (image == null) {
								if (!keepWhite) {
									imageView.setImageDrawable(LostPicDrawable);
								} else {
									imageView.setImageBitmap(null);
									imageView.setImageDrawable(null);
								}
							} else {
								imageView.setImageBitmap(image);
							}
						}
					});
		}
	}

	// endregion

	// region 方法：菜品类型辅助判断方法

	public boolean isSuitFood() {
		// FoodType must be non-null; only "T", "M" or "D" in either case match these checks, and
		// any other type counts as none of them.
		return FoodType.toUpperCase().equals("T");
	}

	public boolean isSuitSubFood() {
		return FoodType.toUpperCase().equals("M");
	}

	public boolean isNormalFood() {
		return FoodType.toUpperCase().equals("D");
	}

	private String cacheUniqueKey;

	// 获取唯一的key，判断两个菜品是否相同，由以下部分组成：
	// 菜品编号
	// 规格
	// 口味（遍历口味）
	// 套餐子菜（遍历子菜，如果是套餐主菜的话）
	public String getUniqueKey() {
		// Returns null until computeUniqueKey has run, and is not refreshed when sizes, tastes or
		// sub-foods change afterwards.
		return cacheUniqueKey;
	}

	public String computeUniqueKey() {
		String key = FoodNo;

		// 规格处理
		if (inuseFoodItemSize != null
				&& !StringUtils.isEmptyString(inuseFoodItemSize.ItemSize)) {
			// Uses the size text's hash, not the text. Example: FoodNo "1001" with size "L" (hash
			// 76) gives "100176".
			key += inuseFoodItemSize.ItemSize.hashCode();
		}

		// 口味处理
		for (final TasteInfo taste : getArrTasteInfo()) {
			// Each taste adds "k" plus its key, so the same tastes in a different order give a
			// different key.
			key += "k" + taste.getUniqueKey();
		}

		// 套餐、套餐子菜处理
		if (isSuitFood()) {
			// For suits this loads the sub-foods if needed; their numbers and taste keys are
			// appended with no separator.
			for (final FoodInfo suit : getArrSuitFoods()) {
				key += suit.FoodNo;
				for (final TasteInfo staste : suit.getArrTasteInfo()) {
					key += staste.getUniqueKey();
				}
			}
		}
		cacheUniqueKey = key;
		return cacheUniqueKey;
	}

	public float computeTotalPriceWithoutTaste() {
		// Tastes are not priced here, and types other than normal and suit, such as sub-foods,
		// return 0.
		float totalAmount = 0;

		if (isNormalFood()) {
			totalAmount += SalePrice1 * getQuantity();
		} else if (isSuitFood()) {
			float totalSuit = SalePrice1;
			for (final FoodInfo suit : getArrSuitFoods()) {
				totalSuit += suit.SuitFoodQty * suit.SuitChangeAmt;
			}

			// Suit total = (SalePrice1 + sum of SuitFoodQty × SuitChangeAmt) × rounded quantity.
			// Example: 30 + 1 × 5 = 35, times 2 gives 70.
			totalAmount += totalSuit * getQuantity();
		}

		return totalAmount;
	}

	// endregion

	// region 方法：公共数据访问方法

	private static final String DATA_LIST1 = "select foodno as FoodNo, foodName as FoodName, salePrice1 as SalePrice1, spellName as SpellName from FoodInfo";

	public List<FoodInfo> getNoNamePriceList() {
		// Only number, name, first price and spell name are filled; the other fields keep their
		// defaults.
		return dbHelper.queryObjectList(DATA_LIST1, getClass());
	}

	private static final String ALL_FOOD_FOR_SALE_COL = "select A.foodno as FoodNo, A.catno as SmallCatNo, A.foodName as FoodName, A.foodSubName as FoodSubName, A.FoodType as FoodType, A.currpriceFlag as CurrPriceFlag, A.TjFlag as TjFlag, A.TempFoodFlag as TempFoodFlag, A.spellName as SpellName, A.salePrice1 as SalePrice1, A.salePrice2 as SalePrice2, A.salePrice3 as SalePrice3, A.MemberPrice as MemberPrice, A.unitname as UnitName, A.itemsize as ItemSize, A.Remark as Remark, B.scatName as SmallCatName, C.bcatName as BigCatName ";

	private static final String ALL_FOOD_FOR_SALE_SEL = ALL_FOOD_FOR_SALE_COL
			+ " from FoodInfo A left join FoodSmallCatInfo B on A.catno = B.scatno left join FoodBigCatInfo C on B.bcatNo = C.bcatno ";

	private static final String ALL_FOOD_FOR_SALE = ALL_FOOD_FOR_SALE_SEL
			+ "where A.TempFoodFlag <> 'Y'";

	public List<FoodInfo> getAllSaleFood() {
		return getSaleFood(null);
	}

	private static final String ALL_FOOD_FOR_SALE_WHERE_BY_SCATNO = ALL_FOOD_FOR_SALE_SEL
			+ "where A.TempFoodFlag <> 'Y' and A.catno = ?";

	public List<FoodInfo> getSaleFood(String scatNo) {
		List<FoodInfo> result;

		// A null or empty category returns every non-temp food; otherwise only that category's. A
		// null query result becomes an empty list.
		if (StringUtils.isEmptyString(scatNo)) {
			result = dbHelper.queryObjectList(ALL_FOOD_FOR_SALE, getClass());
		} else {
			result = dbHelper.queryObjectList(ALL_FOOD_FOR_SALE_WHERE_BY_SCATNO,
					new String[] { scatNo }, getClass());
		}

		if (result == null) {
			result = new ArrayList<FoodInfo>();
		}

		return result;
	}

	private static final String ALL_TEMP_FOOD_FOR_SALE = ALL_FOOD_FOR_SALE_SEL
			+ "where A.TempFoodFlag = 'Y'";

	public List<FoodInfo> getSaleTempFood() {
		// Returns only temp foods, the complement of getSaleFood; a null result becomes an empty
		// list.
		List<FoodInfo> result = dbHelper.queryObjectList(ALL_TEMP_FOOD_FOR_SALE,
				getClass());
		if (result == null) {
			result = new ArrayList<FoodInfo>();
		}

		return result;
	}

	private static final String DATA_LIST_SUIT = "select A.foodno as FoodNo, A.catno as SmallCatNo, A.foodName as FoodName, A.foodSubName as FoodSubName, A.FoodType as FoodType, A.currpriceFlag as CurrPriceFlag, A.TjFlag as TjFlag, A.TempFoodFlag as TempFoodFlag, A.spellName as SpellName, A.salePrice1 as SalePrice1, A.salePrice2 as SalePrice2, A.salePrice3 as SalePrice3, A.MemberPrice as MemberPrice, A.unitname as UnitName, A.itemsize as ItemSize, A.Remark as Remark, B.scatName as SmallCatName, C.bcatName as BigCatName  , S.foodQty as SuitFoodQty, S.forceChange as SuitForceChange, S.fIndex as SuitIndex, S.suitno as SuitNo  from FoodInfo A  left join FoodSmallCatInfo B on A.catno = B.scatno  left join FoodBigCatInfo C on B.bcatNo = C.bcatno  left join SuitFoodInfo S on A.foodno =  S.foodno where S.suitno = ? order by S.fIndex";

	private List<FoodInfo> getSuitFoodList() {
		// This item's FoodNo is the suit number, and the rows come back ordered by fIndex.
		List<FoodInfo> result = dbHelper.queryObjectList(DATA_LIST_SUIT,
				new String[] { FoodNo }, getClass());

		if (result == null) {
			result = new ArrayList<FoodInfo>();
		}

		// 将org_food_no赋值为本身
		for (final FoodInfo foodInfo : result) {
			// Each sub-food becomes type "M" and takes its own number as OrgFoodNo. It also takes
			// the parent's current print state, which may still be null.
			foodInfo.OrgFoodNo = foodInfo.FoodNo;
			foodInfo.FoodType = "M";
			foodInfo.PrintState = getPrintState();
		}

		return result;
	}

	private static final String DATA_LIST_SUIT_CHANGE = "select A.foodno as FoodNo, A.catno as SmallCatNo, A.foodName as FoodName, A.foodSubName as FoodSubName, A.FoodType as FoodType, A.currpriceFlag as CurrPriceFlag, A.TjFlag as TjFlag, A.TempFoodFlag as TempFoodFlag, A.spellName as SpellName, A.salePrice1 as SalePrice1, A.salePrice2 as SalePrice2, A.salePrice3 as SalePrice3, A.MemberPrice as MemberPrice, A.unitname as UnitName, A.itemsize as ItemSize, A.Remark as Remark, B.scatName as SmallCatName, C.bcatName as BigCatName  , SC.changeAmt as SuitChangeAmt  from FoodInfo A  left join FoodSmallCatInfo B on A.catno = B.scatno  left join FoodBigCatInfo C on B.bcatNo = C.bcatno  left join SuitFoodChange SC on A.foodno = SC.changeFoodno where SC.suitno = ? and SC.foodno = ? ";

	private List<FoodInfo> getSuitChangeFoodList() {
		List<FoodInfo> result = null;
		// Without both SuitNo and FoodNo, no query runs and an empty list is returned.
		if (!StringUtils.isEmptyString(SuitNo)
				&& !StringUtils.isEmptyString(FoodNo)) {
			result = dbHelper.queryObjectList(DATA_LIST_SUIT_CHANGE, new String[] {
					SuitNo, FoodNo }, getClass());
		}

		if (result == null) {
			result = new ArrayList<FoodInfo>();
		}

		// 可换菜品沿用当前套餐编号
		for (final FoodInfo changeFood : result) {
			// Each option takes the current SuitNo, type "M" and the parent's print state;
			// OrgFoodNo is not selected and stays null.
			changeFood.SuitNo = SuitNo;
			changeFood.FoodType = "M";
			changeFood.PrintState = getPrintState();
		}

		return result;
	}

	private static final String SUIT_FOOD_HAS_BINDTASTE = "select foodno as FoodNo from FoodTasteInfo where foodno in (select foodno from SuitFoodInfo where suitno = ?)";

	private boolean arrSuitFoodHasBindTaste() {
		// Any bound-taste row for any sub-food of the suit numbered by this FoodNo counts; a null
		// result counts as none.
		final List<FoodTasteInfo> arrFoodInfo = dbHelper.queryObjectList(
				SUIT_FOOD_HAS_BINDTASTE, new String[] { FoodNo }, getClass());
		if (arrFoodInfo != null) {
			return arrFoodInfo.size() > 0;
		}

		return false;
	}

	// endregion
}

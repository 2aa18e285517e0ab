/*
 * Holds the current table order in one shared instance: the list of dishes, the order-level
 * tastes, the table, customer and waiter fields, and a working item for the dish being chosen.
 * Adding a dish goes through checkFood, which broadcasts a pop-up request and stops when a size,
 * suit or bound taste must be picked. The matching confirm method then finishes the add through
 * addFoodNoCheck, using the working item and append flag saved by addFood. Totals, the send packet
 * and the GuaDan XML are built from the list ordered by ItemSeq. send posts a server status check
 * first and posts the packed order only if that check succeeds.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.CommonUtil;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.CommandHelper;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.common.SoundHelper;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.TasteInfo;
import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderManager extends BllBase {

	/**
	 * These codes are static but not final, and the others are computed once at class load as 17
	 * to 22. Reassigning RequestCode_ItemSize later does not shift them.
	 */
	public static int RequestCode_ItemSize = 16;

	public static int RequestCode_FoodTaste = RequestCode_ItemSize + 1;
	public static int RequestCode_FoodSuit = RequestCode_ItemSize + 2;

	public static int RequestCode_EDIT_FoodQTY = RequestCode_ItemSize + 3;
	public static int RequestCode_EDIT_FoodPrice = RequestCode_ItemSize + 4;

	public static int RequestCode_Change_ZengSong = RequestCode_ItemSize + 5;


	public static int RequestCode_Tuicai = RequestCode_ItemSize + 6;
	// -----------------------------------------------------------------------------------------

	private List<FoodInfo> arrFoods = new ArrayList<FoodInfo>();
	/**
	 * Source of ItemSeq for newly added entries. It only grows until clearAll sets it back to 0,
	 * so removing a dish leaves a gap in the numbers.
	 */
	private int counter = 0;
	public String TableNo;
	public String CusNum;

	public String Waiter;

	/**
	 * Generated by send only when empty and then reused by every later send until clearAll, so a
	 * resent order carries the same number.
	 */
	private String uniqueFlowNo;
	private List<TasteInfo> arrTasteInfo = new ArrayList<TasteInfo>();
	/**
	 * Cached result of getTasteDisplay, where null means it must be rebuilt. Changes made directly
	 * to the list returned by getArrTasteInfo do not reset it.
	 */
	private String cacheTasteDisplay;

	private FoodInfo tmpFoodInfo;
	/**
	 * True when tmpFoodInfo is a copy of a newly chosen dish, and false when it is an entry
	 * already in arrFoods that is being edited.
	 */
	private boolean newTmpFoodInfo;

	/**
	 * Append flag remembered from addFood, so the confirm methods that run after a pop-up add the
	 * dish the same way.
	 */
	private boolean isAppendFood;

	private float totalAmount;

	/**
	 * Created eagerly, and the static block gives CusNum the same "0" default that clearAll
	 * restores.
	 */
	private static OrderManager orderManager = new OrderManager();

	static {
		orderManager.CusNum = "0";
	}

	public void clearAll() {
		// removeAll with the list itself as the argument empties it.
		this.arrFoods.removeAll(arrFoods);
		this.arrTasteInfo.removeAll(arrTasteInfo);
		this.tmpFoodInfo = null;
		this.newTmpFoodInfo = false;
		this.counter = 0;
		this.totalAmount = 0;
		this.TableNo = null;
		this.CusNum = "0";
		this.cacheTasteDisplay = null;
		this.Waiter = null;
		this.uniqueFlowNo = null;
	}

	public FoodInfo getTmpFoodInfo() {
		return tmpFoodInfo;
	}

	public void setTmpFoodInfo(FoodInfo tmpFoodInfo) {
		this.setTmpFoodInfo(tmpFoodInfo, true);
	}

	/**
	 * @param tmpFoodInfo
	 * @param asCopy
	 *            when select exist food, use the existed food as the tmpFoodInfo.
	 */
	public void setTmpFoodInfo(FoodInfo tmpFoodInfo, boolean asCopy) {
		// With asCopy the stored item is the result of copyFood, so pop-up edits do not touch the
		// caller's object. Without it the working item is the order entry itself, and edits apply
		// to the order directly.
		this.newTmpFoodInfo = asCopy;
		if (asCopy) {
			this.tmpFoodInfo = tmpFoodInfo.copyFood();
		} else {
			this.tmpFoodInfo = tmpFoodInfo;
		}
	}

	public boolean isNewTmpFoodInfo() {
		return this.newTmpFoodInfo;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	public static OrderManager sharedManager() {
		return orderManager;
	}

	/**
	 * For a normal dish with quantity 2, SalePrice1 10, a fixed taste of 1 and a 10% taste, the
	 * amount is 2*10 + 2*1 + 2*(10*10/100) = 24. A suit is first priced as one unit: its price,
	 * its own tastes, and each sub item's SuitChangeAmt times SuitFoodQty plus that sub item's
	 * tastes. The unit price is then multiplied by the quantity. For ZengSong dishes the price is
	 * 0, so percent tastes add nothing but fixed tastes still count.
	 */
	public float computeTotalAmount() {
		List<FoodInfo> arrTmp = new ArrayList<FoodInfo>(arrFoods);
		float amount = 0;

		for (FoodInfo foodInfo : arrTmp) {
			if (foodInfo.isNormalFood()) {
				float price = foodInfo.SalePrice1;
				if (foodInfo.isZengSong()) {
					price = 0;
				}
				amount += foodInfo.getQuantity() * price;

				for (TasteInfo tasteInfo : foodInfo.getArrTasteInfo()) {
					if (!tasteInfo.isAddByPercent()) {
						amount += foodInfo.getQuantity() * tasteInfo.TasteAmt;
					} else {
						amount += foodInfo.getQuantity() * (tasteInfo.TasteAmt * price / 100.0);
					}
				}
			} else if (foodInfo.isSuitFood()) {
				float price = foodInfo.SalePrice1;
				if (foodInfo.isZengSong()) {
					price = 0;
				}
				float sumPrice = price;

				// sumPrice is the price of one suit, so its tastes are counted once here and the
				// quantity is applied below.
				for (TasteInfo tasteInfo : foodInfo.getArrTasteInfo()) {
					if (!tasteInfo.isAddByPercent()) {
						sumPrice += tasteInfo.TasteAmt;
					} else {
						sumPrice += tasteInfo.TasteAmt * price / 100.0;
					}
				}

				for (FoodInfo suitFoodInfo : foodInfo.getArrSuitFoods()) {
					float subPrice = suitFoodInfo.SuitChangeAmt;
					if (foodInfo.isZengSong()) {
						subPrice = 0;
					}
					sumPrice += suitFoodInfo.SuitFoodQty * subPrice;

					for (TasteInfo tasteInfo : suitFoodInfo.getArrTasteInfo()) {
						if (!tasteInfo.isAddByPercent()) {
							sumPrice += suitFoodInfo.SuitFoodQty * tasteInfo.TasteAmt;
						} else {
							sumPrice += suitFoodInfo.SuitFoodQty * (tasteInfo.TasteAmt * subPrice / 100.0);
						}
					}
				}

				amount += foodInfo.getQuantity() * sumPrice;
			}
		}

		// The food subtotal is stored first because the percent order tastes below read
		// totalAmount. Two 10% tastes on a subtotal of 100 therefore add 10 each and do not
		// compound.
		this.totalAmount = amount;

		for (TasteInfo tasteInfo : arrTasteInfo) {
			if (!tasteInfo.isAddByPercent()) {
				amount += tasteInfo.TasteAmt;
			} else {
				amount += totalAmount * tasteInfo.TasteAmt / 100.0;
			}
		}

		this.totalAmount = amount;

		return amount;
	}

	/**
	 * computeTotalAmount without Taste
	 */
	public float computeTotalAmountWithoutTaste() {
		// Prices are computed as in computeTotalAmount but with no tastes, while suit sub items
		// are still counted. It also overwrites totalAmount, so getTotalAmount then returns this
		// figure.
		List<FoodInfo> arrTmp = new ArrayList<FoodInfo>(arrFoods);
		float amount = 0;

		for (FoodInfo foodInfo : arrTmp) {
			if (foodInfo.isNormalFood()) {
				float price = foodInfo.SalePrice1;
				if (foodInfo.isZengSong()) {
					price = 0;
				}
				amount += foodInfo.getQuantity() * price;


			} else if (foodInfo.isSuitFood()) {
				float price = foodInfo.SalePrice1;
				if (foodInfo.isZengSong()) {
					price = 0;
				}

				for (FoodInfo suitFoodInfo : foodInfo.getArrSuitFoods()) {
					float subPrice = suitFoodInfo.SuitChangeAmt;
					if (foodInfo.isZengSong()) {
						subPrice = 0;
					}
					price += suitFoodInfo.SuitFoodQty * subPrice;
				}

				amount += foodInfo.getQuantity() * price;
			}
		}

		this.totalAmount = amount;

		return amount;
	}

	/**
	 * An out-of-range index is ignored with no broadcast. The chosen size's ItemSize and price are
	 * copied onto the working item, and the remaining checks then run in the same order as in
	 * checkFood: suit, then taste, then add.
	 */
	public void confirmItemSizeFoodAdd(int seletedSizeIndex) {
		if (seletedSizeIndex < tmpFoodInfo.getArrFoodItemSize().size()) {
			tmpFoodInfo.setInuseFoodItemSize(tmpFoodInfo.getArrFoodItemSize().get(seletedSizeIndex));
			tmpFoodInfo.ItemSize = tmpFoodInfo.getInuseFoodItemSize().ItemSize;
			tmpFoodInfo.SalePrice1 = tmpFoodInfo.getInuseFoodItemSize().SalePrice1;
			if (tmpFoodInfo.isSuitFood()) {
				this.broadcast(BroadcastCenter.kBroadcastPopSuitFood);
			} else if (tmpFoodInfo.hasBindTaste() || tmpFoodInfo.hasSuitBindTaste()) {
				this.broadcast(BroadcastCenter.kBroadcastPopFoodTaste);
			} else {
				addFoodNoCheck(tmpFoodInfo, tmpFoodInfo.getQuantity(), isAppendFood);
			}
		}
	}

	/**
	 * Runs after the suit pop-up and still sends the taste pop-up first when a bound taste exists.
	 */
	public void confirmSuitAdd() {
		if (tmpFoodInfo.hasBindTaste() || tmpFoodInfo.hasSuitBindTaste()) {
			this.broadcast(BroadcastCenter.kBroadcastPopFoodTaste);
		} else {
			addFoodNoCheck(tmpFoodInfo, tmpFoodInfo.getQuantity(), isAppendFood);
		}
	}

	public void confirmBindTasteAdd() {
		addFoodNoCheck(tmpFoodInfo, tmpFoodInfo.getQuantity(), isAppendFood);
	}

	public void confirmBindTasteChange() {
		// The entry is removed by the key read from getUniqueKey before addFoodNoCheck recomputes
		// it. The saved ItemSeq is then put back, so the changed dish keeps its place in the
		// ItemSeq ordering.
		int itemSeq = tmpFoodInfo.ItemSeq;
		removeFoodByUniqueKey(tmpFoodInfo.getUniqueKey());
		addFoodNoCheck(tmpFoodInfo, tmpFoodInfo.getQuantity(), isAppendFood);
		tmpFoodInfo.ItemSeq = itemSeq;
	}

	public void addFood(FoodInfo foodInfo) {
		addFood(foodInfo, 1);
	}

	public void addFood(FoodInfo foodInfo, float quantity) {
		this.addFood(foodInfo, quantity, true);
	}

	public void addFood(FoodInfo foodInfo, float quantity, boolean append) {
		// The quantity is set on the caller's object before it is copied, so the caller's object
		// keeps that quantity. If checkFood sends a pop-up, the add stops here and a confirm
		// method completes it.
		quantity = Math.abs(quantity);

		foodInfo.setQuantity(quantity);
		setTmpFoodInfo(foodInfo);
		this.isAppendFood = append;

		if (checkFood(tmpFoodInfo)) {
			addFoodNoCheck(tmpFoodInfo, quantity, append);
		}
	}

	private void addFoodNoCheck(FoodInfo foodInfo, float quantity, boolean append) {
		// Suit sub items never enter the list on their own; they are added only as part of their
		// suit.
		if (!foodInfo.isSuitSubFood()) {
			if (this.isNewTmpFoodInfo()) {
				// 新加进来的商品，也就是选菜而非点菜单再次修改
				SoundHelper.getInstance().playNokSound();
			}
			quantity = Math.abs(quantity);

			String uniqueKey = foodInfo.computeUniqueKey();

			FoodInfo existedFood = null;
			// An entry with an equal computed key is merged unless auto-combine is turned off in
			// the config or the dish is a temp food. For an existing quantity of 2 and an added
			// quantity of 1, the result is 3 with append and 1 without it.
			if (!ConfigManager.sharedConfig().isNotAutoCombieFood() && !foodInfo.isTempFood()
					&& (existedFood = findFoodExactly(uniqueKey)) != null) {
				if (append) {
					existedFood.setQuantity(existedFood.getQuantity() + quantity);
				} else {
					existedFood.setQuantity(quantity);
				}
			} else {
				if (foodInfo.isShiJiaFood()) {
				}
				// Pre-increment, so the first entry after clearAll gets ItemSeq 1.
				foodInfo.ItemSeq = ++counter;
				arrFoods.add(foodInfo);
			}

			this.broadcast(BroadcastCenter.kBroadcastOrderChanged);
		}
	}

	/**
	 * Sends at most one pop-up, in this priority: size, then suit, then bound taste. It returns
	 * true only when none is needed.
	 */
	private boolean checkFood(FoodInfo foodInfo) {
		boolean result = true;
		if (!foodInfo.isSuitSubFood()) {
			if (foodInfo.hasOtherSize()) {
				result = false;
				this.broadcast(BroadcastCenter.kBroadcastPopItemSize);
			} else if (foodInfo.isSuitFood()) {
				result = false;
				this.broadcast(BroadcastCenter.kBroadcastPopSuitFood);
			} else if (foodInfo.hasBindTaste() || foodInfo.hasSuitBindTaste()) {
				result = false;
				this.broadcast(BroadcastCenter.kBroadcastPopFoodTaste);
			}
		}
		return result;
	}

	/**
	 * Returns the first entry whose stored key matches, or null if none does.
	 */
	private FoodInfo findFoodExactly(String uniqueKey) {
		FoodInfo result = null;
		for (FoodInfo foodInfo : arrFoods) {
			if (foodInfo.getUniqueKey().equals(uniqueKey)) {
				result = foodInfo;
				break;
			}
		}
		return result;
	}

	// the most recently added food with this number
	private FoodInfo findFood(String foodNo) {
		FoodInfo result = null;
		// Scans from the end, so it finds the most recently added entry with that FoodNo.
		for (int i = arrFoods.size() - 1; i >= 0; i--) {
			if (arrFoods.get(i).FoodNo.equals(foodNo)) {
				result = arrFoods.get(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Replaces the dish list with the given flat list, in which each suit sub item follows its
	 * suit. Each sub item is attached to the last suit seen and is dropped if no suit has come
	 * before it. Stored ItemSeq values, counter, tastes and table fields are left unchanged, and
	 * nothing is broadcast.
	 */
	public void addFromGuaDan(List<FoodInfo> arrFoodInfo) {
		// LAST suit food
		FoodInfo suitFoodInfo = null;
		arrFoods.removeAll(arrFoods);
		for (FoodInfo foodInfo : arrFoodInfo) {
			if (foodInfo.isSuitFood()) {
				suitFoodInfo = foodInfo;
				suitFoodInfo.getArrEmptySuitFoods();
				suitFoodInfo.computeUniqueKey();
				arrFoods.add(foodInfo);
			} else if (foodInfo.isSuitSubFood()) {
				if (suitFoodInfo != null) {
					suitFoodInfo.getArrEmptySuitFoods().add(foodInfo);
					suitFoodInfo.computeUniqueKey();
				}
			} else {
				foodInfo.computeUniqueKey();
				arrFoods.add(foodInfo);
			}
		}
	}

	public void removeFoodByUniqueKey(String uniqueKey) {
		// Broadcasts only when a matching entry was actually removed.
		if (!arrFoods.isEmpty()) {
			FoodInfo exactFoodInfo = findFoodExactly(uniqueKey);

			if (exactFoodInfo != null) {
				arrFoods.remove(exactFoodInfo);
				broadcast(BroadcastCenter.kBroadcastOrderChanged);
			}
		}
	}

	public void removeFood(String foodNo) {
		removeFood(foodNo, 1);
	}

	public void removeFood(String foodNo, float quantity) {
		if (!arrFoods.isEmpty()) {
			FoodInfo foodInfo = findFood(foodNo);

			if (foodInfo != null) {
				SoundHelper.getInstance().playCancelSound();

				// The 0.0001 threshold absorbs float error and also covers removing more than is
				// left. Quantity 1 minus 1 removes the entry, while 1.5 minus 1 leaves 0.5.
				float restQuantity = foodInfo.getQuantity() - quantity;
				if (restQuantity < 0.0001) {
					arrFoods.remove(foodInfo);
				} else {
					foodInfo.setQuantity(restQuantity);
				}

				broadcast(BroadcastCenter.kBroadcastOrderChanged);
			}
		}
	}

	// -----------------------------------------------------------------------------------------

	public String getTasteDisplay() {
		// Each taste adds its name, plus a percent or currency amount in parentheses when the
		// amount is more than 0.001 away from zero. Every taste is followed by a space, so the
		// text ends with one.
		if (cacheTasteDisplay == null) {
			cacheTasteDisplay = "";

			for (TasteInfo tasteInfo : arrTasteInfo) {
				cacheTasteDisplay += tasteInfo.TasteName;
				if (Math.abs(tasteInfo.TasteAmt) > 0.001) {
					if (tasteInfo.isAddByPercent()) {
						cacheTasteDisplay += "(" + tasteInfo.TasteAmt + "%)";
					} else {
						cacheTasteDisplay += "(" + menuApp.getString(R.string.monetary_unit) + String.format("%.2f", tasteInfo.TasteAmt) + ")";
					}
				}

				cacheTasteDisplay += " ";
			}
		}

		return cacheTasteDisplay;
	}

	public List<TasteInfo> getArrTasteInfo() {
		// Returns the live list, so callers that change it bypass the cache reset done by addTaste
		// and removeTaste.
		if (arrTasteInfo == null) {
			arrTasteInfo = new ArrayList<TasteInfo>();
		}
		return arrTasteInfo;
	}

	public void addTaste(TasteInfo tasteInfo) {
		boolean showing = false;

		// Custom tastes with the same name merge by adding the amount into the existing entry, so
		// "X" 2 and then "X" 3 give one "X" of 5. Other tastes are deduplicated by unique key, and
		// a repeat of one is ignored.
		if (tasteInfo.isCustomeTaste()) {
			for (TasteInfo existedTaste : arrTasteInfo) {
				if (existedTaste.TasteName.equals(tasteInfo.TasteName)) {
					showing = true;
					existedTaste.TasteAmt += tasteInfo.TasteAmt;
					cacheTasteDisplay = null;
					break;
				}
			}

		} else {
			for (TasteInfo existedTaste : arrTasteInfo) {
				if (existedTaste.getUniqueKey().equals(tasteInfo.getUniqueKey())) {
					showing = true;
					break;
				}
			}
		}

		if (!showing) {
			cacheTasteDisplay = null;
			arrTasteInfo.add(tasteInfo);
		}
	}

	public TasteInfo getTaste(int index) {
		return arrTasteInfo.get(index);
	}

	public int tasteSize() {
		return arrTasteInfo.size();
	}

	public void removeTaste(TasteInfo tasteInfo) {
		cacheTasteDisplay = null;
		arrTasteInfo.remove(tasteInfo);
	}

	public void confirmTasteChanged() {

	}

	/**
	 * Joins the send data of either only custom or only non-custom tastes with commas, then trims
	 * the trailing comma. The result is an empty string when none match.
	 */
	public String buildTasteSendData(boolean forCustom) {
		String result = "";

		if (arrTasteInfo.size() == 0) {
			result = "";
		} else {
			result = "";

			if (forCustom) {
				for (TasteInfo tasteInfo : arrTasteInfo) {
					if (tasteInfo.isCustomeTaste()) {
						result += tasteInfo.buildSendData() + ",";
					}
				}
			} else {
				for (TasteInfo tasteInfo : arrTasteInfo) {
					if (!tasteInfo.isCustomeTaste()) {
						result += tasteInfo.buildSendData() + ",";
					}
				}
			}

			if (result.endsWith(",")) {
				result = result.substring(0, result.length() - 1);
			}
		}

		return result;
	}

	/**
	 * Same selection and joining as buildTasteSendData, using GuaDan data. buildGuaDanPack calls
	 * it once for each kind.
	 */
	public String buildTasteGuaDanData(boolean forCustom) {
		String result = "";

		if (arrTasteInfo.size() == 0) {
			result = "";
		} else {
			result = "";

			if (forCustom) {
				for (TasteInfo tasteInfo : arrTasteInfo) {
					if (tasteInfo.isCustomeTaste()) {
						result += tasteInfo.buildGuaDanData() + ",";
					}
				}
			} else {
				for (TasteInfo tasteInfo : arrTasteInfo) {
					if (!tasteInfo.isCustomeTaste()) {
						result += tasteInfo.buildGuaDanData() + ",";
					}
				}
			}

			if (result.endsWith(",")) {
				result = result.substring(0, result.length() - 1);
			}
		}

		return result;
	}

	// -----------------------------------------------------------------------------------------

	public String selfCheckBeforeSend() {
		// Returns null when the order can be sent, otherwise only the first problem found. As a
		// side effect, an empty CusNum is set to "0".
		String errorMsg = null;
		if (arrFoods.size() == 0) {
			errorMsg = menuApp.getString(R.string.pack_nofood);
		} else if (StringUtils.isEmptyString(TableNo)) {
			errorMsg = menuApp.getString(R.string.pack_notable);
		} else {
			if (StringUtils.isEmptyString(CusNum)) {
				this.CusNum = "0";
			}
		}
		return errorMsg;
	}

	/**
	 * Marks every ShiJia dish as changed, so selfCheckShijiaBeforeSend then returns null.
	 */
	public void setIgnoreShijia() {
		for (FoodInfo foodInfo : arrFoods) {
			if (foodInfo.isShiJiaFood()) {
				foodInfo.setIsShijiaChanged(true);
			}
		}
	}

	/**
	 * Returns a message on the first ShiJia dish whose price has not been marked changed, or null
	 * if there is none.
	 */
	public String selfCheckShijiaBeforeSend() {
		String errorMsg = null;

		for (FoodInfo foodInfo : arrFoods) {
			if (foodInfo.isShiJiaFood()) {
				if (!foodInfo.isShijiaChanged()) {
					errorMsg = menuApp.getString(R.string.pack_shijia_not_changed);
					break;
				}

			}
		}
		return errorMsg;
	}

	public String buildSendPack() {
		String foodData = "";

		List<FoodInfo> arrTmp = new ArrayList<FoodInfo>(arrFoods);
		// order by ItemSeq
		Collections.sort(arrTmp, new Comparator<FoodInfo>() {
			public int compare(FoodInfo lhs, FoodInfo rhs) {
				return lhs.ItemSeq > rhs.ItemSeq ? 1 : -1;
			}
		});

		int itemSeq = 1;

		for (FoodInfo foodInfo : arrTmp) {
			if (foodInfo.isNormalFood()) {
				foodData += foodInfo.buildSendData(itemSeq, foodInfo.getQuantity(), foodInfo.SalePrice1, "", 0);
				++itemSeq;
			} else if (foodInfo.isSuitFood()) {
				foodData += foodInfo.buildSendData(itemSeq, foodInfo.getQuantity(), foodInfo.SalePrice1, "", 0);
				++itemSeq;

				for (FoodInfo subFoodInfo : foodInfo.getArrSuitFoods()) {

					// For a ZengSong suit, the parent's flag, SellWay and AuthID are written
					// permanently onto each sub item.
					if (foodInfo.isZengSong()) {
						subFoodInfo.setIsZengSong(foodInfo.isZengSong());
						subFoodInfo.SellWay = foodInfo.SellWay;
						subFoodInfo.setAuthID(foodInfo.getAuthID());
					}

					// The sub item's quantity, set to the parent's by getList, is multiplied by
					// its per-suit count. With a suit quantity of 2 and SuitFoodQty 1, 2 is sent.
					float subQuantity = subFoodInfo.getQuantity();

					foodData += subFoodInfo.buildSendData(itemSeq, subQuantity * subFoodInfo.SuitFoodQty, subFoodInfo.SuitChangeAmt, foodInfo.FoodNo, foodInfo.ItemSeq);
					++itemSeq;
				}
			}
		}

		return foodData;
	}

	public String buildGuaDanPack() {
		String foodData = "";
		// getList renumbers the stored ItemSeq and sets sub-item quantities before each dish
		// writes its GuaDan data.
		List<FoodInfo> foodList = this.getList();

		for (FoodInfo foodInfo : foodList) {
			foodData += foodInfo.buildGuaDanData();
		}

		String result = "";

		result += "<ClientCommand>";

		result += "<OrdRemarkDef>";
		result += this.buildTasteGuaDanData(false);
		result += "</OrdRemarkDef>";

		result += "<OrdRemarkManual>";
		result += this.buildTasteGuaDanData(true);
		result += "</OrdRemarkManual>";

		result += "<CusNum>";
		result += CusNum;
		result += "</CusNum>";

		result += "<OrderDetail>";
		result += foodData;
		result += "</OrderDetail>";

		result += "</ClientCommand>";

		return result;
	}

	/**
	 * The listener is registered for the whole exchange and removed once a final result is
	 * delivered. When the status check succeeds, only the second response reaches the listener;
	 * when it fails, the check's own event is delivered with the exception message.
	 */
	public void send(final OperationListener listener) {
		if (listener != null) {
			this.addOperationListener(listener);
		}

		if (StringUtils.isEmptyString(uniqueFlowNo)) {
			uniqueFlowNo = CommonUtil.genClientTradeNo();
		}

		// before send, check server status, if server is stop, stop processing
		HttpHelperListener checkServerListener = new HttpHelperListener() {
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					OperationEvent operationEvent = new OperationEvent(event);
					ResponseBase response = new ResponseBase(event.getResponseString());
					operationEvent.setResponse(response);

					if (event.isSuccess()) {
						operationEvent.setMessage(response.getReturnMsg());

						// pack, then send to server.
						HttpHelperListener finalListener = new HttpHelperListener() {
							public void reportProcess(HttpEvent event) {
								if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
									OperationEvent operationEvent = new OperationEvent(event);
									ResponseBase response = new ResponseBase(event.getResponseString());
									operationEvent.setResponse(response);

									if (event.isSuccess()) {
										operationEvent.setMessage(response.getReturnMsg());
									}

									sendEventToListener(operationEvent);
									removeOperationListener(listener);
								}
							}
						};
						beginAsyncPost(finalListener, CommandHelper.packCommand(menuApp, uniqueFlowNo));

					} else {
						if (event.getException() != null) {
							operationEvent.setMessage(event.getException().getMessage());
						}
						sendEventToListener(operationEvent);
						removeOperationListener(listener);
					}
				}
			}
		};
		beginAsyncPost(checkServerListener, CommandHelper.checkServerStatusCommand(menuApp));
	}

	// -----------------------------------------------------------------------------------------
	public boolean hasOrder() {
		return this.arrFoods.size() > 0;
	}

	/**
	 * Rewrites ItemSeq on the stored objects as 1..n, counting sub items. For example, a normal
	 * dish at 3 and a suit at 7 with two sub items become 1 and 2, and the sub items become 3 and
	 * 4 with SuitIndex 2. It also sets each sub item's quantity to its suit's quantity.
	 */
	public List<FoodInfo> getList() {
		List<FoodInfo> arrResult = new ArrayList<FoodInfo>();
		List<FoodInfo> arrTmp = new ArrayList<FoodInfo>(arrFoods);
		// order by ItemSeq
		Collections.sort(arrTmp, new Comparator<FoodInfo>() {
			public int compare(FoodInfo lhs, FoodInfo rhs) {
				return lhs.ItemSeq > rhs.ItemSeq ? 1 : -1;
			}
		});

		int itemSeq = 1;

		for (FoodInfo foodInfo : arrTmp) {
			if (foodInfo.isNormalFood()) {
				foodInfo.ItemSeq = itemSeq;
				foodInfo.SuitIndex = 0;
				arrResult.add(foodInfo);
				++itemSeq;
			} else if (foodInfo.isSuitFood()) {
				foodInfo.ItemSeq = itemSeq;
				foodInfo.SuitIndex = 0;
				arrResult.add(foodInfo);
				++itemSeq;

				for (FoodInfo subFoodInfo : foodInfo.getArrSuitFoods()) {
					subFoodInfo.ItemSeq = itemSeq;
					subFoodInfo.SuitIndex = foodInfo.ItemSeq;
					subFoodInfo.setQuantity(foodInfo.getQuantity());
					arrResult.add(subFoodInfo);
					++itemSeq;
				}
			}
		}

		return arrResult;
	}

	/**
	 * Sums the top-level entries only, so a suit counts by its own quantity and its sub items are
	 * not counted.
	 */
	public float totalQuantity() {
		if (arrFoods.size() == 0) {
			return 0;
		}

		float result = 0;
		for (FoodInfo foodInfo : arrFoods) {
			result += foodInfo.getQuantity();
		}

		return result;
	}

	public String getDisplayTotalQuantity() {
		float totalQuantity = totalQuantity();
		return StringUtils.removeFloatZero(totalQuantity);
	}

	/**
	 * Adds up every entry with the same FoodNo, such as the same dish in different sizes or
	 * tastes, and returns 0 for null.
	 */
	public float getFoodQty(FoodInfo food) {
		if (food == null) {
			return 0;
		}

		float result = 0;

		for (FoodInfo foodInfo : arrFoods) {
			if (foodInfo.FoodNo.equals(food.FoodNo)) {
				result += foodInfo.getQuantity();
			}
		}
		return result;
	}

	public String getDisplayFoodQty(FoodInfo food) {
		float totalQuantity = getFoodQty(food);
		return StringUtils.removeFloatZero(totalQuantity);
	}
}

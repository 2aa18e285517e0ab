/*
 * Keeps the app's settings in one shared Config instance backed by the private SharedPreferences
 * file kConfig. When the class loads, it builds that instance and calls restoreAll, which copies
 * each stored value into the matching field. Every setter that changes a value calls saveAll,
 * which writes all instance fields back. Both walk the fields by reflection and key each one as
 * "k" plus its name, so a new String, int, boolean or enum field is persisted with no extra code.
 * BllBase.menuApp must be set before the class is first used, because the constructor reads
 * preferences through it.
 */
package com.telvebex.menu.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.dal.OrderState;
import com.telvebex.menu.net.Urls;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Config extends BllBase {

	/**
	 * Filled by the constructor and walked by saveAll and restoreAll; static entries such as this
	 * one are skipped there.
	 */
	private static Field[] fields;

	public final static String DisplayMode24 = "DisplayMode24";
	public final static String DisplayMode34 = "DisplayMode34";

	private String userName, userCode, userPwd, zipFile;

	private boolean autoPlayBgMusic;
	private String bgMusicName;

	private String serverIp, serverPort;
	private String posNumber;
	private String bindTableNo;

	/**
	 * Zero or below, which includes an absent stored value, means the 8 second default used by
	 * getOriginTimeout and getTimeout.
	 */
	private int timeout;  //单位：秒
	private boolean logoutAfterOrder = false; // 下单后自动登出
	private boolean silentMode = false; // 安静模式
	private String displayMode; //显示模式
	private boolean inputTableNoManual = false; //手动输入桌号
	private boolean bindTable = false; //绑定桌号
	private boolean hideTotalAmount = false; //隐藏总计
	private boolean autoRefreshTableStatus = false; //自动刷新台位状态
	private boolean notAutoCombieFood = false; //不自动合并相同菜
	/**
	 * restoreAll replaces this default only when a non-empty enum name is stored.
	 */
	private OrderState orderState = OrderState.OrderStateJiQi; //下单状态

	/**
	 * Shared by every Config instance; each construction replaces them.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	/**
	 * The single instance returned by sharedConfig; it is built during class loading, before the
	 * static block restores it.
	 */
	private static final Config config = new Config();
	private static final String kConfig = "kConfig";

	static {
		// Loads stored values over the field defaults: missing String keys become "", and missing
		// int and boolean keys become 0 and false.
		config.restoreAll();
	}

	public Config() {
		settings = BllBase.menuApp.getSharedPreferences(kConfig, Context.MODE_PRIVATE);
		editor = settings.edit();
		fields = getClass().getDeclaredFields();
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// Needs a non-null current value, which restoreAll provides by storing "" for absent keys;
		// an unchanged value skips the write, and the other String setters follow the same
		// pattern.
		if (!this.userName.equals(userName)) {
			this.userName = userName;
			saveAll();
		}
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		if (!this.userCode.equals(userCode)) {
			this.userCode = userCode;
			saveAll();
		}
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		if (!this.userPwd.equals(userPwd)) {
			this.userPwd = userPwd;
			saveAll();
		}
	}

	public String getZipFile() {
		return zipFile;
	}

	public void setZipFile(String zipFile) {
		if (!this.zipFile.equals(zipFile)) {
			this.zipFile = zipFile;
			saveAll();
		}
	}
	public boolean isAutoPlayBgMusic() {
		return autoPlayBgMusic;
	}

	public void setAutoPlayBgMusic(boolean playBgMusic) {
		if (this.autoPlayBgMusic != playBgMusic) {
			this.autoPlayBgMusic = playBgMusic;
			saveAll();
		}
	}

	public String getBgMusicName() {
		return bgMusicName;
	}

	public String getBgMusicPath(){
		// Relies on MenuData.createDownloadFolder having set BgMusic; for example, name "a.mp3"
		// gives the BgMusic directory path followed by a.mp3.
		return MenuData.BgMusic + getBgMusicName();
	}

	public void setBgMusicName(String bgMusicName) {
		if (!this.bgMusicName.equals(bgMusicName)) {
			this.bgMusicName = bgMusicName;
			saveAll();
		}
	}

	public String getServerIp() {
		// Falls back to Urls.ServerIP when nothing is stored, since restoreAll leaves absent keys
		// as "".
		return StringUtils.isEmptyString(serverIp) ? Urls.ServerIP
				: serverIp;
	}

	public void setServerIp(String serverIp) {
		if (!this.serverIp.equals(serverIp)) {
			this.serverIp = serverIp;
			saveAll();
		}
	}

	public String getServerPort() {
		return StringUtils.isEmptyString(serverPort) ? Urls.ServerPort : serverPort;
	}

	public void setServerPort(String serverPort) {
		if (!this.serverPort.equals(serverPort)) {
			this.serverPort = serverPort;
			saveAll();
		}
	}

	public String getPosNumber() {
		// For example, a stored "" yields "001".
		return StringUtils.isEmptyString(posNumber) ? "001" : posNumber;
	}

	public void setPosNumber(String posNumber) {
		if (!this.posNumber.equals(posNumber)) {
			this.posNumber = posNumber;
			saveAll();
		}
	}

	public String getBindTableNo() {
		return bindTableNo;
	}

	public void setBindTableNo(String bindTableNo) {
		if (!this.bindTableNo.equals(bindTableNo)) {
			this.bindTableNo = bindTableNo;
			saveAll();
		}
	}

	public int getOriginTimeout(){
		// Seconds as stored; for example, 0 or -3 yields 8.
		return timeout <= 0 ? 8 : timeout;
	}

	public int getTimeout() {
		// Milliseconds for HttpHelper: stored 5 gives 5000, stored 0 gives 8000.
		return timeout <= 0 ? 8000 : timeout * 1000;
	}

	public void setTimeout(int timeout) {
		if (this.timeout != timeout) {
			this.timeout = timeout;
			saveAll();
		}
	}

	public boolean isLogoutAfterOrder() {
		return logoutAfterOrder;
	}

	public void setLogoutAfterOrder(boolean logoutAfterOrder) {
		if (this.logoutAfterOrder != logoutAfterOrder) {
			this.logoutAfterOrder = logoutAfterOrder;
			saveAll();
		}
	}

	public boolean isSilentMode() {
		return silentMode;
	}

	public void setSilentMode(boolean silentMode) {
		if (this.silentMode != silentMode) {
			this.silentMode = silentMode;
			saveAll();
		}
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		// Compares references rather than content, so only passing the identical String instance
		// skips the save.
		if (this.displayMode != displayMode) {
			this.displayMode = displayMode;
			saveAll();
		}
	}
	public boolean isInputTableNoManual() {
		return inputTableNoManual;
	}

	public void setInputTableNoManual(boolean inputTableNoManual) {
		if (this.inputTableNoManual != inputTableNoManual) {
			this.inputTableNoManual = inputTableNoManual;
			saveAll();
		}
	}
	public boolean isBindTable() {
		return bindTable;
	}

	public void setBindTable(boolean bindTable) {
		if (this.bindTable != bindTable) {
			this.bindTable = bindTable;
			saveAll();
		}
	}
	public boolean isHideTotalAmount() {
		return hideTotalAmount;
	}

	public void setHideTotalAmount(boolean hideTotalAmount) {
		if (this.hideTotalAmount != hideTotalAmount) {
			this.hideTotalAmount = hideTotalAmount;
			saveAll();
		}
	}
	public boolean isAutoRefreshTableStatus() {
		return autoRefreshTableStatus;
	}

	public void setAutoRefreshTableStatus(boolean autoRefreshTableStatus) {
		if (this.autoRefreshTableStatus != autoRefreshTableStatus) {
			this.autoRefreshTableStatus = autoRefreshTableStatus;
			saveAll();
		}
	}
	public OrderState getOrderState() {
		return orderState;
	}

	public void setOrderState(OrderState orderState) {
		if (this.orderState != orderState) {
			this.orderState = orderState;
			saveAll();
		}
	}
	public boolean isNotAutoCombieFood() {
		return notAutoCombieFood;
	}

	public void setNotAutoCombieFood(boolean notAutoCombieFood) {
		if (this.notAutoCombieFood != notAutoCombieFood) {
			this.notAutoCombieFood = notAutoCombieFood;
			saveAll();
		}
	}
	public String displayUserName() {
		// For example, name "cashier" and code "007" give "cashier(007)".
		return userName + "(" + userCode + ")";
	}

	public boolean isLogin() {
		// True only when both code and name are non-empty; Login.logout clears both.
		return !(StringUtils.isEmptyString(getUserCode()) || StringUtils
				.isEmptyString(getUserName()));
	}
	
	public static Config sharedConfig() {
		return config;
	}

	/**
	 * Writes every non-static field and commits after each one, so one call does one synchronous
	 * write per field. A null String is skipped and its old stored value stays. Any exception is
	 * swallowed and ends the loop, leaving later fields unwritten.
	 */
	public void saveAll(){
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				if (!Modifier.isStatic(field.getModifiers())) {
					String fName = field.getName();
					String typeName = field.getType().getName();
					// For example, field userName uses key "kuserName"; restoreAll builds the same
					// key.
					String key = "k" + fName;
					if (typeName.equals(String.class.getName())) {
						Object obj = field.get(this);
						if (obj != null)
							save(key, obj.toString());
					} else if (typeName.equals(int.class.getName())) {
						save(key, field.getInt(this));
					} else if (typeName.equals(boolean.class.getName())) {
						save(key, field.getBoolean(this));
					} else if (field.getType().isEnum()) {
						save(key, ((Enum<?>) field.get(this)).name());
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Mirror of saveAll using the same keys, called once from the static initializer; an exception
	 * ends the loop silently and leaves later fields at their defaults.
	 */
	private void restoreAll() {
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				if (!Modifier.isStatic(field.getModifiers())) {
					String fName = field.getName();
					String typeName = field.getType().getName();
					String key = "k" + fName;
					if (typeName.equals(String.class.getName())) {
						String obj = restore(key);
						if (obj != null)
							field.set(this, obj.toString());
					} else if (typeName.equals(int.class.getName())) {
						field.setInt(this, restoreInt(key));
					} else if (typeName.equals(boolean.class.getName())) {
						// A missing key yields false, which replaces any field initializer.
						field.setBoolean(this, restoreBoolean(key));
					} else if (field.getType().isEnum()) {
						String obj = restore(key);
						// Empty means no stored name, so the initializer's value stays; a name
						// that matches no constant throws and stops restoring.
						if (!StringUtils.isEmptyString(obj))
							field.set(this, Enum.valueOf(field.getType().asSubclass(Enum.class), obj));
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/** 保存文本 */
	public void save(String name, String value) {
		// Returns early only when both name and value are null.
		if (value == null && name == null)
			return;
		editor.putString(name, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/** 保存布尔 */
	public void save(String name, boolean value) {
		if (name == null)
			return;
		editor.putBoolean(name, value);
		editor.commit();
	}

	/** 保存数字 */
	public void save(String name, int value) {
		if (name == null)
			return;
		editor.putInt(name, value);
		editor.commit();
	}

	/** 获取本地保存的文本，若为空则返回空串("") */
	public String restore(String name) {
		return restore(name, "");
	}

	/** 获取本地保存的文本，若为空则返回默认值 */
	public String restore(String name, String defaultVal) {
		return settings.getString(name, defaultVal);
	}

	/** 获取本地保存的布尔，若为空则返回false */
	public boolean restoreBoolean(String name) {
		return restoreBoolean(name, false);
	}

	/** 获取本地保存的布尔，若为空则返回默认值 */
	public boolean restoreBoolean(String name, boolean defaultVal) {
		return settings.getBoolean(name, defaultVal);
	}

	/** 获取本地保存的数字，若为空则返回0 */
	public int restoreInt(String name) {
		return restoreInt(name, 0);
	}

	/** 获取本地保存的数字，若为空则返回默认值 */
	public int restoreInt(String name, int defaultVal) {
		return settings.getInt(name, defaultVal);
	}

}

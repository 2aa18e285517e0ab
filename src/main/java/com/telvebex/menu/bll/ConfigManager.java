/*
 * Holds the app's settings as one shared instance and persists them in the "kConfig"
 * SharedPreferences file. Persistence uses reflection: every non-static field of type String, int,
 * float, boolean or enum is stored under "k" plus the field name. The static initialiser builds
 * the instance and restores it, so sharedConfig() always returns loaded values. Each setter writes
 * only when the value changes, and then saves every field, not just the changed one. Some getters
 * replace empty values with defaults. Renaming a field changes its key, so the stored value for it
 * no longer loads.
 */
package com.telvebex.menu.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.dal.OrderState;
import com.telvebex.menu.net.Urls;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ConfigManager extends BllBase {

	private boolean autoPlayBgMusic;// 自动播放背景音乐
	private String bgMusicName;// 背景音乐名称
	/**
	 * The name of the last installed menu zip; AppStorageHelper compares it with the server's
	 * answer to skip repeat downloads.
	 */
	private String zipFile;
	private boolean logoutAfterOrder = false;// 下单后注销
	private String userName;
	private String userCode;
	private String userPwd;
	private String serverIp;// 服务器ip
	private String posNumber;// pos号码
	private String serverPort;// 服务器端口
	private String bindTableNo;// 绑定餐桌编号
	/**
	 * Stored in seconds; getTimeout converts it to milliseconds.
	 */
	private int timeout;// 与服务器通信超时时间（秒）
	private OrderState orderState = OrderState.OrderStateJiQi;// 下单状态
	private boolean silentMode = false;// 静音模式
	private boolean inputTableNoManual = false;// 是否手动输入桌号
	private float fontSizeScale; // 字体大小缩放比例
	private String displayMode; // 显示模式
	private boolean bindTable = false;// 是否绑定餐桌
	private boolean hideTotalAmount = false;// 是否隐藏总计金额
	private boolean autoRefreshTableStatus = false;

	private boolean notAutoCombieFood = false; // 不自动合并
	private boolean notScaleFoodSPic;

	/**
	 * The SharedPreferences file name; it is not a setting key.
	 */
	private static final String kConfig = "kConfig";

	public static final String DisplayMode24 = "DisplayMode24";
	public static final String DisplayMode34 = "DisplayMode34";

	/**
	 * These are static so saveAll/restoreAll skip them, but each constructor call reassigns them.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	private static Field[] fields;

	/**
	 * The instance is built before the static block runs restoreAll, so menuApp must already be
	 * available when this class loads.
	 */
	private static final ConfigManager CONFIG_MANAGER = new ConfigManager();
	static {
		CONFIG_MANAGER.restoreAll();
	}

	public ConfigManager() {
		// Set before restore; restoreAll overwrites it with the stored value, or 1.0 if none is
		// stored.
		fontSizeScale = 1.0F;// 默认字体大小缩放比例为1
		settings = menuApp.getSharedPreferences(kConfig, Context.MODE_PRIVATE);
		editor = settings.edit();
		Class<?> clazz = this.getClass();
		fields = clazz.getDeclaredFields();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// After restoreAll, String fields hold "" rather than null for keys never saved, because
		// restore defaults to "".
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
	
	public String getBgMusicPath() {
		// Depends on AppStorageHelper.BgMusic having been initialised; for example ".../BgMusic/"
		// plus "song.mp3".
		return AppStorageHelper.BgMusic + getBgMusicName();
	}

	public void setBgMusicName(String bgMusicName) {
		if (!this.bgMusicName.equals(bgMusicName)) {
			this.bgMusicName = bgMusicName;
			saveAll();
		}
	}

	public String getServerIp() {
		// An empty stored value falls back to a fixed default server address.
		return StringUtils.isEmptyString(serverIp) ? "203.0.113.145"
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
		// An empty value means the terminal reports as "001".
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

	public int getOriginTimeout() {
		// A value of 0 or less counts as 8 seconds; for example, 0 gives 8 and 15 gives 15.
		return timeout <= 0 ? 8 : timeout;
	}

	public int getTimeout() {
		// Same default, in milliseconds: 0 gives 8000 and 15 gives 15000.
		return (timeout <= 0 ? 8 : timeout) * 1000;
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

	public float getFontSizeScale() {
		return fontSizeScale;
	}

	public void setFontSizeScale(float scale) {
		if (this.fontSizeScale != scale) {
			this.fontSizeScale = scale;
			saveAll();
		}
	}
	
	public boolean needResetFontSize() {
		// True when the scale lies outside the open range 0.98 to 1.01; 1.0 gives false, while 1.2
		// and exactly 0.98 give true.
		return !(fontSizeScale > 0.98 && fontSizeScale < 1.01);
	}

	public boolean isNotScaleFoodSPic() {
		return notScaleFoodSPic;
	}

	public void setNotScaleFoodSPic(boolean notScaleFoodSPic) {
		if (this.notScaleFoodSPic != notScaleFoodSPic) {
			this.notScaleFoodSPic = notScaleFoodSPic;
			saveAll();
		}
	}

	/**
	 * 用于显示登陆的用户
	 */
	public String displayUserName() {
		// Shows the name followed by the code in brackets, for example "cashier(12)".
		return userName + "(" + userCode + ")";
	}

	public boolean isLogin() {
		// Counts as logged in only when both the code and the name are non-empty.
		if (StringUtils.isEmptyString(getUserCode())
				|| StringUtils.isEmptyString(getUserName())) {
			return false;
		}
		return true;
	}

	public static ConfigManager sharedConfig() {
		return CONFIG_MANAGER;
	}

	// 以下方法为SharedPreferences的基本存取方法专用
	/**
	 * 保存全部配置数据，键名为"k"加字段名
	 */
	public void saveAll() {
		// Each field is committed separately; an exception ends the loop silently, leaving the
		// remaining fields unsaved.
		try{
			for (Field field : fields) {
				field.setAccessible(true);
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				String fName = field.getName();
				String type = field.getType().getName();
				// For example, field serverIp is stored under "kserverIp".
				String kFieldName = "k" + fName;
				if (type.equals(String.class.getName())) {
					Object val = field.get(this);
					// A null String is not written, so the previously stored value remains.
					if (val != null)
						save(kFieldName, val.toString());
				} else if (type.equals(int.class.getName())) {
					int val = field.getInt(this);
					save(kFieldName, val);
				} else if (type.equals(float.class.getName())) {
					float val = field.getFloat(this);
					save(kFieldName, val);
				} else if (type.equals(boolean.class.getName())) {
					boolean val = field.getBoolean(this);
					save(kFieldName, val);
				} else if (field.getType().isEnum()) {
					// Enums are stored by name(); for example OrderStateJiQi is stored as
					// "OrderStateJiQi".
					save(kFieldName, ((Enum<?>) field.get(this)).name());
				}
			}
		}catch(Exception e) {
		}
	}

	/**
	 * 恢复全部数据,写入内存
	 */
	private void restoreAll() {
		try{
			for (Field field : fields) {
				field.setAccessible(true);
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				String fName = field.getName();
				String type = field.getType().getName();
				String kFieldName = "k" + fName;
				if (type.equals(String.class.getName())) {
					// A missing key comes back as "", which is not null, so the field becomes "".
					Object val = restore(kFieldName);
					if (val != null)
						field.set(this, val.toString());
				} else if (type.equals(int.class.getName())) {
					// A missing key gives 0, which the timeout getters turn into 8 seconds.
					int val = restoreInt(kFieldName);
					field.setInt(this, val);
				} else if (type.equals(float.class.getName())) {
					// 浮点型默认值为1.0（字体大小缩放比例）
					float val = restoreFloat(kFieldName, 1.0F);
					field.setFloat(this, val);
				} else if (type.equals(boolean.class.getName())) {
					// A missing key gives false.
					boolean val = restoreBoolean(kFieldName);
					field.setBoolean(this, val);
				} else if (field.getType().isEnum()) {
					String val = restore(kFieldName);
					// An empty name keeps the field's initial value; an unknown name throws, and
					// the catch then skips every remaining field.
					if (!StringUtils.isEmptyString(val))
						field.set(this, Enum.valueOf(field.getType().asSubclass(Enum.class), val));
				}
			}
		}catch(Exception e) {
		}
		
	}

	public void save(String key, String value) {
		if (value != null || key != null) {
			editor.putString(key, value);
			// commit writes synchronously, so every save call waits for disk I/O.
			editor.commit();
		}
	}

	public void save(String key, boolean value) {
		if (key != null) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public void save(String key, int value) {
		if (key != null) {
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public void save(String key, float value) {
		if (key != null) {
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	public String restore(String key) {
		// Returns "" rather than null when the key is absent.
		return restore(key, "");
	}

	public String restore(String key, String val_default) {
		return settings.getString(key, val_default);
	}

	public boolean restoreBoolean(String key) {
		return restoreBoolean(key, false);
	}

	public boolean restoreBoolean(String key, boolean val_default) {
		return settings.getBoolean(key, val_default);
	}

	public int restoreInt(String key) {
		return restoreInt(key, 0);
	}

	public int restoreInt(String key, int val_default) {
		return settings.getInt(key, val_default);
	}

	public float restoreFloat(String key) {
		// This overload defaults to 0, unlike restoreAll, which reads floats with a 1.0 default.
		return restoreFloat(key, 0);
	}

	public float restoreFloat(String key, float val_default) {
		return settings.getFloat(key, val_default);

	}

}

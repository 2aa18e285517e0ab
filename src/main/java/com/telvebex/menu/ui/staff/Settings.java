/*
 * Builds the staff settings screen inside a host view group. A daily password gate comes first,
 * and the settings form replaces it once the gate is passed. Radio groups write each choice to the
 * shared ConfigManager as soon as it changes. The server fields are written only when Save is
 * pressed. stop() reconciles the bound-table field and then persists the whole config, so the host
 * should call setup() to show the screen and stop() when leaving it.
 */
package com.telvebex.menu.ui.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.common.Utils;
import com.telvebex.menu.dal.OrderState;
import com.telvebex.menu.service.ServiceManager;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.ActivityBase;
import com.telvebex.menu.ui.shared.HelperActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One instance drives both the gate and the settings form in the same root view, and isConfirm
 * decides which one setup() builds.
 */
public class Settings {
	private Context context;
	private ActivityBase activity;
	private ViewGroup rootView;
	
	private LayoutInflater layoutInflater;
	private LinearLayout settingLayout;
	private LinearLayout passwordLayout;
	
	/**
	 * Starts false and is set only after a correct password, so every new instance asks for the
	 * password again.
	 */
	private boolean isConfirm;
	/**
	 * Stays null until the settings form has been built, which is how stop() tells whether there
	 * is a bound-table entry to reconcile.
	 */
	private EditText edtBindTableNo;
	private MusicListAdapter musicListAdapter;
	/**
	 * Read directly by MusicListAdapter, so it must be assigned before the adapter is attached to
	 * the list view.
	 */
	private List<String> listMusicName;
	
	/**
	 * The context is used for layout inflation and the keyboard service, and the activity for tips
	 * and the helper screen.
	 */
	public Settings(Context context, ActivityBase activity, ViewGroup rootView) {
		this.context = context;
		this.activity = activity;
		this.rootView = rootView;
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Both layouts are inflated straight into rootView, so clearing it first keeps the gate and
	 * the form from stacking up when setup() runs a second time after the password is accepted.
	 */
	public void setup() {
		this.rootView.removeAllViews();
		if (this.isConfirm) {
			genSettingUI();
		} else {
			genPasswordUI();
		}
	}
	
	/**
	 * Saves even if the form was never shown, in which case only the existing config values are
	 * written.
	 */
	public void stop() {
		if (edtBindTableNo != null) {
			String tbNo = edtBindTableNo.getText().toString();
			// Keeps the table number only when binding is on and the text is non-empty; for
			// example, binding switched on with an empty field ends with binding off and the
			// number cleared.
			if (tbNo.length() > 0 && ConfigManager.sharedConfig().isBindTable()) {
				ConfigManager.sharedConfig().setBindTableNo(tbNo);
			} else {
				ConfigManager.sharedConfig().setBindTable(false);
				ConfigManager.sharedConfig().setBindTableNo("");
			}
		}
		ConfigManager.sharedConfig().saveAll();
	}
	
	/**
	 * Looks up each control in the freshly inflated form, fills it from the config and attaches
	 * its listener. Radio groups write through immediately, while the four text fields wait for
	 * Save.
	 */
	private void genSettingUI() {
		// Dropping the cached reference forces a fresh inflation, because the previous layout was
		// detached by removeAllViews in setup().
		settingLayout = null;
		getSettingLayout();
		
		final ConfigManager cfg = ConfigManager.sharedConfig();
		final EditText edtIp = (EditText)settingLayout.findViewById(R.id.ip);
		final EditText edtPort = (EditText)settingLayout.findViewById(R.id.port);
		final EditText edtPos = (EditText)settingLayout.findViewById(R.id.pos);
		final EditText edtTimeout = (EditText)settingLayout.findViewById(R.id.timeout);
		Button btnHelp = (Button)settingLayout.findViewById(R.id.btnHelp);
		// Passes the IP text as currently typed, not the saved value.
		btnHelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HelperActivity.showHelper(activity, "ip=" + edtIp.getText().toString());
			}
		});
		Button btnHelp1 = (Button)settingLayout.findViewById(R.id.btnHelp1);
		btnHelp1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HelperActivity.showHelper(activity, "ip=" + edtIp.getText().toString());
			}
		});
		
		// Only this button copies the IP, port, POS and timeout fields into the config; stop()
		// never reads them, so edits made without pressing Save are lost.
		Button btnSave = (Button)settingLayout.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cfg.setServerIp(edtIp.getText().toString());
				cfg.setServerPort(edtPort.getText().toString());
				cfg.setPosNumber(edtPos.getText().toString());
				
				// Passes 0 as the fallback argument to parseToInt for text that is not a plain
				// integer.
				cfg.setTimeout(StringUtils.parseToInt(edtTimeout.getText().toString(), 0));
				activity.showShortTips(R.string.saved);
			}
		});
		
		// The radio buttons below are checked before their group listeners are attached, so
		// filling the form from the config never triggers a write back.
		edtIp.setText(cfg.getServerIp());
		edtPort.setText(cfg.getServerPort());
		edtPos.setText(cfg.getPosNumber());
		// Shows getOriginTimeout rather than the value handed to setTimeout.
		edtTimeout.setText(cfg.getOriginTimeout() + "");
		
		// 桌号输入方式
		((RadioButton)settingLayout.findViewById(R.id.inputWaySelect)).setChecked(!cfg.isInputTableNoManual());
		((RadioButton)settingLayout.findViewById(R.id.inputWayManual)).setChecked(cfg.isInputTableNoManual());
		((RadioGroup)settingLayout.findViewById(R.id.rgTbInputWay)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.inputWaySelect) {
					cfg.setInputTableNoManual(false);
				} else {
					cfg.setInputTableNoManual(true);
				}
			}
			
		});
		
		// 绑定桌号
		this.edtBindTableNo = (EditText)settingLayout.findViewById(R.id.edtBindTable);
		// The field is filled even when binding is off, so switching binding on shows the stored
		// number.
		edtBindTableNo.setText(cfg.getBindTableNo());
		// Visibility follows the binding flag here and in the listener below, so the field is
		// visible only while binding is on.
		if (cfg.isBindTable()) {
			edtBindTableNo.setVisibility(View.VISIBLE);
		} else {
			edtBindTableNo.setVisibility(View.GONE);
		}
		
		((RadioButton)settingLayout.findViewById(R.id.rgBindTableYes)).setChecked(cfg.isBindTable());
		((RadioButton)settingLayout.findViewById(R.id.rgBindTableNo)).setChecked(!cfg.isBindTable());
		((RadioGroup)settingLayout.findViewById(R.id.rgBindTable)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing binding only shows or hides the field; the number itself is written
				// back in stop().
				if (checkedId == R.id.rgBindTableYes) {
					cfg.setBindTable(true);
					edtBindTableNo.setVisibility(View.VISIBLE);
				} else {
					cfg.setBindTable(false);
					edtBindTableNo.setVisibility(View.GONE);
				}
			}
			
		});
		
		// 总金额显隐
		((RadioButton)settingLayout.findViewById(R.id.totalAmountDisplay)).setChecked(!cfg.isHideTotalAmount());
		((RadioButton)settingLayout.findViewById(R.id.totalAmountHide)).setChecked(cfg.isHideTotalAmount());
		((RadioGroup)settingLayout.findViewById(R.id.rgTotalAmount)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.totalAmountDisplay) {
					cfg.setHideTotalAmount(false);
				} else {
					cfg.setHideTotalAmount(true);
				}
			}
			
		});
		
		// 下单后操作
		((RadioButton)settingLayout.findViewById(R.id.afterOrderLogout)).setChecked(cfg.isLogoutAfterOrder());
		((RadioButton)settingLayout.findViewById(R.id.afterOrderKeep)).setChecked(!cfg.isLogoutAfterOrder());
		((RadioGroup)settingLayout.findViewById(R.id.rgAfterOrder)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.afterOrderKeep) {
					cfg.setLogoutAfterOrder(false);
				} else {
					cfg.setLogoutAfterOrder(true);
				}
			}
			
		});
		
		// 拆并菜品
		((RadioButton)settingLayout.findViewById(R.id.autocombieFoodYes)).setChecked(!cfg.isNotAutoCombieFood());
		((RadioButton)settingLayout.findViewById(R.id.autocombieFoodNo)).setChecked(cfg.isNotAutoCombieFood());
		((RadioGroup)settingLayout.findViewById(R.id.rgAutoCombieFood)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.autocombieFoodNo) {
					cfg.setNotAutoCombieFood(true);
				} else {
					cfg.setNotAutoCombieFood(false);
				}
			}
			
		});
		//静音模式
		((RadioButton)settingLayout.findViewById(R.id.silentModeYes)).setChecked(cfg.isSilentMode());
		((RadioButton)settingLayout.findViewById(R.id.silentModeNo)).setChecked(!cfg.isSilentMode());
		((RadioGroup)settingLayout.findViewById(R.id.rgSilentMode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.silentModeYes) {
					cfg.setSilentMode(true);
				} else {
					cfg.setSilentMode(false);
				}
			}
			
		});
		
		//显示模式
		if (cfg.getDisplayMode().equals(ConfigManager.DisplayMode24)) {
			((RadioButton)settingLayout.findViewById(R.id.displayMode24)).setChecked(true);
		} else if (cfg.getDisplayMode().equals(ConfigManager.DisplayMode34)) {
			((RadioButton)settingLayout.findViewById(R.id.displayMode34)).setChecked(true);
		} else {
			((RadioButton)settingLayout.findViewById(R.id.displayMode23)).setChecked(true);
		}
		((RadioGroup)settingLayout.findViewById(R.id.rgDisplayMode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// On load, any stored mode other than 24 or 34 checks the 23 button, and choosing
				// that button stores an empty string, so the two directions match.
				if (checkedId == R.id.displayMode34) {
					cfg.setDisplayMode(ConfigManager.DisplayMode34);
				} else if (checkedId == R.id.displayMode24) {
					cfg.setDisplayMode(ConfigManager.DisplayMode24);
				} else {
					cfg.setDisplayMode("");
				}
			}
			
		});
		
		
		
		// 自动刷新选点状态
		((RadioButton)settingLayout.findViewById(R.id.autoRefreshYes)).setChecked(cfg.isAutoRefreshTableStatus());
		((RadioButton)settingLayout.findViewById(R.id.autoRefreshNo)).setChecked(!cfg.isAutoRefreshTableStatus());
		((RadioGroup)settingLayout.findViewById(R.id.rgRefreshTable)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.autoRefreshNo) {
					cfg.setAutoRefreshTableStatus(false);
				} else {
					cfg.setAutoRefreshTableStatus(true);
				}
			}
			
		});
		
		// 下单状态
		((RadioButton)settingLayout.findViewById(R.id.orderStateJQ)).setChecked(cfg.getOrderState() == OrderState.OrderStateJiQi);
		((RadioButton)settingLayout.findViewById(R.id.orderStateDJ)).setChecked(cfg.getOrderState() == OrderState.OrderStateDengJiao);
		((RadioButton)settingLayout.findViewById(R.id.orderStateBC)).setChecked(cfg.getOrderState() == OrderState.OrderStateBuChu);
		((RadioGroup)settingLayout.findViewById(R.id.rgOrderState)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If the stored state matches none of the three constants, no button in this group
				// starts checked, and other ids leave the state unchanged.
				if (checkedId == R.id.orderStateJQ) {
					cfg.setOrderState(OrderState.OrderStateJiQi);
				} else if (checkedId == R.id.orderStateDJ) {
					cfg.setOrderState(OrderState.OrderStateDengJiao);
				} else if (checkedId == R.id.orderStateBC) {
					cfg.setOrderState(OrderState.OrderStateBuChu);
				}
			}
		});
		
		// 菜品图片
		((RadioButton)settingLayout.findViewById(R.id.foodPicScaleYes)).setChecked(!cfg.isNotScaleFoodSPic());
		((RadioButton)settingLayout.findViewById(R.id.foodPicScaleNo)).setChecked(cfg.isNotScaleFoodSPic());
		((RadioGroup)settingLayout.findViewById(R.id.foodPicScale)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.foodPicScaleYes) {
					cfg.setNotScaleFoodSPic(false);
				} else if (checkedId == R.id.foodPicScaleNo) {
					cfg.setNotScaleFoodSPic(true);
				}
			}
		});
		
		// 拆并菜品
		((RadioButton)settingLayout.findViewById(R.id.autocombieFoodYes)).setChecked(!cfg.isNotAutoCombieFood());
		((RadioButton)settingLayout.findViewById(R.id.autocombieFoodNo)).setChecked(cfg.isNotAutoCombieFood());
		((RadioGroup)settingLayout.findViewById(R.id.rgAutoCombieFood)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.autocombieFoodNo) {
					cfg.setNotAutoCombieFood(true);
				} else {
					cfg.setNotAutoCombieFood(false);
				}
			}
			
		});
		
		
		// The music list is built from whatever names AppStorageHelper returns when the form is
		// created, so it is not refreshed until the form is rebuilt.
		ListView listMusic = (ListView)settingLayout.findViewById(R.id.musicList);
		musicListAdapter = new MusicListAdapter(this.activity);
		// Assigned after the adapter is constructed but before setAdapter, which is the first
		// point where getCount can be called.
		listMusicName = AppStorageHelper.getMusicListName();
		listMusic.setAdapter(musicListAdapter);
		// Runs after setAdapter so the helper sees the list with its adapter in place.
		Utils.setListViewHeightBasedOnChildren(listMusic);
		
		((RadioButton)settingLayout.findViewById(R.id.autoPlayMusicYes)).setChecked(cfg.isAutoPlayBgMusic());
		((RadioButton)settingLayout.findViewById(R.id.autoPlayMusicNo)).setChecked(cfg.isAutoPlayBgMusic() ? false : true);
		((RadioGroup)settingLayout.findViewById(R.id.rgAutoPlayMusic)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Playback follows the choice at once, in addition to the stored flag.
				if (checkedId == R.id.autoPlayMusicNo) {
					cfg.setAutoPlayBgMusic(false);
					ServiceManager.sharedManager().stopMusic();
				} else {
					cfg.setAutoPlayBgMusic(true);
					ServiceManager.sharedManager().playMusic();
				}
			}
			
		});
		
	}
	
	
	/**
	 * Caches the inner layoutSettings view. Passing rootView as the parent attaches the inflated
	 * tree to it, and findViewById then picks the named child.
	 */
	private LinearLayout getSettingLayout() {
		if (settingLayout == null) {
			settingLayout = (LinearLayout)layoutInflater.inflate(R.layout.settings, rootView).findViewById(R.id.layoutSettings);
		}
		return settingLayout;
	}
	
	/**
	 * Builds the gate. Only a password equal to today's date, formatted as ddMMyyyy, switches this
	 * instance to the settings form.
	 */
	private void genPasswordUI() {
		// Same reasoning as in genSettingUI: the old password layout was removed by setup(), so it
		// is inflated again.
		passwordLayout = null;
		getPasswordLayout();
		
		final EditText edtPwd = (EditText)passwordLayout.findViewById(R.id.password);
		Button button = (Button)passwordLayout.findViewById(R.id.confirmPassword);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String pwd = edtPwd.getText().toString();
				// Empty input is ignored with no tip shown.
				if (!StringUtils.isEmptyString(pwd)) {
					// Formats the device's current date in its default time zone, so on 5 March
					// the expected entry is two-digit day, two-digit month and four-digit year run
					// together.
					SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
					String tmp = df.format(new Date());
					if (pwd.equals(tmp)) {
						// Hides the keyboard before the password field is removed from the view
						// tree.
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// Setting the flag before calling setup() makes it clear the root and
						// build the settings form instead.
						isConfirm = true;
						setup();
					} else {
						activity.showShortTips(R.string.error_password);
					}
				}
			}
		});
	}
	
	/**
	 * Works like getSettingLayout but for the password layout's layoutPassword view.
	 */
	private LinearLayout getPasswordLayout() {
		if (passwordLayout == null) {
			passwordLayout = (LinearLayout)layoutInflater.inflate(R.layout.password, rootView).findViewById(R.id.layoutPassword);
		}
		return passwordLayout;
	}
	
	
	/**
	 * Inner class, so it reads the outer listMusicName field live and each row's position maps
	 * directly to a name in it.
	 */
	private class MusicListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		
		public MusicListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Throws if listMusicName is still null, which is why the field is assigned before
		 * setAdapter.
		 */
		public int getCount() {
			return listMusicName.size();
		}

		public Object getItem(int position) {
			return listMusicName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given and rebinds both its text and its click listener
		 * to the current position.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the row is not attached here; the ListView adds
				// it itself.
				convertView = layoutInflater.inflate(R.layout.listcell_music, null);
			}
			
			TextView tvTitle = (TextView)convertView.findViewById(R.id.listcell_music_tvTitle);
			tvTitle.setText(listMusicName.get(pos));
			// Replaced on every call, so a recycled row never keeps the name of the row it showed
			// earlier.
			tvTitle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Stores the chosen name first, then stops and restarts the music, so the
					// restart happens after the new name is in the config.
					ConfigManager.sharedConfig().setBgMusicName(listMusicName.get(pos));
					ServiceManager.sharedManager().stopMusic();
					ServiceManager.sharedManager().playMusic();
				}
			});
			
			return convertView;
		}

	}

}

/*
 * Home screen activity. On creation it lays out the screen, fades out the welcome image once per
 * process, shows a background scaled to screen width and the store name, and binds a
 * background-music checkbox to the auto-play setting in ConfigManager. It also warns when the
 * local database file is missing, checks for an app update and reports client info. onStart
 * re-applies the checkbox, background and store name, and the last two skip work once cached. The
 * navigation handlers open other activities, and the back key needs two presses within two seconds
 * to exit the app.
 */
package com.telvebex.menu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.common.utility.BitmapUtils;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.Reporter;
import com.telvebex.menu.bll.UpdateChecker;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.StoreInfo;
import com.telvebex.menu.modal.UpdateInfo;
import com.telvebex.menu.service.ServiceManager;
import com.telvebex.menu.ui.shared.MenuActivityBase;
import com.telvebex.menu.ui.shared.MenuApplication;
import com.telvebex.menu.ui.shared.PopConfirm;

import java.io.File;

public class HomeActivity extends MenuActivityBase {

	private ImageView welcomeImage;
	private Animation fadeOutAnimation;
	private TextView tvStoreName;
	private CheckBox cbBgMusic;
	private ImageView bgImage;
	/**
	 * Set only after a bitmap from the stored background file is shown, so the default-drawable
	 * case is retried on each onStart.
	 */
	private boolean isSetBgImage = false;
	/**
	 * Cached store name; stays null until a non-empty name is read, so the lookup repeats until
	 * then.
	 */
	private String storeName;
	
	/**
	 * Progress broadcasts forward their text to the loading indicator; other broadcasts are
	 * handled only by the base class.
	 */
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent, String progress, String broadcast) {
		super.onReceiveBroadcast(context, intent, progress, broadcast);
		if (broadcast.equals(BroadcastCenter.kProgress))
		{
			updateLoadingText(progress);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		setupLoginView();
		
		// Must be looked up before setBackgroundImage, which writes to it.
		bgImage = (ImageView) findViewById(R.id.bgImage);
		
		showWelcome();

		setBackgroundImage();

		tvStoreName = (TextView) findViewById(R.id.storeName);
		setStoreName();

		cbBgMusic = (CheckBox) findViewById(R.id.cbBgMusic);
		// The listener is attached before setBgMusicCheckbox. If setChecked changes the box state,
		// bgMusicCheckedChanged runs and starts or stops music to match the stored setting.
		cbBgMusic
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
					bgMusicCheckedChanged(buttonView, isChecked);
				}
			});
		setBgMusicCheckbox();
		
		// Only warns; the screen stays usable, and goToOrder repeats the check before opening
		// orders.
		if (!AppStorageHelper.isLocalDbFileExist())
		{
			PopConfirm.showPopConfirm(this, getString(R.string.tips), getString(R.string.no_database));
		}
		
		checkUpdate();
		
		//Send client info to server
		Reporter r = new Reporter();
		r.reportClientInfo();
	}
	
	/**
	 * MenuApplication.isShowWelcome is static, so the fade-out animation plays only on the first
	 * HomeActivity creation in the process; later creations just hide the image. In both branches
	 * the image ends INVISIBLE.
	 */
	private void showWelcome() {
		if (!MenuApplication.isShowWelcome) {
			welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
			welcomeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.welcome));
			fadeOutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.fade_out_welcome);
			welcomeImage.setAnimation(fadeOutAnimation);
			welcomeImage.setVisibility(View.INVISIBLE);
			MenuApplication.isShowWelcome = true;
		} else {
			welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
			welcomeImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * UpdateChecker reports through the listener, and a dialog appears only when the result says a
	 * newer version exists. OK shows the loading indicator and begins the update, hiding the
	 * indicator when that operation finishes. The negative button records the build through
	 * StoreInfo.addIgnoreVersion and closes the dialog.
	 */
	private void checkUpdate() 
	{
		UpdateChecker c = new UpdateChecker();
		c.checkUpdate(new OperationListener() 
		{
			@Override
			public void whenFinished(final OperationEvent event) {
				final UpdateInfo updateInfo = event.getUpdateInfo();
				if (updateInfo.isNewVersionAvailable()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder
						.setTitle(updateInfo.getTitle())
						.setMessage(
								updateInfo.getDisplayMessage())
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) 
									{
										showLoading(false);
										new UpdateChecker()
											.beginUpdate(new OperationListener() 
											{
												@Override
												public void whenFinished(
														OperationEvent event) 
												{
													hideLoading();
												}
											},
											event.getUpdateInfo());
									}
								})
						.setNegativeButton(R.string.ignore_this_version,
								new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										new StoreInfo()
											.addIgnoreVersion(updateInfo
													.getBuild());
										dialog.dismiss();
									}
								});
					AlertDialog alert = builder.create();
					alert.show();
				}				
			}
		});
	}
	
	/**
	 * Go to StaffActivity
	 * @param view - current view
	 */
	public void goToStaffEntry(View view) 
	{
		Intent intent = new Intent();
		intent.setClass(this, StaffActivity.class);
		startActivity(intent);
	}

	/**
	 * Go to OrderActivity
	 * @param view - current view
	 */
	public void goToOrder(View view) 
	{
		// Orders need the local database, so without it only the warning is shown.
		if (!AppStorageHelper.isLocalDbFileExist())
		{
			PopConfirm.showPopConfirm(this, getString(R.string.tips), getString(R.string.no_database));
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, OrderActivity.class); 
			startActivity(intent);	
		}
	}

	/**
	 * Open Photo Activity
	 * @param view - current view
	 */
	public void openPhoto(View view){	
		if (!AppStorageHelper.isLocalDbFileExist())
		{
			PopConfirm.showPopConfirm(this, getString(R.string.tips), getString(R.string.no_database));
		}
		Intent intent = new Intent();
		intent.setClass(this, PhotoActivity.class); 

		startActivity(intent);
	}
	
	/**
	 * Open Video Activity
	 * @param view - current view
	 */
	public void openVideo(View view){	
		if (!AppStorageHelper.isLocalDbFileExist())
		{
			PopConfirm.showPopConfirm(this, getString(R.string.tips), getString(R.string.no_database));
		}
		Intent intent = new Intent();
		intent.setClass(this, VideoActivity.class); 

		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setBgMusicCheckbox();
		// Re-run on each start to pick up values changed while another activity was in front; the
		// background and store name skip work once cached.
		setBackgroundImage();
		setStoreName();
	}
	
	/**
	 * Loads the stored background once, scaled to the screen width in pixels. When the file is
	 * missing or decoding returns null, the bundled default is shown and the flag stays false, so
	 * the next onStart tries again.
	 */
	private void setBackgroundImage() {
		if (!isSetBgImage) {
			String fileName = AppStorageHelper.MainBg;
			if (!new File(fileName).exists())
			{
				bgImage.setImageDrawable(getResources().getDrawable(
						R.drawable.main_bg_def));
				return;
			}
			// Scale the background to the screen width
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// For example, on a screen 1080 pixels wide BitmapUtils is asked for a bitmap scaled
			// to 1080 pixels wide.
			int targetWidth = metric.widthPixels;
			Bitmap bm = BitmapUtils.getBitmapScaleByWidth(fileName, targetWidth);

			if (bm != null) {
				bgImage.setImageBitmap(bm);
				isSetBgImage = true;
			} else {
				bgImage.setImageDrawable(getResources().getDrawable(
						R.drawable.main_bg_def));
			}
		}
	}
	
	/**
	 * Queries StoreInfo only while no name is cached; a null record or an empty Value leaves the
	 * field null. INVISIBLE rather than GONE keeps the label's space in the layout.
	 */
	private void setStoreName()
	{
		if (storeName == null)
		{
			StoreInfo store = new StoreInfo().StoreNameInfo();
			if (store != null && !StringUtils.isEmptyString(store.Value))
			{
				storeName = store.Value; 
			}
		}
		
		if (StringUtils.isEmptyString(storeName))
		{
			tvStoreName.setVisibility(View.INVISIBLE);
		}
		else
		{
			tvStoreName.setText(storeName);
			tvStoreName.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Mirrors the stored auto-play flag; it is called from both onCreate and onStart.
	 */
	private void setBgMusicCheckbox() {
		ConfigManager config = ConfigManager.sharedConfig();
		cbBgMusic.setChecked(config.isAutoPlayBgMusic());
	}

	/**
	 * Unchecking is always accepted; checking is accepted only when the background music file
	 * exists. An accepted change is saved to ConfigManager and starts or stops MusicService
	 * through ServiceManager. A rejected check leaves the setting unchanged and shows a tip.
	 */
	private void bgMusicCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (!isChecked ||  AppStorageHelper.isBackgroundMusicFileExist()) 
		{
			ConfigManager config = ConfigManager.sharedConfig();
			config.setAutoPlayBgMusic(isChecked);

			if (isChecked)
				ServiceManager.sharedManager().playMusic();
			else
				ServiceManager.sharedManager().stopMusic();
		} 
		else 
		{
			showLongTips(R.string.no_bg_music);
		}
	}

	/**
	 * Static, so the two-press window is shared by every HomeActivity instance in the process.
	 */
	private static boolean isExit = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is routed to tapBackButton and its result is returned directly; super.onKeyDown is
		// not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return tapBackButton();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press sets isExit, shows the exit tip and starts a thread that clears isExit after
	 * 2000 ms, returning false. A second press within that window calls menuApp.exit() and returns
	 * true. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show the
	 * tip twice.
	 */
	protected boolean tapBackButton() 
	{
		boolean canGoBack = true;
		if (!isExit) {
			isExit = true;
			showShortTips(R.string.exit_tip);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the sleep is interrupted, the stack trace is printed and isExit is
						// cleared early.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isExit = false;
				}
			}).start();
			canGoBack = false;
		} else {
			menuApp.exit();
		}
		return canGoBack;
	}
}

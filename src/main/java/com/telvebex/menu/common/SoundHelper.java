/*
 * Plays short interface sound effects, each from its own SoundPool, and plays nothing while the
 * shared config reports silent mode. All pools and sample loads are created in static initializers
 * the first time the class is used, with the application instance as the context, so the
 * application must already exist by then. Callers reach the play methods through the single
 * instance returned by getInstance.
 */
package com.telvebex.menu.common;

import android.media.AudioManager;
import android.media.SoundPool;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.MenuApplication;

public class SoundHelper {
	protected static MenuApplication menuApp = MenuApplication.getApplicationInstance(); 
	
	/**
	 * Each pool allows up to 10 streams at once on the system audio stream, with sample-rate
	 * quality 0.
	 */
	private static SoundPool soundPool1 = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	private static SoundPool soundPool2 = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	private static SoundPool soundPool3 = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	private static SoundPool soundPool4 = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	private static SoundPool soundPool5 = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	private static SoundPool soundPool6 = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);

	/**
	 * These depend on menuApp and the pools declared above, and static initializers run in textual
	 * order. load returns a sample ID at once while decoding continues, so a play made before
	 * loading finishes may be silent.
	 */
	private static int res1 = soundPool1.load(menuApp, R.raw.bncancel, 1);
	private static int res2 = soundPool2.load(menuApp, R.raw.bnok, 1);
	private static int res3 = soundPool3.load(menuApp, R.raw.close, 1);
	private static int res4 = soundPool4.load(menuApp, R.raw.flip, 1);
	private static int res5 = soundPool5.load(menuApp, R.raw.turnl, 1);
	private static int res6 = soundPool6.load(menuApp, R.raw.turnr, 1);
	
	private static SoundHelper instance = new SoundHelper();
	
	public static SoundHelper getInstance()
	{
		return instance;
	}
	
	public void playCancelSound()
	{
		// Silent mode is read on every call, so a change takes effect on the next sound.
		if(!ConfigManager.sharedConfig().isSilentMode())
		{
			// Full volume on both channels, priority 0, no looping and normal rate 1.0.
			soundPool1.play(res1, 1.0f, 1.0f, 0, 0, 1.0f);			
		}
	}
	
	public void playNokSound()
	{
		if(!ConfigManager.sharedConfig().isSilentMode())
		{
			soundPool2.play(res2, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public void playCloseSound()
	{
		if(!ConfigManager.sharedConfig().isSilentMode())
		{
			soundPool3.play(res3, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	public void playFlipSound()
	{
		if(!ConfigManager.sharedConfig().isSilentMode())
		{
			soundPool4.play(res4, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public void playTurnLeftSound()
	{
		if(!ConfigManager.sharedConfig().isSilentMode())
		{
			soundPool5.play(res5, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	public void playTurnRightSound()
	{
		if(!ConfigManager.sharedConfig().isSilentMode())
		{
			soundPool6.play(res6, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
}

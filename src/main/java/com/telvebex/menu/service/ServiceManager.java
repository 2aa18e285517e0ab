/*
 * Process-wide singleton that starts and stops MusicService with explicit intents built against
 * the application instance. Apart from that instance it keeps no state. playMusic and stopMusic
 * act unconditionally. checkIfPlayMusic and checkIfStopMusic first read the auto-play flag from
 * ConfigManager, so callers can apply the stored preference without checking it themselves.
 */
package com.telvebex.menu.service;

import android.content.Intent;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.ui.shared.MenuApplication;

public class ServiceManager {
	
	protected static MenuApplication menuApp = MenuApplication.getApplicationInstance();
	
	private static ServiceManager manager = new ServiceManager();
	
	public static ServiceManager sharedManager() 
	{
		return manager;
	}
	
	public void playMusic()
	{
		start(MusicService.class);
	}
	
	public void stopMusic()
	{
		stop(MusicService.class);
	}
	
	public void checkIfStopMusic()
	{
		if (!ConfigManager.sharedConfig().isAutoPlayBgMusic())
		{
			stopMusic();
		}
	}
	
	public void checkIfPlayMusic()
	{
		if (ConfigManager.sharedConfig().isAutoPlayBgMusic())
		{
			playMusic();
		}
	}
	
	private void start(Class<?> clazz)
	{
		Intent intent = new Intent(menuApp, clazz);
		menuApp.startService(intent);
	}
	
	private void stop(Class<?> clazz)
	{
		Intent intent = new Intent(menuApp, clazz);
		menuApp.stopService(intent);
	}
}

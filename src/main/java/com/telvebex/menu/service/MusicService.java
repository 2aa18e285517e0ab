/*
 * Each start command releases any earlier player and builds a new one from the path read from the
 * settings at that moment, so a newly chosen file plays from the next start; destroying the
 * service releases it.
 */
package com.telvebex.menu.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.telvebex.menu.bll.ConfigManager;

/**
 * Plays the background music file chosen in the settings in a loop while started.
 */
public class MusicService extends ServiceBase {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopPlayer();
		try {
			player = new MediaPlayer();
			player.setDataSource(ConfigManager.sharedConfig().getBgMusicPath());
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A missing or unpreparable file leaves no player, and the service keeps running
			// silently.
			stopPlayer();
		}
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPlayer();
		super.onDestroy();
	}

	private void stopPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

/*
 * The broadcast name is stored before execute, so onPostExecute, which runs on the UI thread after
 * doWork returns, can send it. An AsyncTask instance can be executed only once, so each
 * executeTask call needs a new task.
 */
package com.telvebex.menu.common;

import android.os.AsyncTask;

import com.telvebex.menu.ui.shared.ActivityBase;

/**
 * Runs doWork off the UI thread, then sends the named broadcast to the screens, which all listen
 * on ActivityBase's action.
 */
public abstract class MenuTaskBase extends AsyncTask<Object, Object, Object> {

	private String broadcast;

	protected abstract void doWork();

	@SuppressWarnings("rawtypes")
	public void executeTask(Class clazz, String broadcast) {
		this.broadcast = broadcast;
		execute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The value from doInBackground is not used; only the stored name is sent, under
		// BroadcastCenter's fixed broadcast name.
		BroadcastCenter.sendBroadcastTo(ActivityBase.class, BroadcastCenter.kBroadcastName, broadcast);
	}
}

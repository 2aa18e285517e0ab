/*
 * Checks a fixed update URL for a newer build, then downloads and installs it. checkUpdate and
 * checkUpdateManual register the caller's listener, fetch the update description and compare its
 * build number with the installed version code. beginUpdate clears a folder under external
 * storage, downloads the package there while broadcasting progress, and then opens the package
 * installer. Installation runs through the Handler field, so it happens on the thread that
 * constructed the object.
 */
package com.telvebex.menu.bll;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.telvebex.common.utility.DirUtils;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.StoreInfo;
import com.telvebex.menu.modal.UpdateInfo;
import com.telvebex.menu.net.Urls;
import com.telvebex.menu.ui.R;

import java.io.File;

public class UpdateChecker extends BllBase {

	/**
	 * Reports an event only when a newer build exists that the user has not chosen to ignore.
	 * Every other outcome, including an unreadable reply, returns without an event.
	 */
	public void checkUpdate(OperationListener opListener) {
		if (opListener != null) {
			addOperationListener(opListener);
		}

		HttpHelperListener listener = new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent event) {

				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					String resp = event.getResponseString();
					int localVersion = getVersionCode();
					if (localVersion == -1) {
						return;
					}

					UpdateInfo updateInfo = new UpdateInfo(resp);
					if (StringUtils.isEmptyString(updateInfo.getBuild())) {
						return;
					}

					int newVersion = StringUtils.parseToInt(updateInfo.getBuild(), -999);
					// -999 is the fallback passed to parseToInt, so it marks a build string that
					// is not a number.
					if (newVersion == -999) {
						return;
					}

					// skip versions the user chose to ignore
					StoreInfo storeInfo = new StoreInfo();
					int ignoreVer = storeInfo.getIgnoreVersion();
					// Example with local version 12 and server build 15: an ignored version of 15
					// or more suppresses the event, while an ignored version of 14 lets it
					// through.
					if (ignoreVer >= newVersion || localVersion >= newVersion) {
						return;
					}

					updateInfo.setNewVersionAvailable(true);
					OperationEvent operationEvent = new OperationEvent();
					operationEvent.setUpdateInfo(updateInfo);
					sendEventToListener(operationEvent);

				}

			}

		};

		HttpHelper helper = new HttpHelper(ConfigManager.sharedConfig().getTimeout());
		helper.addAsyncProcessListener(listener);
		helper.beginAsyncGetRequest(Urls.Update_Url);
	}

	/**
	 * Unlike checkUpdate, this check skips the ignored-version test and reports both outcomes. It
	 * sets newVersionAvailable to false when the local code is equal or higher. Failures before
	 * the comparison still return without an event.
	 */
	public void checkUpdateManual(OperationListener opListener) {
		if (opListener != null) {
			addOperationListener(opListener);
		}

		HttpHelperListener listener = new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent event) {

				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					String resp = event.getResponseString();
					int localVersion = getVersionCode();
					if (localVersion == -1) {
						return;
					}

					UpdateInfo updateInfo = new UpdateInfo(resp);
					if (StringUtils.isEmptyString(updateInfo.getBuild())) {
						return;
					}

					int newVersion = StringUtils.parseToInt(updateInfo.getBuild(), -999);
					if (newVersion == -999) {
						return;
					}

					if (localVersion < newVersion) {
						updateInfo.setNewVersionAvailable(true);
						OperationEvent operationEvent = new OperationEvent();
						operationEvent.setUpdateInfo(updateInfo);
						sendEventToListener(operationEvent);
					} else {
						updateInfo.setNewVersionAvailable(false);
						OperationEvent operationEvent = new OperationEvent();
						operationEvent.setUpdateInfo(updateInfo);
						sendEventToListener(operationEvent);
					}

				}

			}

		};

		HttpHelper helper = new HttpHelper(ConfigManager.sharedConfig().getTimeout());
		helper.addAsyncProcessListener(listener);
		helper.beginAsyncGetRequest(Urls.Update_Url);
	}

	public void beginUpdate(OperationListener opListener, final UpdateInfo updateInfo) {
		if (opListener != null) {
			addOperationListener(opListener);
		}

		// With no update info, listeners still receive an empty event and no download starts.
		if (updateInfo == null) {
			sendEventToListener(new OperationEvent());
			return;
		}
		// Clearing the folder first means a package left by an earlier download cannot be
		// installed in place of this one.
		deleteFileInFolder();
		HttpHelper helper = new HttpHelper(ConfigManager.sharedConfig().getTimeout());
		helper.addAsyncProcessListener(new HttpHelperListener() {

			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					// Listeners are notified when the download ends, whether or not it succeeded.
					// Installation follows only on success, after a 300 ms pause.
					sendEventToListener(new OperationEvent());
					if (event.isSuccess()) {
						installApk(updateInfo, 300);
					}
				} else if (event.getNetStatus() == NetStatus.NetStatusProcessing) {
					broadcast(BroadcastCenter.kProgress,
							BllBase.menuApp.getString(R.string.downloading) + " " + event.disPlayProgress());
				}
			}
		});
		helper.beginDownloadFileInBackground(updateInfo.getUrl(), downloadFile(updateInfo), null);
	}

	private static String downloadFile(UpdateInfo updateInfo) {

		// Only the last path segment of the update's name is used, e.g. "pkg/menu15" gives
		// "menu15.apk" in the download folder.
		return createDownloadFolder() + "/" + new File(updateInfo.getName()).getName() + ".apk";
	}

	private void installApk(UpdateInfo updateInfo) {
		String distFile = downloadFile(updateInfo);
		File file = new File(distFile);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + distFile), "application/vnd.android.package-archive");
			menuApp.startActivity(intent);
		}
	}

	/**
	 * Sleeps on a new thread for delay milliseconds, then posts the install to the handler so
	 * startActivity runs on the handler's thread. An interrupted sleep goes straight on to the
	 * install.
	 */
	private void installApk(UpdateInfo updateInfo, final int delay) {
		// wait on a background thread, then install on the main thread
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						installApk(updateInfo);
					}
				});
			}
		};

		new Thread(runnable).start();
	}

	private static String downloadDir;

	private static String createDownloadFolder() {
		// The path is cached for the process and mkdirs runs only on this first call. Later
		// downloads rely on deleteFileInFolder to recreate the folder.
		if (downloadDir == null) {
			downloadDir = Environment.getExternalStorageDirectory().getPath() + "/temp/" + menuApp.getPackageName() + "/";
			File tempDir = new File(downloadDir);
			tempDir.mkdirs();
		}
		return downloadDir;
	}

	private void deleteFileInFolder() {
		String dir = createDownloadFolder();
		File file = new File(dir);
		if (file.exists()) {
			DirUtils.recursionDeleteFile(file);
		}
		file.mkdirs();
	}

	/**
	 * new Handler() binds to the Looper of the constructing thread, so UpdateChecker must be
	 * created on a thread that has one, normally the main thread.
	 */
	private final Handler handler = new Handler();
}

/*
 * Checks a remote file for a newer build of the installed app, downloads the new package and opens
 * the system installer for it. checkUpdate compares the local version code with the build number
 * in the reply and notifies listeners only when the remote one is larger; the caller then passes
 * the resulting UpdateInfo to beginUpdate. beginUpdate clears the download folder, saves the file
 * there while broadcasting progress, and waits briefly on a worker thread after a successful
 * download. installApk then runs on the handler's thread, checks the file's package name and
 * signatures, and opens the file.
 */
package com.telvebex.menu.bll;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.telvebex.menu.modal.UpdateInfo;
import com.telvebex.menu.ui.R;

import java.io.File;
import java.util.Arrays;

public class Update extends BllBase{
	/**
	 * Folder path shared by all instances, computed once by createDownloadFolder.
	 */
	private static String downloadDir;
	
	/**
	 * Bound to the looper of the thread that creates this object, so posted work runs on that
	 * thread; construction fails on a thread without a looper.
	 */
	private final Handler handler = new Handler();
	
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
					// Every rejection path returns without sending an event, so listeners hear
					// nothing when the local version is unreadable or no newer build exists.
					if (localVersion == -1) {
						return;
					}
					
					UpdateInfo update = new UpdateInfo(resp);
					String build = update.getBuild();
					if (StringUtils.isEmptyString(build)) {
						return;
					}
					
					// -999 is only the fallback passed to parseToInt and is treated as
					// unparseable. With local version 12, build "13" notifies listeners, while
					// "12" or "abc" does not.
					int newVersion = StringUtils.parseToInt(build, -999);
					if (newVersion == -999) {
						return;
					}
					
					if (localVersion >= newVersion) {
						return;
					}
					
					update.setNewVersionAvailable(true);
					
					OperationEvent operationEvent = new OperationEvent();
					operationEvent.setUpdateInfo(update);					
					sendEventToListener(operationEvent);
				}
			}
		};
		
		// Uses its own HttpHelper with the configured timeout and a GET request instead of the
		// BllBase post helpers.
		HttpHelper helper = new HttpHelper(Config.sharedConfig().getTimeout());
		helper.addAsyncProcessListener(listener);
		helper.beginAsyncGetRequest("http://www.updates.example/update/update_android.xml");
	}
	
	public void beginUpdate(OperationListener opListener, final UpdateInfo updateInfo) {
		if (opListener != null) {
			addOperationListener(opListener);
		}
		
		// A null update still produces one empty event, so listeners get an answer.
		if (updateInfo == null) {
		  sendEventToListener(new OperationEvent());	
		} else {
			deleteFileInFolder();
			
			HttpHelper helper = new HttpHelper(Config.sharedConfig().getTimeout());
			helper.addAsyncProcessListener(new HttpHelperListener() {
				@Override
				public void reportProcess(HttpEvent event) {
					if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
						// Sent on completion whether or not the download succeeded. Installation
						// follows only on success, after a 300 ms delay.
						sendEventToListener(new OperationEvent());
					    if (event.isSuccess()) {
					    	installApk(updateInfo, 300);
					    }
					} else if (event.getNetStatus() == NetStatus.NetStatusProcessing) {
						broadcast(BroadcastCenter.kProgress, menuApp.getString(R.string.downloading) + " " + event.disPlayProgress());
					}
				}
			});
			helper.beginDownloadFileInBackground(updateInfo.getUrl(), downloadFile(updateInfo), null);
		}
	}
	
	/**
	 * Builds the folder, a slash, the last path segment of the update name, and ".apk". For the
	 * name "x/menu" the file is menu.apk in the download folder.
	 */
	private static String downloadFile(final UpdateInfo updateInfo) {
		return createDownloadFolder() + "/" + new File(updateInfo.getName()).getName() + ".apk";
	}
	
	private void installApk(final UpdateInfo updateInfo) {
		String f = downloadFile(updateInfo);
		File file = new File(f);
		// Opens the installer only when the file exists and has the running app's package name and
		// signatures; otherwise nothing happens and no event is sent.
		if (file.exists() && isSignedAsInstalledPackage(f)) {
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    // Lets the installer activity start as a new task when launched from menuApp.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setDataAndType(Uri.parse("file://" + f), "application/vnd.android.package-archive");
		    menuApp.startActivity(intent);
		}		
	}
	
	private boolean isSignedAsInstalledPackage(String apkPath) {
		try {
			PackageManager pm = menuApp.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !menuApp.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(menuApp.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures in order, element by element, so a reordered,
			// missing or extra signature fails the match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void installApk(final UpdateInfo updateInfo, final int delay) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// Sleeps on a separate thread so the handler's thread is not blocked. An
					// interrupt ends the wait early, but installation still goes ahead.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.post(new Runnable() {
					public void run() {
						installApk(updateInfo);
					}
				});
			}
		};
		new Thread(runnable).start();
	}
	
	private static String createDownloadFolder() {
	    // Computed and created only on first use. Later calls reuse the path even if the folder
	    // was deleted, which is why deleteFileInFolder creates it again.
	    if (downloadDir == null) {
			downloadDir = Environment.getExternalStorageDirectory().getPath() + "/temp/" + menuApp.getPackageName() + "/";
			new File(downloadDir).mkdirs();
	    }
		
	    return downloadDir;
	}
	
	private void deleteFileInFolder() {
		String folderPath = createDownloadFolder();
		File tempFolder = new File(folderPath);
		if (tempFolder.exists()) {
			DirUtils.recursionDeleteFile(tempFolder);
		}
		// Created again after the recursive delete so the download has a directory to write into.
		tempFolder.mkdirs();
	}
	
	public int getVersionCode() {
		// Stays -1 when the app's own package info cannot be read, and checkUpdate stops in that
		// case.
		int versionCode = -1;
		try {
			PackageInfo manager = menuApp.getPackageManager().getPackageInfo(menuApp.getPackageName(), 0);
			versionCode = manager.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return versionCode;
	}
}

/*
 * Lays out the app's private download folder and installs menu data packages fetched from the
 * server. createAppStorageFolder must run first, because it turns the static path fields into
 * absolute paths that every other method reads. The public downloadMenuZipFile asks the server for
 * the current zip name and compares it with the name ConfigManager last stored. When they differ,
 * it downloads the zip to a hidden temp file, unzips it into a sibling ".new" folder, swaps that
 * folder in for the old one and records the new name. Progress text goes out as broadcasts, and
 * final results go to the registered OperationListeners.
 */
package com.telvebex.menu.bll;

import android.content.Context;

import com.telvebex.common.utility.DirUtils;
import com.telvebex.common.utility.ZipEvent;
import com.telvebex.common.utility.ZipListener;
import com.telvebex.common.utility.ZipUtils;
import com.telvebex.core.model.MenuCommand;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.CommandHelper;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.GuaDan;
import com.telvebex.menu.net.Urls;
import com.telvebex.menu.ui.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class AppStorageHelper extends BllBase {

	/**
	 * Folder paths stay null until createAppStorageFolder runs; each ends with "/", so callers
	 * append a bare file name.
	 */
	public static String AdPicture;
	public static String AdVideo;
	public static String BgMusic;
	/**
	 * MainBg and LocalDbFile start as bare file names; createAppStorageFolder prefixes them once,
	 * and its null check on downloadDir stops them being prefixed twice.
	 */
	public static String MainBg = "MainBg.jpg";
	public static String LocalDbFile = "PadBaseData.db";
	public static String foodPicBig;
	public static String foodPicMid;
	public static String foodPicSmall;

	/**
	 * Also serves as the "already initialised" flag for createAppStorageFolder.
	 */
	private static String downloadDir;
	private static String downloadTempZipFile;

	public static void createAppStorageFolder() {
		// Only the first call does any work; later calls leave every path unchanged.
		if (downloadDir == null) {
			File dir = menuApp.getApplicationContext().getDir("download",
					Context.MODE_PRIVATE);
			downloadDir = dir.getAbsolutePath();

			AdPicture = downloadDir + "/AdPicture/";
			AdVideo = downloadDir + "/AdVideo/";
			BgMusic = downloadDir + "/BgMusic/";

			foodPicBig = downloadDir + "/foodPicBig/";
			foodPicSmall = downloadDir + "/foodPicSmall/";
			foodPicMid = downloadDir + "/foodPicMid/";

			// The temp zip lives inside downloadDir, so it is deleted along with the old data when
			// clearAppStorageFolder replaces that folder.
			downloadTempZipFile = downloadDir + "/.temp.zip";
			MainBg = downloadDir + "/" + MainBg;
			LocalDbFile = downloadDir + "/" + LocalDbFile;

			createFoodPicFolderIfNotExist();
		}
	}

	/**
	 * Listener l stays registered on this instance, so it also receives the events of later calls.
	 */
	public void downloadMenuZipFile(final OperationListener l) {
		if (l != null)
			addOperationListener(l);

		HttpHelperListener finalListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent ev) {
				// Intermediate statuses are ignored; only the final one decides between "up to
				// date", "download" and "failed".
				if (ev.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					if (ev.isSuccess()) {
						final ResponseBase rb = new ResponseBase(
								ev.getResponseString());
						boolean ok = rb.isOK();
						if (ok) {
							final String zipName = rb.getReturnValue();
							final String zipHistoryName = ConfigManager
									.sharedConfig().getZipFile();
							// If the stored name is "menu_1.zip" and the server also returns
							// "menu_1.zip", only the up-to-date message is sent. If nothing is
							// stored yet (null), the download always starts.
							if (zipHistoryName != null
									&& zipHistoryName.equals(zipName)) {
								sendEventToListener(new OperationEvent(
										menuApp.getString(R.string.lastest_update_data)));

							} else {
								downloadMenuZipFile(zipName,
										downloadTempZipFile);
							}
						} else {
							// The server answered, but not with OK, so the event carries both the
							// HTTP event and the parsed response.
							sendEventToListener(new OperationEvent(ev, rb));
						}
					} else {
						sendEventToListener(new OperationEvent(
								menuApp.getString(R.string.update_data_failed)));
					}
				}
			}
		};

		MenuCommand cmd = CommandHelper.downloadCommand(menuApp);
		beginAsyncPost(finalListener, cmd);
	}

	/**
	 * 检查本地数据库文件是否存在
	 * 
	 * @return 存在返回true，否则返回false
	 */
	public static boolean isLocalDbFileExist() {
		// Relies on createAppStorageFolder having run; before that, LocalDbFile is only the bare
		// file name.
		File file = new File(LocalDbFile);
		return file.exists();
	}
	
	/**
	 * 判断背景音乐文件是否存在
	 */
	public static boolean isBackgroundMusicFileExist() {
		// The path is the BgMusic folder plus the configured music name, so an empty name yields
		// the folder itself, and isFile() then returns false.
		File file = new File(ConfigManager.sharedConfig().getBgMusicPath());
		return file.isFile() && file.exists();
	}
	
	/**
	 * 获取本地背景音乐名称列表
	 */
	public static List<String> getMusicListName() {
		// Returns names only, not full paths; callers must join them with BgMusic again.
		List<File> list = DirUtils.getAllFiles(BgMusic);
		List<String> nameList = new LinkedList<String>();
		for (File file : list) {
			nameList.add(file.getName());
		}
		return nameList; 
	}

	/**
	 * 清除Apk的私有下载目录，换上解压好的新数据，并重新创建图片文件夹
	 * 
	 */
	private void clearAppStorageFolder() {
		// Order matters: delete the old folder, then rename ".new" into its place, then recreate
		// the picture folders in case the new data lacks them.
		File file = new File(downloadDir);
		if (file.exists()) {
			DirUtils.recursionDeleteFile(file);
		}
		new File(downloadDir + ".new").renameTo(file);
		createFoodPicFolderIfNotExist();
	}

	/**
	 * Creates only the small and mid picture folders; the local named big holds the foodPicMid
	 * path.
	 */
	private static void createFoodPicFolderIfNotExist() {
		// 判断小图、中图文件夹是否存在，不存在创建
		File small = new File(foodPicSmall);
		if (!small.exists()) {
			small.mkdirs();
		}
		File big = new File(foodPicMid);
		if (!big.exists()) {
			big.mkdirs();
		}

	}

	private void downloadMenuZipFile(final String zipName,
			final String saveFilePath) {
		// Uses a fresh helper with the configured timeout in milliseconds (for example 8 s becomes
		// 8000).
		HttpHelper hh = new HttpHelper(ConfigManager.sharedConfig()
				.getTimeout());
		HttpHelperListener finalListener = new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent ev) {

				if (ev.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					if (ev.isSuccess()) {

						broadcast(BroadcastCenter.kProgress,
								menuApp.getString(R.string.unzipping));
						ZipUtils zo = new ZipUtils();
						ZipListener lis = new ZipListener() {
							@Override
							public void reportProcess(ZipEvent ev) {
								// Success swaps in the data. A report that is not OK and has no
								// exception is treated as progress and ignored.
								if (ev.isOk()) {
									// Must run only after unzipping completes, because it renames
									// the finished ".new" folder.
									clearAppStorageFolder();
									// The zip name is recorded only after a successful swap, so a
									// failed attempt is retried on the next check.
									ConfigManager.sharedConfig().setZipFile(
											zipName);
									GuaDan gd = new GuaDan();
									gd.createDatabase();
									sendEventToListener(new OperationEvent(
											menuApp.getString(R.string.update_data_success)));
									broadcast(BroadcastCenter.kBroadcastDownloadSuccess);
								} else if (ev.getException() != null) {
									// On failure this listener detaches itself from the zip helper
									// before reporting.
									zo.removeAsyncProcessListener(this);
									broadcast(BroadcastCenter.kProgress,
											menuApp.getString(R.string.update_data_failed));
									sendEventToListener(new OperationEvent(
											menuApp.getString(R.string.update_data_failed)));
								}
							}
						};
						zo.addAsyncProcessListener(lis);
						// Any leftover ".new" folder is removed first, so the unzip starts in an
						// empty target.
						DirUtils.recursionDeleteFile(new File(downloadDir + ".new"));
						// Unzipping goes beside downloadDir rather than into it, so the old data
						// stays in place until the new data is complete.
						zo.beginAsyncUnZipFile(saveFilePath, downloadDir + ".new");
					} else {
						broadcast(BroadcastCenter.kProgress,
								menuApp.getString(R.string.update_data_failed));
						sendEventToListener(new OperationEvent(ev));
					}
				} else if (ev.getNetStatus() == NetStatus.NetStatusProcessing) {
					broadcast(BroadcastCenter.kProgress, menuApp
							.getString(R.string.downloading)
							+ " " + ev.disPlayProgress());
				}
			}
		};
		hh.addAsyncProcessListener(finalListener);

		// The download URL is the server host with zipName appended directly.
		hh.beginDownloadFileInBackground(Urls.ServerHost() + zipName,
				saveFilePath, null);
	}

}

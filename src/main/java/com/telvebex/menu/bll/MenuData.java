/*
 * Manages the local download directory and refreshes menu data from the server.
 * createDownloadFolder lazily fills the static path fields that other code reads, so it must run
 * before those paths are used. downloadData asks the server for the current package name and skips
 * the download when it matches the name saved in Config. Otherwise it wipes the directory and
 * calls downloadZip. downloadZip fetches the package, unzips it into the directory, records the
 * package name, builds the database through GuaDan, and reports to listeners and broadcasts.
 */
package com.telvebex.menu.bll;

import android.content.Context;

import com.telvebex.common.utility.DirUtils;
import com.telvebex.common.utility.ZipEvent;
import com.telvebex.common.utility.ZipListener;
import com.telvebex.common.utility.ZipUtils;
import com.telvebex.core.net.HttpEvent;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpHelperListener;
import com.telvebex.core.net.NetStatus;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.Commands;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.GuaDan;
import com.telvebex.menu.net.Urls;
import com.telvebex.menu.ui.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MenuData extends BllBase {

	// 下载目录说明：
	// app_download/
	// +----AdPicture
	// +----AdVideo
	// +----BgMusic
	// +----foodPicSmall
	// +----foodPicMid
	// +----foodPicBig
	// +----MainBg.jpg
	// +----PadBaseData.db
	private static String downloadDir;

	/**
	 * Null until createDownloadFolder runs; afterwards, absolute directory paths ending in "/".
	 */
	public static String AdPicture;
	public static String AdVideo;
	public static String BgMusic;
	public static String foodPicBig;
	public static String foodPicSmall;
	public static String foodPicMid;

	/**
	 * Bare file names until createDownloadFolder prefixes them with the download directory.
	 */
	public static String MainBg = "MainBg.jpg";
	public static String DataBase = "PadBaseData.db";
	
	// 创建下载目录
	public static String createDownloadFolder() {
		// The null check makes this block run once; a second pass would prefix MainBg and DataBase
		// again, giving the directory, a slash, the directory again, then MainBg.jpg.
		if (downloadDir == null) {
			// Android's getDir names this folder app_download, matching the layout above.
			File file = menuApp.getApplicationContext().getDir("download",
					Context.MODE_PRIVATE);

			downloadDir = file.getAbsolutePath();

			AdPicture = downloadDir + "/AdPicture/";
			AdVideo = downloadDir + "/AdVideo/";
			BgMusic = downloadDir + "/BgMusic/";
			foodPicBig = downloadDir + "/foodPicBig/";
			foodPicSmall = downloadDir + "/foodPicSmall/";
			foodPicMid =  downloadDir + "/foodPicMid/";
			MainBg = downloadDir + "/" + MainBg;
			DataBase = downloadDir + "/" + DataBase;

			createExtraDirs();
		}
		return downloadDir;
	}

	//创建或检查扩展目录
	public static void createExtraDirs() {
		// Only the small and mid picture folders are created here; mkdirs also creates any missing
		// parents.
		File file = new File(foodPicSmall);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(foodPicMid);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

    //临时保存文件, 以".temp"开头，不会出现在media中, 防止不必要错误
	public static String downloadFile() {
		// The temp zip sits inside the download directory, so deleteDownload removes any earlier
		// copy.
		return createDownloadFolder() + "/.temp.zip";
	}

	//服务器下传更新
	public void downloadData(OperationListener listener) {
		if (listener != null) addOperationListener(listener);
		beginAsyncPost(new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					if (event.isSuccess()) { //直接返回包名，由本地更新。
						ResponseBase responseBase = new ResponseBase(event.getResponseString());
						if (responseBase.isOK()) {
							// returnValue carries the package name, which is also the path
							// appended to Urls.ServerHost in downloadZip.
							String zip = responseBase.getReturnValue();
							String sZip = Config.sharedConfig().getZipFile();
							// A match with the name saved after the last successful unzip means
							// the local data is current, so nothing is fetched.
							if (sZip != null && sZip.equals(zip)) {
								OperationEvent oe = new OperationEvent(menuApp.getString(R.string.lastest_update_data));
								sendEventToListener(oe);
							} else {
								// Removes everything, including the database and music files,
								// before fetching; those files stay absent until a later download
								// and unzip succeed.
								deleteDownload();
								downloadZip(zip, downloadFile());
							}
						} 
						else {
							OperationEvent oe = new OperationEvent(event, responseBase);
							sendEventToListener(oe);
						}
					} else {
						OperationEvent oe = new OperationEvent(menuApp.getString(R.string.update_data_failed));
						sendEventToListener(oe);
					}
				}
			}

		}, Commands.downloadCommand());
	}

	// 删除下传文件、文件夹
	private void deleteDownload() {
		String dir = MenuData.createDownloadFolder();
		File file = new File(dir);
		if (file.exists()) {  //使用递归删除目录
			DirUtils.recursionDeleteFile(file);
		}
		// mkdirs restores the root that the recursive delete removed, and createExtraDirs then
		// restores the two picture folders.
		file.mkdirs();   //重新创建目录
		MenuData.createExtraDirs();  //創建或檢查擴展目錄
	}

	//package_name：包的名字
	//saveFilePath：本地存放路径
	private void downloadZip(String package_name, String saveFilePath) {
		// Uses the configured timeout in milliseconds, for example 8000 when none is set.
		HttpHelper helper = new HttpHelper(Config.sharedConfig().getTimeout());
		helper.addAsyncProcessListener(new HttpHelperListener() {
			@Override
			public void reportProcess(HttpEvent event) {
				if (event.getNetStatus() == NetStatus.NetStatusAfterProcess) {
					// Down Complete
					if (event.isSuccess()) {
                        broadcast(BroadcastCenter.kProgress, menuApp.getString(R.string.unzipping));
						// unzip to download directory
						ZipUtils unzipper = new ZipUtils();
						unzipper.addAsyncProcessListener(new ZipListener() {
							@Override
							public void reportProcess(ZipEvent event) {
								if (event.isOk()) {
									// Save ZipFile name
									Config.sharedConfig().setZipFile(package_name);
									//创建數據庫
									new GuaDan().createDatabase();

									sendEventToListener(new OperationEvent(menuApp
											.getString(R.string.update_data_success)));
									broadcast(BroadcastCenter.kBroadcastDownloadSuccess); // 发出下载通知， 有些操作需要改变
								} else if (event.getException() != null) {
									// Detaches this listener after an error, so later unzip events
									// are not reported.
									unzipper.removeAsyncProcessListener(this);
									broadcast(BroadcastCenter.kProgress, menuApp.getString(R.string.update_data_failed));
									sendEventToListener(new OperationEvent(menuApp.getString(R.string.update_data_failed)));
								}
							}
						});

						// unzip zip pack to certain folder
						unzipper.beginAsyncUnZipFile(saveFilePath,
								createDownloadFolder());

					} else {
                        broadcast(BroadcastCenter.kProgress, menuApp.getString(R.string.update_data_failed));
						sendEventToListener(new OperationEvent(event));
					}
				} else if (event.getNetStatus() == NetStatus.NetStatusProcessing) {
					// Progress is only broadcast, never sent to operation listeners.
					String msg = menuApp.getString(R.string.downloading) + " "
							+ event.disPlayProgress();
                    broadcast(BroadcastCenter.kProgress, msg);
				}
			}
		});
		helper.beginDownloadFileInBackground(Urls.ServerHost() + package_name, saveFilePath, null);
	}

	public static boolean dataBaseExist() {
		// Absolute only after createDownloadFolder has run; before that, the bare name resolves
		// against the process's working directory.
		File file = new File(MenuData.DataBase);
		return file.exists();
	}

	public static boolean bgMusicExist() {
		File file = new File(Config.sharedConfig().getBgMusicPath());
		// True only for an existing regular file, so an empty music name, which yields the BgMusic
		// directory itself, gives false.
		if (!file.isFile()) return false;
		return file.exists();
	}

	public static List<File> getMusicList() {
		return DirUtils.getAllFiles(MenuData.BgMusic);
	}

	/**
	 * Bare file names, the form that Config.getBgMusicPath appends to BgMusic.
	 */
	public static List<String> getMusicListName() {
		List<File> files = DirUtils.getAllFiles(MenuData.BgMusic);
		List<String> result = new LinkedList<String>();
		for (File file : files) {
			result.add(file.getName());
		}
		return result;
	}
}

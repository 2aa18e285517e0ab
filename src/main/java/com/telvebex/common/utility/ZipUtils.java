/*
 * Extracts a zip archive into a directory on an AsyncTask worker thread and reports status to
 * registered ZipListener objects. beginAsyncUnZipFile stores the paths in fields and calls
 * execute, so doInBackground runs unZipFile with them. All status lives in one shared ZipEvent:
 * failures set ok false plus the exception and call publishProgress, while success only sets ok
 * true. The AsyncTask callbacks each pass that event to notifyProcess, which calls every listener
 * from a snapshot of the list.
 */
package com.telvebex.common.utility;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 压缩解压缩管理类，需要jar包ant.jar 支持
 *
 */
public class ZipUtils extends AsyncTask<Object, Object, Object> {
	/**
	 * Copy buffer of 0x80000 = 524288 bytes, allocated anew for each file entry.
	 */
	private static final int BUFF_SIZE = 0x80000;
	private Object locker = new Object();
	private String archive;
	/**
	 * doInBackground extracts only when executeType equals this value; executeType stays 0 until
	 * beginAsyncUnZipFile sets it.
	 */
	private int executeTypeUnZipFile = 1;
	private int executeType;
	private String decompressDir;
	/**
	 * setException is called only with a non-null exception, so this class never clears a stored
	 * exception.
	 */
	private ZipEvent event = new ZipEvent(this);
	// 监听对象队列
	private Vector<ZipListener> listeners = new Vector<ZipListener>();

	/**
	 * 解压zip文件
	 * 
	 * @param archive
	 *            被解压的zip文件路径
	 * @param decompressDir
	 *            解压输出目录
	 */
	public boolean unZipFile(String archive, String decompressDir) {

		File destDir = new File(decompressDir);
		if (!destDir.exists())
			destDir.mkdirs();
		ZipFile zipFile = null;
		try {
			// Entry names are decoded as gb2312; if the archive cannot be opened, the method
			// reports the error and returns false before reading any entry.
			zipFile = new ZipFile(archive, "gb2312");
		} catch (IOException e1) {
			
			// 此行报错1
			reportProgress(e1);
			return false;
		}
		Enumeration e = zipFile.getEntries();
		try {
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String Name = zipEntry.getName();
				String Path = decompressDir + "/" + Name;
				// Rejects a name that resolves outside decompressDir before anything for it is
				// written; the IOException goes to the outer catch, so extraction stops, but
				// entries already written stay on disk.
				checkInsideDir(decompressDir, Path, Name);
				if (zipEntry.isDirectory()) {
					// 生成文件夹
					File temp = new File(Path);
					if (!temp.exists())
						temp.mkdirs();
				} else {
					// Path always contains the '/' added above, so lastIndexOf is never -1; for
					// the name 'a/b.txt' this gives decompressDir + '/a'.
					String dir = Path.substring(0, Path.lastIndexOf("/"));
					File temp = new File(dir);
					if (!temp.exists())
						temp.mkdirs();
					// 写文件，出错时也关闭两个流
					try (BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(decompressDir + "/" + Name));
						BufferedInputStream bis = new BufferedInputStream(
							zipFile.getInputStream(zipEntry))) {
						// Try-with-resources closes both streams even when a read or write throws;
						// the loop copies until read returns -1.
						byte[] bys = new byte[BUFF_SIZE];
						int len = bis.read(bys);
						while (len != -1) {
							bos.write(bys, 0, len);
							len = bis.read(bys);
						}
					}
				}
			}
		} catch (Exception e1) {
			
			// 此行报错2
			reportProgress(e1);
			return false;
		} finally {
			// Runs on both the success and the error path; a close failure returns false even
			// after every entry was written.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e1) {
					
					// 此行报错3
					reportProgress(e1);
					return false;
				}
			}
		}
		event.setOk(true);
		return true;
	}

	private void reportProgress(Exception exception) {
		reportProgress(false, exception);
	}

	/**
	 * Compares canonical paths, so '..' is resolved first, and the separator-ended prefix keeps
	 * '/data/outer' from matching '/data/out'. Example: base '/data/out' with entry '../x.txt'
	 * gives the target '/data/x.txt', which fails both tests and throws.
	 */
	private static void checkInsideDir(String baseDir, String path, String name)
			throws IOException {
		String base = new File(baseDir + "/").getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!target.equals(base) && !target.startsWith(prefix))
			throw new IOException("Zip entry is outside of the target dir: "
					+ name);
	}

	/**
	 * Runs on the worker thread; publishProgress makes AsyncTask call onProgressUpdate on the UI
	 * thread, which forwards the event.
	 */
	private void reportProgress(boolean ok, Exception exception) {
		event.setOk(ok);
		if (exception != null)
			event.setException(exception);
		publishProgress();
	}

	/**
	 * 添加异步处理状态的监听
	 * 
	 * @param listener
	 */
	public synchronized void addAsyncProcessListener(ZipListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * 移除异步处理状态的监听
	 * 
	 * @param listener
	 */
	public synchronized void removeAsyncProcessListener(ZipListener listener) {
		listeners.removeElement(listener);
	}

	private void notifyProcess(ZipEvent event) {
		synchronized (locker) {
			@SuppressWarnings("unchecked")
			Vector<ZipListener> temp = (Vector<ZipListener>) listeners.clone();
			for (int i = 0; i < temp.size(); i++) {
				ZipListener lis = temp.elementAt(i);
				if (lis != null)
					lis.reportProcess(event);
			}
		}
	}

	/**
	 * 开始异步解压文件
	 * 
	 * @param archive
	 * @param decompressDir
	 */
	public void beginAsyncUnZipFile(String archive, String decompressDir) {
		// The fields must be set before execute because doInBackground reads them; an AsyncTask
		// runs only once, so each extraction needs a new ZipUtils.
		this.executeType = executeTypeUnZipFile;
		this.archive = archive;
		this.decompressDir = decompressDir;
		this.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.notifyProcess(makeEvent(event));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		this.notifyProcess(makeEvent(event));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		this.notifyProcess(makeEvent(event));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
	 */
	@Override
	protected void onCancelled(Object result) {
		this.notifyProcess(makeEvent(event));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// The boolean from unZipFile is discarded, so listeners learn the outcome only from the
		// event.
		if (executeType == executeTypeUnZipFile)
			unZipFile(archive, decompressDir);
		else {
			this.notifyProcess(makeEvent(event));
		}
		return null;
	}

	/**
	 * Every caller passes this.event, so message and ok are copied onto the same object and all
	 * listeners receive that one instance.
	 */
	private ZipEvent makeEvent(ZipEvent event) {
		event.setMessage(this.event.getMessage());
		event.setOk(this.event.isOk());
		return event;
	}
}

/*
 * Lists the plain files directly inside a directory in name order, and deletes a file or a whole
 * directory tree depth-first.
 */
package com.telvebex.common.utility;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 目录工具类
 */
public class DirUtils {

	/**
	 * 目录下的所有文件（按名称排序），目录不存在时为空
	 */
	public static LinkedList<File> getAllFiles(String dir) {
		LinkedList<File> list = new LinkedList<File>();
		// listFiles is null for a missing path or a non-directory, which gives the empty list;
		// subdirectories are skipped, not descended into.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile())
					list.add(file);
			}
		}
		return list;
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void recursionDeleteFile(File file) {
		// Children go first because a directory can be removed only once it is empty; delete
		// results are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursionDeleteFile(child);
			}
		}
		file.delete();
	}
}

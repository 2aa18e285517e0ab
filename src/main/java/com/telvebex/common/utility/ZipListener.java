/*
 * Callback through which ZipUtils hands its shared ZipEvent to each registered listener.
 */
package com.telvebex.common.utility;

/**
 * 监听Zip文件解压接口
 *
 */
public interface ZipListener {
	void reportProcess(ZipEvent event);
}

/*
 * Callback for a resource task that finished downloading or failed.
 */
package com.telsarel.moreapp.resloader;

public interface ResLoadNotifier {
	// 下载完毕
	public void onLoadFinish(ResTask _task);

	// 下载错误
	public void onLoadError(ResTask _task, String _err);
}

/*
 * Callbacks through which an APK download reports its course, from start through byte progress to
 * a finish, error or cancel; each callback carries an untyped value.
 */
package com.telsarel.moreapp.downloadapk;

/**
 * apk下载过程的回调
 */
public interface ApkDownLoadListener {
	public void apkDownLoadStart(Object url);

	public void apkDownLoadProgress(long downSize, long totalSize, Object obj);

	public void apkDownLoadFinish(Object localPath);

	public void apkDownLoadErr(Object errMessage);

	public void apkDownLoadCancel(Object apkFile);
}

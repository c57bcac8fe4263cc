/*
 * Worker loop that takes download tasks from the shared ResLoader and saves each URL's body into
 * the cache folder. It reports each result to the notifier given at construction. run blocks in
 * takeTask, downloads, then calls onLoadFinish on "success" and onLoadError otherwise. The loop
 * ends only when it is interrupted while waiting for a task.
 */
package com.telsarel.moreapp.resloader;

import com.telsarel.moreapp.HttpBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class    ResLoaderRunnable extends HttpBase implements Runnable{
	// 成员变量
	protected ResLoadNotifier notifier = null;

	// /////////////////////////////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////////////////////////////
	public ResLoaderRunnable(ResLoadNotifier _notifier) {
		notifier = _notifier;
	}

	/**
	 * 下载资源
	 * 
	 * @param _task
	 * @return
	 * @throws IOException
	 */
	public String downloadResource(ResTask _task) throws IOException {
		HttpURLConnection httpConn = null;
		InputStream inStream = null;
		FileOutputStream fos = null;
		// Stays empty unless a 200 reply is fully copied, so a null connection or any other status
		// returns empty text.
		String resultFlag = "";

		try {
			httpConn = openConnection(_task.getUrl());
			if (httpConn != null) {
				int responseCode = httpConn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {
					inStream = httpConn.getInputStream();

					String saveFileName = ResLoaderUtil.getCacheDir()
							+ ResLoaderUtil.getCacheFileName(_task.getUrl());
					File file = new File(saveFileName);
					// An older cached copy is replaced rather than appended to.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fos = new FileOutputStream(file);

					byte b[] = new byte[1024];
					// Copies in 1 KB chunks until read returns -1.
					for (int len = inStream.read(b); len != -1; len = inStream.read(b)) {
						fos.write(b, 0, len);
					}
					fos.flush();
					resultFlag = "success";
				}
			}
		} finally {
			if (inStream != null)
				inStream.close();
			if (fos != null)
				fos.close();
			if (httpConn != null)
				httpConn.disconnect();
		}
		return resultFlag;
	}

	// 重载的Runnable接口
	@Override
	public void run() {
		while (true) {
			ResLoader resLoader = ResLoader.getInstance();
			ResTask resTask = null;
			try {
				// 获取一个任务（可能会阻塞）
				resTask = resLoader.takeTask();

				// 下载
				String resultFlag = downloadResource(resTask);
				if ("success".equals(resultFlag)) {
					notifier.onLoadFinish(resTask);
				} else {
					// Anything other than success here is the empty string, which becomes the
					// error text.
					notifier.onLoadError(resTask, resultFlag);
				}
			} catch (InterruptedException e) {
				// Interruption while waiting for a task ends this worker.
				return;
			} catch (IOException e) {
				// Network and file errors are reported with the exception's message, which may be
				// null.
				notifier.onLoadError(resTask, e.getMessage());
			} catch (Exception e) {
				notifier.onLoadError(resTask, e.getMessage());
			}
		}
	}
}

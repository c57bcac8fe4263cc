/*
 * Builds the cache folder path and a per-URL cache file name for saving downloaded resources.
 */
package com.telsarel.moreapp.resloader;

import android.os.Environment;

import java.io.File;

public class ResLoaderUtil {
	// 取得临时文件保存路径
	public static String getCacheDir() {
		String tmpPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "KPMoreApp" + File.separator + "cache"
				+ File.separator;
		File dir = new File(tmpPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return tmpPath;
	}

	/**
	 * 获取根据url生成的缓存文件名
	 * 
	 * @param _url
	 * @return url的哈希值+"_"+去掉扩展名的文件名
	 */
	public static String getCacheFileName(String _url) {
		// An empty URL gives an empty name.
		if ("".equals(_url))
			return "";
		StringBuffer bufFName = new StringBuffer();
		// 取出url中最后一个"/"之后的文件名
		String img = _url.substring(_url.lastIndexOf("/") + 1, _url.length());
		// 去除扩展名
		int i = img.lastIndexOf(".");
		// The check i > 0 keeps names that only start with a dot; for .../img/pic.png the result
		// is the URL's hashCode, an underscore, then pic.
		if (i > 0) {
			img = img.substring(0, i);
		}

		// The hash keeps names apart when different URLs end in the same file name; a URL with no
		// slash uses the whole string as the file part.
		bufFName.append(_url.hashCode()).append("_").append(img);
		return bufFName.toString();
	}
}

/*
 * Keeps one shared instance that reports whether the device has a connected network, using the
 * context given to init. Until init receives a non-null context, the check always answers true, so
 * HttpBase goes ahead and tries the connection.
 */
package com.telsarel.moreapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态的管理
 */
public class HttpManager
{
	private Context context = null;

	// 使自身的实例唯一
	private HttpManager(){
	}
	private static HttpManager instance = null;
	public static synchronized HttpManager getInstance() {
		if(instance == null)
			instance = new HttpManager();
		return instance;
	}

	public HttpManager init( Context aContext )
	{
		if( aContext != null )
		{
			// Holds the application context rather than the caller's, so the singleton does not
			// keep a passed-in activity.
			context = aContext.getApplicationContext();
		}
		return this;
	}

	/**
	 * 是否有已连接的网络，未初始化时视为有
	 */
	public boolean isNetworkConnected()
	{
		if( context == null )
		{
			return true;
		}
		ConnectivityManager cm = ( ConnectivityManager )context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

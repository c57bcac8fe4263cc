/*
 * Opens an HTTP connection to a url, and gives null instead when HttpManager reports no connected
 * network or when the url cannot be opened.
 */
package com.telsarel.moreapp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络访问的基类
 */
public class HttpBase
{
	/**
	 * 打开到url的连接，无网络或url错误时返回null
	 */
	public HttpURLConnection openConnection( String url )
	{
		if( !HttpManager.getInstance().isNetworkConnected() )
		{
			return null;
		}
		try
		{
			return ( HttpURLConnection )new URL( url ).openConnection();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

/*
 * Singleton holding the remote config, cached in the preferences file that init opens. reloadCfg
 * starts a CfgReloadThread only when the last reload is more than three days old.
 * getBabyTingApkUrl reads the cached JSON to pick the APK URL and falls back to a built-in URL.
 * init must run first; without preferences, reloadCfg does nothing and the lookup returns the
 * default.
 */
package com.telsarel.moreapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class MoreAppDataManager
	extends HttpBase
{
	static final String mainCfgUrl = "http://downloads.example/BabyTingPicAudio/MoreApp/moreappandroid.txt";
	
	/**
	 * Also written by CfgReloadThread, which locks on this object while writing.
	 */
	SharedPreferences preferences = null;
	
	// 使自身的实例唯一
	private MoreAppDataManager(){
	}
	private static MoreAppDataManager instance = null;
	public static synchronized MoreAppDataManager getInstance() {
		if(instance == null)
		{
			instance = new MoreAppDataManager();
		}
		return instance;
	}
	
	public static String readStream( InputStream inputStream )
	{
		// Returns an empty string on null input or on a read failure; callers treat an empty
		// result as no data.
		String str = "";
		if( inputStream == null )
		{
			return str;
		}
		try
		{
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int len;
			byte[] block = new byte[1024];
			// Reads 1 KB blocks until read returns -1, then decodes everything as UTF-8 at once so
			// multi-byte characters are never split between blocks.
			while (( len = inputStream.read( block ) ) >0 )
			{
				bytestream.write( block, 0, len );
			}	
			str = new String( bytestream.toByteArray(), "utf-8" );
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return str;

	}
	
	/**
	 * 启动异步线程刷新更多应用的配置文件
	 * 此函数不会阻塞调用线程
	 */
	private void fetchConfig(){
		CfgReloadThread thread = new CfgReloadThread(this);
		thread.start();
	}
		
	/**
	 * 初始化保存配置的SharedPreferences
	 */
	public MoreAppDataManager init( Context aContext )
	{		
		if( aContext != null && preferences == null )
		{
			preferences = aContext.getSharedPreferences( "KPMoreAppCfg", Context.MODE_PRIVATE );
		}
		return this;
	}
	
	/**
	 * 获得宝贝听听的下载地址
	 */
	public String getBabyTingApkUrl( )
	{
		String defaultBabyTingapk = "http://downloads.example/BabyTingPicAudio/MoreApp/babyting.apk";
		if( preferences != null )
		{
			String cfgStr;
			synchronized (preferences)
			{
				cfgStr = preferences.getString( "CfgStr", "" );
			}			
			if( cfgStr.length() > 0 )
			{
				try
				{
					JSONObject rootJson = new JSONObject( cfgStr );
					
					// Expects {"babyTing":{"babyTingApk":...}}; a missing key or bad JSON throws,
					// is swallowed, and falls through to the default.
					JSONObject babyTingObject = rootJson.getJSONObject( "babyTing" );
					
					String urlStr = babyTingObject.getString( "babyTingApk" );
					if( urlStr != null && urlStr.length() > 0 )
					{
						return urlStr;
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		return defaultBabyTingapk;
	}
	
	/**
	 * 重新加载网络的配置信息文件
	 */
	public void reloadCfg()
	{		
		if( preferences != null )
		{
			long lastReloadTime= preferences.getLong("LastReloadTime", 0);
			// That is 259,200,000 ms. With no stored time the difference from 0 exceeds it, so the
			// first call always fetches.
			long moreAppConfigReloadInterval = 3*24*60*60*1000; // 3天
			if( System.currentTimeMillis() - lastReloadTime > moreAppConfigReloadInterval )
			{
				fetchConfig();
			}
		}
	}

}

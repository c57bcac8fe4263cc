/*
 * Background thread that fetches the remote config text with an HTTP GET. On a 200 reply with a
 * non-empty body, it stores the text and the current time in the manager's preferences. Any
 * failure is swallowed, so the stored config stays as it was, and the stream is closed in the
 * finally block.
 */
package com.telsarel.moreapp;

import java.io.InputStream;
import java.net.HttpURLConnection;

class CfgReloadThread extends Thread{
	final MoreAppDataManager manager;
	CfgReloadThread(MoreAppDataManager aManager) {
		super();
		manager = aManager;
	}
	
	public void run()
	{
		InputStream inputStream = null;
		try
		{
			HttpURLConnection con = manager.openConnection( MoreAppDataManager.mainCfgUrl);
			con.setRequestProperty("content-type", "text/html");
			
			if( con != null )
			{				
				con.setRequestMethod("GET");
				con.setDoInput(true);
				if( HttpURLConnection.HTTP_OK == con.getResponseCode() )
				{
					inputStream = con.getInputStream();
					String cfgStr = MoreAppDataManager.readStream( inputStream );
					if( cfgStr.length() > 0 && manager.preferences != null )
					{
						// Locks on the same preferences object that getBabyTingApkUrl reads under.
						synchronized ( manager.preferences )
						{
							manager.preferences.edit().putString( "CfgStr", cfgStr ).commit();
							manager.preferences.edit().putLong( "LastReloadTime", System.currentTimeMillis() ).commit();
						}		
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}

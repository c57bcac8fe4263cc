/*
 * Handles download completion and error messages on the looper it is given, whichever thread posts
 * them. Both cases cancel notification 1000 and clear the service's downloader so a later download
 * can start. Both then stop the service through the helper. Completion also launches the installer
 * for the APK path carried in msg.obj.
 */
package com.telsarel.moreapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class DownLoadHandler extends Handler{
	public static final int DownLoadMessageComplete = 100;
	public static final int DownLoadMessageErr = 101;

	final MoreAppService service;
	DownLoadHandler(MoreAppService aService, Looper looper) {
		super(looper);
		service = aService;
	}
	
    public void handleMessage(Message msg)
    {
    	switch ( msg.what )
		{
			case DownLoadMessageComplete:
			{
				service.notificationManager.cancel(1000);
				if( msg.obj instanceof String){
					String apkFile = (String )msg.obj;
					InstallBabyTingHelper.installApk(apkFile, service);
				}		 						
				service.downLoader = null;
				InstallBabyTingHelper.getInstance().stopMoreAppService();
				break;
			}
			case DownLoadMessageErr:
			{				
				if(msg.obj instanceof String){
					Toast.makeText(service, (String )msg.obj, Toast.LENGTH_SHORT ).show();
				}else{
					Toast.makeText(service, "下载失败", Toast.LENGTH_SHORT ).show();
				}		
				service.notificationManager.cancel(1000);
				service.downLoader = null;
				InstallBabyTingHelper.getInstance().stopMoreAppService();
				break;
			}
		}
    }
}

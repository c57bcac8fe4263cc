/*
 * Bound service that downloads the APK on an ApkDownLoadThread and shows its progress in
 * notification 1000. The downloader reports through the ApkDownLoadListener callbacks. Start and
 * progress update the notification directly. Finish and error are posted to a DownLoadHandler on
 * the main looper, which installs or shows a toast and then stops the service. A non-null
 * downLoader marks a download in progress.
 */
package com.telsarel.moreapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.telsarel.moreapp.downloadapk.ApkDownLoadListener;
import com.telsarel.moreapp.downloadapk.BabyTingApkDownLoad;

public class MoreAppService extends Service implements ApkDownLoadListener
{
	BabyTingApkDownLoad downLoader = null;
	private KPBinder binder = new KPBinder( this );
	private Notification notification = null;
	NotificationManager notificationManager = null;
	/**
	 * Bound to the main looper, so completion and error handling run on the UI thread whichever
	 * thread reports them.
	 */
	private Handler handler = new DownLoadHandler( this, Looper.getMainLooper() );
	
	
	@Override
	public IBinder onBind( Intent intent) {
		return binder;
	}
	
	private void ensureNotification(){
		// Built once and reused, so every update refreshes the same notification id with new
		// progress.
		if(notification == null){
			int  newIcon = R.drawable.siwu_float;
			CharSequence newTickerText = "软件更新";
			long when = System.currentTimeMillis();
			
			notification = new Notification(newIcon, newTickerText, when);
			
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.contentIntent = contentIntent;
			
			notification.contentView = new RemoteViews(this.getPackageName(), R.layout.notification);						
		}
	}

	private void updateProgress(int max, int progress){
		ensureNotification();
		notification.contentView.setProgressBar(R.id.progress_horizontal, max, progress, false);
		notificationManager.notify(1000, notification);
	}
	
	private void showStartNotification(){
		ensureNotification();
		
		notification.contentView.setProgressBar(R.id.progress_horizontal, 100, 0, false);
		notificationManager.notify(1000, notification);
	}
	
	@Override
	public void apkDownLoadProgress(long downSize, long totalSize, Object obj)
	{
		 // Converts to a 0 to 100 percentage in long arithmetic; for example, 2,500,000 of
		 // 10,000,000 bytes gives 25. A total of 0 or less skips the update and avoids dividing by
		 // zero.
		 if( totalSize > 0 )
		 {			 
			 updateProgress( 100, ( int )( 100 * downSize  / totalSize ) );
		 }
	}
	
	public void apkDownLoadCancel(Object apkFile )
	{		
		notificationManager.cancel( 1000 );
	}

	public void apkDownLoadErr( Object errMessage )
	{		
		Message msg = handler.obtainMessage( DownLoadHandler.DownLoadMessageErr, errMessage );
		handler.sendMessage( msg );
	}

	public void apkDownLoadFinish( Object localPath )
	{
		Message msg = handler.obtainMessage( DownLoadHandler.DownLoadMessageComplete, localPath );
		handler.sendMessage( msg );
	}

	public void apkDownLoadStart( Object url )
	{
		showStartNotification();
	}
	
	public void onCreate()
	{
		super.onCreate();

		notificationManager = ( NotificationManager )getSystemService( Context.NOTIFICATION_SERVICE );
	}
	
	public void startDownLoad(){
		// Ignored while a downloader exists. The field is set before the thread starts because
		// ApkDownLoadThread reads it.
		if( downLoader == null ){
			downLoader = new BabyTingApkDownLoad(this);
			ApkDownLoadThread thread = new ApkDownLoadThread( this );
			thread.start();
		}
	}
	
	public void stopDownLoad(){
		if( downLoader != null )
		{
			downLoader.cancel();
			notificationManager.cancel( 1000 );
		}
	}

	/**
	 * Binder handed to clients so HelperServiceConnection can reach this service instance
	 * directly.
	 */
	public static class KPBinder extends Binder
	{
		private final MoreAppService service;
		KPBinder( MoreAppService aService )
		{
			service = aService;
		}

		public MoreAppService getService()
		{
			return service;
		}
	}
}

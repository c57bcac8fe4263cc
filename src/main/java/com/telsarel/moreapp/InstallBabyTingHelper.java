/*
 * Process-wide singleton that drives the install flow. showInstallDialog records the activity, any
 * already downloaded APK path and the listener, then shows the ask dialog. Choosing OK either
 * installs that APK or calls startDownLoad, which binds MoreAppService; the connection callback
 * then stores the service and starts the download. The service, connection and bound-context
 * fields are shared with those callbacks and are cleared by unbindMoreAppService and
 * stopMoreAppService.
 */
package com.telsarel.moreapp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.telsarel.moreapp.downloadapk.BabyTingApkDownLoad;

import java.io.File;

public class InstallBabyTingHelper
{		
	Activity activity = null;
	private SharedPreferences preferences = null;
	String downloadUrl = null;
	StartDownLoadListener downLoadListener = null;
	/**
	 * When true, the calling activity is finished after installing, or once the download has
	 * started.
	 */
	boolean finishOnDone;
	
	// 使自身的实例唯一
	private InstallBabyTingHelper(){
	}
	private static InstallBabyTingHelper instance = null;
	public static synchronized InstallBabyTingHelper getInstance() {
		if(instance == null)
			instance = new InstallBabyTingHelper();
		return instance;
	}
	
	public void startDownLoad(){
		// Binds only while no service is held; an existing connection object is reused.
		if( service == null ){
			if( connection == null ){
				connection = new HelperServiceConnection(this);
			}
			boundContext = bindMoreAppService(activity, connection);
		}
	}
	
	/**
	 * 创建MoreAppService的连接
	 */
	public static ContextWrapper bindMoreAppService( Activity aActivity, ServiceConnection aServiceConnection )
	{
		ContextWrapper boundContext = null;
		if( aActivity != null && aServiceConnection != null )
		{
			// Binds through the parent activity when the given one is embedded in another, so the
			// binding belongs to the outer activity.
			Activity fatherActivity =  aActivity.getParent();
			if( fatherActivity == null  )
			{
				fatherActivity = aActivity;
			}
			boundContext = new ContextWrapper( fatherActivity );		
			boolean callResult = boundContext.bindService( new Intent().setClass( boundContext, MoreAppService.class ),
					aServiceConnection, Context.BIND_AUTO_CREATE );
			// A refused bind returns null, which later makes unbindMoreAppService skip the unbind.
			if( callResult == false )
			{
				boundContext = null;
			}
	
		}
		return boundContext;
	}
	
	/**
	 * 安装应用程序
	 */
	public static void installApk( String localPath, Context aContext )
	{
		// Does nothing for a null or empty path, a null context or a missing file.
		if( localPath != null && localPath.length() > 0 && aContext != null )
		{
			File file = new File( localPath );
			if( file.exists() )
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets this start from a non-activity context, such as the Service
					// passed in by DownLoadHandler.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					aContext.startActivity(intent);	
				}catch (Exception e) {
					Toast.makeText( aContext, "安装失败", Toast.LENGTH_SHORT ).show();
				}
			}
		}
	}
	
	MoreAppService service = null;
	private ServiceConnection connection = null;
	private ContextWrapper boundContext = null;

	/**
	 * 显示安装宝贝听听的询问对话框
	 * @param aActivity:父Activity
	 * @param aFinishOnDone：是否要结束父Activity
	 */
	public void showInstallDialog( Activity aActivity, boolean aFinishOnDone, StartDownLoadListener listener )
	{
		if( aActivity != null )
		{
			// A held service means a download is in progress, so a toast is shown instead of the
			// dialog.
			if( service != null )
			{
				Toast.makeText( aActivity, "宝贝听听正在下载", Toast.LENGTH_SHORT ).show();
				if( aFinishOnDone )
				{
					aActivity.finish();
				}
			}
			else
			{	
				activity = aActivity;
				downloadUrl = BabyTingApkDownLoad.findDownloadedApk();	
				downLoadListener = listener;
				
				finishOnDone = aFinishOnDone;
				
				
				
				new DialogInstallBabyTingAsk(activity, new AskDialogResultListener(this,aActivity)).show();
			}
		}
	}
	
	public void kpRelease()
	{
		// 如果Service正在下载中，停止下载
		try
		{
			if( service != null )
			{
				service.stopDownLoad();
				stopMoreAppService();
			}		
		}
		catch (Exception e)
		{
		}	
	}

	/**
	 * 停止MoreApp服务
	 */
	public void stopMoreAppService()
	{
		// Unbinds first, because unbindMoreAppService requires service to still be non-null.
		unbindMoreAppService();
		try
		{
			service.stopSelf();
			service = null;
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * 解除MoreAppService的绑定
	 */
	public void unbindMoreAppService()
	{
		try
		{
			// All three must be set. After a successful unbind, connection and boundContext are
			// cleared so the next startDownLoad creates fresh ones; service is left for
			// stopMoreAppService to clear.
			if( service != null && connection != null && boundContext != null )
			{
				boundContext.unbindService( connection );
				connection = null;
				boundContext = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 下载开始时的回调
	 */
	public interface StartDownLoadListener
	{
		public void onStartDownLoad( boolean finishOnDone );
	}
}

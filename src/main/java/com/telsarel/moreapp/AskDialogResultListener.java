/*
 * Handles the two install-prompt buttons. OK installs the already downloaded APK when the helper
 * found one, or else starts a download through the helper. Cancel only closes the activity, and
 * only when the helper's finishOnDone flag asks for it.
 */
package com.telsarel.moreapp;

import android.app.Activity;

class AskDialogResultListener implements DialogInstallBabyTingAsk.InstallBabyTingAskListener
{
	final InstallBabyTingHelper helper;
	final Activity activity;
	
   	AskDialogResultListener( InstallBabyTingHelper helper, Activity aActivity )
	{
   		this.helper = helper;
   		this.activity = aActivity;
	}
	
	public void onCancelClick()
	{
		// 需要时关闭父Activity
		if(helper.finishOnDone)
		{
			activity.finish();
		}
	}

	public void onOkClick()
	{
		if( helper.downloadUrl != null )
		{		
			InstallBabyTingHelper.installApk( helper.downloadUrl, helper.activity );
			if( helper.finishOnDone )
			{
				activity.finish();
			}
		}
		else
		{						
			helper.startDownLoad();
		}		
	}
	
}

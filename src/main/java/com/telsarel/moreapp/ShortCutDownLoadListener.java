/*
 * When finishOnDone is set, queues unbinding and finishing the shortcut activity on its UI thread
 * once the download starts.
 */
package com.telsarel.moreapp;

class ShortCutDownLoadListener implements InstallBabyTingHelper.StartDownLoadListener{
	final ShortCutActivity activity;
	ShortCutDownLoadListener(ShortCutActivity aActivity) {
		activity = aActivity;
	}
	
	@Override
	public void onStartDownLoad(boolean finishOnDone)
	{
		if (finishOnDone) {
			activity.runOnUiThread(new UnbindFinishRunnable(this));            				
		}
	}
}

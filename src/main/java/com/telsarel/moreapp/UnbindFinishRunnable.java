/*
 * Unbinds the helper from MoreAppService, then finishes the shortcut activity held by the
 * listener.
 */
package com.telsarel.moreapp;

class UnbindFinishRunnable implements Runnable
{
	final ShortCutDownLoadListener parent;
	UnbindFinishRunnable(ShortCutDownLoadListener aParent) {
		parent = aParent;
	}

	public void run()
	{
		InstallBabyTingHelper.getInstance().unbindMoreAppService();
		parent.activity.finish();
	}
}

/*
 * Worker thread that calls the service's downloader's downLoadApk off the caller's thread.
 */
package com.telsarel.moreapp;

class ApkDownLoadThread extends Thread{
	final MoreAppService service;
	ApkDownLoadThread(MoreAppService aService) {
		super();
		service = aService;
	}
	
	public void run()
	{
		service.downLoader.downLoadApk();
	}
}

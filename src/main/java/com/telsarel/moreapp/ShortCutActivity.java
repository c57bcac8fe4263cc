/*
 * Launches the target app if its package is installed. Otherwise it installs a previously
 * downloaded APK, or failing that initializes the screen, HTTP and config singletons and shows the
 * install prompt. The activity finishes at once in the first two cases. In the prompt case
 * shouldFinish stays false, so the activity stays open behind the dialog until the helper's
 * callbacks finish it.
 */
package com.telsarel.moreapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.telsarel.moreapp.downloadapk.BabyTingApkDownLoad;

/*
 * 快捷方式的Activity。
 * 首先向PackageManage走查宝贝听听的安装情况，唤起宝贝听听
 * 如果未安装宝贝听听，检查是否有下载好的宝贝听听apk，并提示安装；
 * 如果没有下载好的宝贝听听apk，则提示下载宝贝听听的apk；
 */
public class ShortCutActivity extends Activity {
	
	boolean shouldFinish = true;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);        
        shouldFinish = true;
    	
    	PackageInfo info = null;
		// getPackageInfo throws when the package is missing, which leaves info null and takes the
		// install branch.
		try {
			info = getPackageManager().getPackageInfo("com.telsarel.babyting", 0);
		} catch (Exception e1) {
		}
        if(null != info){
        	try{
        		Intent intent = getPackageManager().getLaunchIntentForPackage("com.telsarel.babyting");
            	startActivity(intent);
        	}catch(Exception e){
        		Toast.makeText(this, "快捷方式已失效", Toast.LENGTH_SHORT).show();        		
        	}
        }else{
        	String apk = BabyTingApkDownLoad.findDownloadedApk();
        	if(null != apk){
        		InstallBabyTingHelper.installApk(apk, this);        		
        	}else{
        		shouldFinish = false;
        		//启动下载和提示安装流程
            	ScreenUtil.getInstance().loadMetrics(this);
            	HttpManager.getInstance().init(getApplicationContext());
            	MoreAppDataManager.getInstance().init(getApplicationContext());
            	InstallBabyTingHelper.getInstance().showInstallDialog(this, true, new ShortCutDownLoadListener(this));
        	}
        }
        if (shouldFinish) {
			finish();
		}
    }
}

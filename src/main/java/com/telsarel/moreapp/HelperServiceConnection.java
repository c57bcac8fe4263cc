/*
 * Once the bind completes, stores the bound MoreAppService in the helper and starts its download.
 * It then tells the helper's listener, passing finishOnDone so the listener can close the calling
 * activity. Disconnects are ignored.
 */
package com.telsarel.moreapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class HelperServiceConnection implements ServiceConnection{
    final InstallBabyTingHelper helper;
    HelperServiceConnection(InstallBabyTingHelper aHelper) {
        helper = aHelper;
    }
    
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        helper.service = ((MoreAppService.KPBinder)service).getService();
        if( helper.service != null )
        {
            helper.service.startDownLoad();		
            if( helper.downLoadListener != null )
            {
                helper.downLoadListener.onStartDownLoad( helper.finishOnDone );
            }
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {		
    }
}

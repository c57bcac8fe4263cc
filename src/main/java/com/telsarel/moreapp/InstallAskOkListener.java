/*
 * OK button handler: dismisses the owning dialog first, then calls the listener's onOkClick if one
 * was supplied.
 */
package com.telsarel.moreapp;

import android.view.View;

class InstallAskOkListener implements View.OnClickListener{
    final DialogInstallBabyTingAsk owner;
    InstallAskOkListener(DialogInstallBabyTingAsk ask) {
        owner = ask;
    }
    
    public void onClick(View v){
        owner.dialog.dismiss();                
        if(owner.listener!=null){
            owner.listener.onOkClick();
        }
    }
}

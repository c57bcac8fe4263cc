/*
 * Cancel button handler: dismisses the owning dialog first, then calls the listener's
 * onCancelClick if one was supplied.
 */
package com.telsarel.moreapp;

import android.view.View;

class InstallAskCancelListener implements View.OnClickListener{
    final DialogInstallBabyTingAsk owner;
    InstallAskCancelListener(DialogInstallBabyTingAsk ask) {
        owner = ask;
    }
    
    public void onClick(View v){
        owner.dialog.dismiss();    
        if(owner.listener!=null){
            owner.listener.onCancelClick();
        }
    }
}

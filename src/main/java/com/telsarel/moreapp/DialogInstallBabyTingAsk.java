/*
 * Builds a centered dialog from the install-ask layout, sized from ScreenUtil. Its OK and Cancel
 * buttons get click listeners that dismiss it and forward to the supplied
 * InstallBabyTingAskListener. The constructor does all the setup, so show must be called
 * afterwards; it returns this for chaining.
 */
package com.telsarel.moreapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class DialogInstallBabyTingAsk
{
	Dialog dialog = null;
	
	private Activity activity = null;
	InstallBabyTingAskListener listener = null;
	
	public DialogInstallBabyTingAsk( Activity aActivity, InstallBabyTingAskListener alistener ){
		activity = aActivity;
		listener = alistener;
		
		if( dialog == null ){
			dialog = new Dialog(activity,R.style.translucentDialog);
			Window window = dialog.getWindow();
			if( window != null ){
				window.setGravity( Gravity.CENTER );
				window.setWindowAnimations( R.style.tipDialog_anima );
			}	
			dialog.setContentView( R.layout.dialog_install_babyting_ask );
			// The back key cannot close it, so it goes away only through one of the two buttons,
			// each of which calls the listener.
			dialog.setCancelable( false );
			if( window != null ){
				WindowManager.LayoutParams lp = window.getAttributes();
				// Needs ScreenUtil.loadMetrics to have run first; otherwise both sizes come out as
				// 0.
				lp.width = ScreenUtil.getInstance().getDialogWidth();
				lp.height = ScreenUtil.getInstance().getDialogHeight();		
				window.setAttributes( lp );
			}

			Button ok = dialog.findViewById( R.id.button_install_ok );
			ok.setOnClickListener( new InstallAskOkListener(this) );

			Button cancel = dialog.findViewById( R.id.button_cancel );
			cancel.setOnClickListener( new InstallAskCancelListener(this) );
		}
	}
	
	public DialogInstallBabyTingAsk show()
	{
		dialog.show();
		return this;
	}

	public interface InstallBabyTingAskListener
	{
		public void onOkClick();

		public void onCancelClick();
	}
}

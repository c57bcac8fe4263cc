/*
 * Singleton caching display metrics from loadMetrics for later size calculations. loadMetrics must
 * run before the dialog sizes are read, since the screen size starts at 0.
 */
package com.telsarel.moreapp;

import android.content.Context;
import android.util.DisplayMetrics;

/** 
 * 屏幕尺寸相关的工具类
 *  
 */
public class ScreenUtil
{     
    private static ScreenUtil instance = null;
    private float density = 1.0f;
    private int screenWidth;
    private int screenHeight;
    private float widthDp;
    private float heightDp;
    private int densityDpi;
    private boolean isLargeScreen = false;
    private String sizeText;
    private int mode = 0;
    
    public static synchronized ScreenUtil getInstance(){
    	if(null == instance){
    		instance = new ScreenUtil();
    	}    	
    	return instance;
    }
    
    public int dpToPx(float dp) {
    	// Rounds to the nearest pixel; for example, 3 dp at density 1.5 is 4.5, and adding 0.5
    	// before truncating gives 5.
    	return (int) (dp * density + 0.5f);
    }
	
	public void loadMetrics(Context context)
	{      
        DisplayMetrics dm = context.getResources().getDisplayMetrics();  
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;    
        densityDpi = dm.densityDpi;
        widthDp = screenWidth / density;
        heightDp = screenHeight / density;
        isLargeScreen = screenWidth >= 640;
        sizeText = screenHeight + "*" + screenWidth;
	}
	
	public int getDialogWidth(){
		int width = 0;
		// Always uses 4/5 of the longer side, so a 720x1280 or a 1280x720 screen gives 1024 in
		// either orientation.
		if(screenWidth > screenHeight){
			width = 4*screenWidth/5;
		}else{
			width = 4*screenHeight/5;
		}		
		return width;
	}
	
	public int getDialogHeight(){
		int height = 0;
		// Uses 4/5 of the shorter side: 576 for a 1280x720 screen.
		if(screenWidth > screenHeight){
			height = 4*screenHeight/5;
		}else{
			height = 4*screenWidth/5;
		}		
		return height;
	}
}

/*
 * Captures screen metrics at construction and reports width and height in pixels or
 * density-independent pixels. A static helper maps densityDpi to a drawable density folder name.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Display {
	private DisplayMetrics mDisplayMetrics;
	
	/**
	 * Maps the screen density dpi to a drawable density name.
	 */
	public static String getScreenDensity(Resources r){
		String imageFormatString;
		int density = r.getDisplayMetrics().densityDpi;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			//ldpi
			imageFormatString = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			//mdpi
			imageFormatString = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			//hdpi
			imageFormatString = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			//xhdpi
			imageFormatString = "xhdpi";
			break;
		// Any other density, including tvdpi, xxhdpi and higher, falls back to "mdpi".
		default:
			imageFormatString = "mdpi";
		}
		return imageFormatString;
	}
	
	public Display(Context context){
		final Resources resources = context.getResources();      
        mDisplayMetrics = resources.getDisplayMetrics();
	}

	
	public float getWidthDp(){
		float px = mDisplayMetrics.widthPixels;
		// dp is pixels divided by the density scale, so 1080 px at a density of 3.0 is 360 dp.
		return px / mDisplayMetrics.density;
	}

	public float getHeigthDp(){
		float px = mDisplayMetrics.heightPixels;
		return px / mDisplayMetrics.density;
	}
	
	public int getWidthPx(){
		return mDisplayMetrics.widthPixels;
	}

}

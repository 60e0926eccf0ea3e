/*
 * Lazily creates one process-wide helper on the first call and keeps that caller's context and
 * accessibility manager. Later calls return the same instance, whatever context they pass. The
 * helper reports whether accessibility is enabled and supplies a stats key string from resources.
 */
package uk.co.quarator.android.iplayerradio.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import uk.co.quarator.android.iplayerradio.R;

public class AccessibilityHelper {
    private static AccessibilityHelper mAccessibilityHelper = null;
	private Context mContext;
	private AccessibilityManager mAccessibilityManager;
	
	private AccessibilityHelper () {
		
	}
	
	public static AccessibilityHelper getInstance (Context context) {
		if (mAccessibilityHelper == null) {
			mAccessibilityHelper = new AccessibilityHelper();
			mAccessibilityHelper.mContext = context;
			mAccessibilityHelper.mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		}
		return mAccessibilityHelper;
	}

	/**
	 * 
	 * @return is screen reader active.
	 */
	public boolean isScreenReaderActive() {
	    /*
	    * isEnabled: Whether accessibility is enabled
	    */
	    return mAccessibilityManager.isEnabled();
	}
	
	/**
	 * 
	 * @return stat key for screen reader active.
	 */
	public String getStatKey(){
		// The key is resolved through the context stored on the first call.
		return mContext.getString(R.string.stat_screen_reader_active);
	}
}

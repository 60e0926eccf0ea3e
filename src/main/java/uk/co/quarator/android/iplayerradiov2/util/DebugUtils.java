/*
 * Reads debug switches from an app resource flag and from the application's debuggable flag.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import uk.co.quarator.android.iplayerradio.R;

public final class DebugUtils {

	public static boolean allowDebugIntents(Context context) {
		// A null context allows debug intents, so the resource is only read when a context exists.
		if (context == null) return true;
		return context.getResources().getBoolean(R.bool.allow_debug_intents); 
	}

	/**
	 * Feed overrides come in through the debug intents, so they are allowed where those are.
	 */
	public static boolean isOverrideEnabled(Context context) {
		return allowDebugIntents(context);
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}

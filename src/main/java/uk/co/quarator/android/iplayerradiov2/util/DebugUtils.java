package uk.co.quarator.android.iplayerradiov2.util;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;

public final class DebugUtils {

	public static boolean allowDebugIntents(Context context) {
		if (context == null) return true;
		return context.getResources().getBoolean(R.bool.allow_debug_intents); 
	}
	
}

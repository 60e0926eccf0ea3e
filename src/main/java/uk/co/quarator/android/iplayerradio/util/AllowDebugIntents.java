/*
 * Reads the allow_debug_intents boolean resource to decide whether debug intents are allowed; a
 * null context answers true.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;

public class AllowDebugIntents {
	public static boolean isEnabled(Context context) {
		if (context == null) return true;
		return context.getResources().getBoolean(R.bool.allow_debug_intents);
   }
}

/*
 * Wraps the system AccessibilityManager to report whether touch exploration is on and to send
 * spoken announcements from a view. Each helper loads the screen-reader message string once, when
 * it is built.
 */
package uk.co.quarator.android.iplayerradiov2.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import uk.co.quarator.android.iplayerradio.R;

public final class AccessibilityHelper {

	private String screenReaderActiveMessage;

	/**
	 * Builds a new helper on every call, bound to the application context rather than the caller's
	 * context.
	 */
	public static AccessibilityHelper getInstance(final Context mContext) {
		return new AccessibilityHelper(mContext.getApplicationContext());
	}

	private AccessibilityManager accessibilityManager;

	private AccessibilityHelper(final Context mContext) {
		accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		screenReaderActiveMessage = mContext.getString(R.string.stat_screen_reader_active);
	}

	public boolean isTouchExplorationEnabled() {
		return accessibilityManager.isTouchExplorationEnabled();
	}

	public String getScreenReaderActiveMessage() {
		return screenReaderActiveMessage;
	}

	public static void announce(final View view, final String text) {

		// Announces only when touch exploration is on and the view has a parent, because the event
		// is sent by asking that parent to pass it up the view hierarchy.
		if (getInstance(view.getContext()).isTouchExplorationEnabled() && view.getParent() != null) {
			final AccessibilityEvent event = AccessibilityEvent.obtain(16384);
			event.getText().add(text);
			event.setEnabled(true);
			event.setClassName(view.getClass().getName());
			event.setPackageName(view.getContext().getPackageName());
			view.onInitializeAccessibilityEvent(event);
			view.getParent().requestSendAccessibilityEvent(view, event);
		}
	}
}

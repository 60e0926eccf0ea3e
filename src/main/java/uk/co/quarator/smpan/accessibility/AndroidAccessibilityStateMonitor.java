/*
 * Connects the platform AccessibilityManager to AccessibilityStateMonitor.StateListener callbacks.
 * startListening wraps the given listener in a StateChangeListener and registers it, so each
 * enabled or disabled change becomes onEnabled or onDisabled. dispatchEnabledState reports the
 * current state once, on demand. The wrapper is held in a field so that stopListening can
 * unregister that same object; stopListening does not use its argument.
 */
package uk.co.quarator.smpan.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import uk.co.quarator.smpan.accessibility.AccessibilityStateMonitor;

@TargetApi(14) public class AndroidAccessibilityStateMonitor implements AccessibilityStateMonitor {
    private final AccessibilityManager accessibilityManager;
    /**
     * Holds only the most recent registration. Calling startListening twice replaces it, so
     * stopListening removes only the last wrapper.
     */
    private StateChangeListener listener;

    public AndroidAccessibilityStateMonitor(Context context) {
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public void startListening(AccessibilityStateMonitor.StateListener enabledStateChangeDispatcher) {
        listener = new StateChangeListener(enabledStateChangeDispatcher);
        accessibilityManager.addAccessibilityStateChangeListener(listener);
    }

    @Override
    public void stopListening(AccessibilityStateMonitor.StateListener enabledStateChangeDispatcher) {
        accessibilityManager.removeAccessibilityStateChangeListener(listener);
    }

    @Override
    public void dispatchEnabledState(AccessibilityStateMonitor.StateListener enabledStateChangeDispatcher) {
        if (accessibilityManager.isEnabled()) {
            enabledStateChangeDispatcher.onEnabled();
        } else {
            enabledStateChangeDispatcher.onDisabled();
        }
    }

    static class StateChangeListener implements AccessibilityManager.AccessibilityStateChangeListener {
        private final AccessibilityStateMonitor.StateListener callback;

        public StateChangeListener(AccessibilityStateMonitor.StateListener callback) {
            this.callback = callback;
        }

        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            if (enabled) {
                callback.onEnabled();
            } else {
                callback.onDisabled();
            }
        }
    }
}

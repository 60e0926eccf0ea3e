/*
 * startListening and stopListening add and remove a StateListener, and dispatchEnabledState
 * reports the current state to one listener through onEnabled or onDisabled.
 */
package uk.co.quarator.smpan.accessibility;

/**
 * Tells a listener whether the system's accessibility services are on, now and when that changes.
 */
public interface AccessibilityStateMonitor {
    void startListening(StateListener listener);

    void stopListening(StateListener listener);

    void dispatchEnabledState(StateListener listener);

    interface StateListener {
        void onEnabled();

        void onDisabled();
    }
}

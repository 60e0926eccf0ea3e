/*
 * Single-method event callback that also carries a shared do-nothing instance.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface EventHandler {

    /**
     * Stateless shared handler that ignores events, for places that need a handler but should do
     * nothing.
     */
    public static final EventHandler NO_OP = new EventHandler() {
        @Override
        public void onEvent() {
        }
    };

    void onEvent();
}

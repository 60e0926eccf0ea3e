/*
 * A no-argument action; NO_OP is a shared instance that does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

public interface Callback {
    final Callback NO_OP = new Callback() {
        @Override
        public void call() {
        }
    };

    void call();
}

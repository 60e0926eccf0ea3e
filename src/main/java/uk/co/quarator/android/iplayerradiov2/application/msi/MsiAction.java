/*
 * A single runnable step, with a shared do-nothing instance for cases where no step applies.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

public interface MsiAction {
    /**
     * No Operation
     */
    MsiAction NO_OP = new MsiAction() {
        @Override
        public void perform() {
            //do nothing
        }
    };

    void perform();
}

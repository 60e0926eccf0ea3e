/*
 * Callback that receives one boolean result; NO_OP is a shared instance that ignores it.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

public interface BooleanCallback {
    void onResult(boolean result);

    BooleanCallback NO_OP = new BooleanCallback() {
        @Override
        public void onResult(boolean result) {

        }
    };
}

/*
 * View contract for the sign-in prompt: the presenter sets whether it can be dismissed and
 * registers one listener for the four button callbacks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.contracts.msi;

/**
 * Sign-in prompt with sign in, register, do-it-later and why-sign-in buttons.
 */
public interface MsiView {

    /**
     * A prompt that is not dismissable hides its do-it-later button.
     */
    void setDismissable(boolean dismissable);

    void setBBCIdCTAListener(CtaListener ctaListener);

    /**
     * One callback per button, none taking arguments, so the listener learns only which button was
     * pressed.
     */
    interface CtaListener {

        /**
         * Listener that ignores every button, usable in place of null.
         */
        CtaListener NONE = new CtaListener() {
            // Every override is empty, so clicks routed here do nothing.
            @Override
            public void onSignInClicked() {
            }

            @Override
            public void onRegisterClicked() {
            }

            @Override
            public void onDoItLaterClicked() {
            }

            @Override
            public void onWhySignInClicked() {
            }
        };

        void onSignInClicked();

        void onRegisterClicked();

        void onDoItLaterClicked();

        void onWhySignInClicked();
    }
}

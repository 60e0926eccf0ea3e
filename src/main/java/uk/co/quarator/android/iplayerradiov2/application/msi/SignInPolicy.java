package uk.co.quarator.android.iplayerradiov2.application.msi;

/**
 * Requirements:
 * - indicates when sign in is required
 * - indicates which sign in url is required for web view
 * - indicates whether user can dismiss
 */
public interface SignInPolicy {

    /**
     * Sign-in requirement values.
     */
    SignInRequirement getRequirement();

    String getSignInUrl();

    /**
     * Dismissal is recorded only in memory.
     */
    void dismiss();

    public enum SignInRequirement {
        MANDATORY,
        DISMISSIBLE,
        NONE
    }
}

/*
 * Decides how strongly sign-in is demanded, based on the sign-in config and the dismiss policy. A
 * dismiss here only sets an in-memory flag. For a dismissable config, that flag makes
 * getRequirement return NONE for the rest of this object's life.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.MsiConfig;

public class SignInPolicyImpl implements SignInPolicy {
    private final MsiConfig msiConfig;
    private MsiDismissPolicy dismissPolicy;

    private boolean dismissed = false;

    public SignInPolicyImpl(MsiConfig msiConfig, MsiDismissPolicy dismissPolicy) {
        this.msiConfig = msiConfig;
        this.dismissPolicy = dismissPolicy;
    }

    @Override
    public SignInRequirement getRequirement() {
        // A missing or disabled config means no sign-in. For a dismissable config the checks run
        // in this order: already dismissed or inside the rest period gives NONE, then a dismiss
        // count below the maximum gives DISMISSIBLE, otherwise MANDATORY. Example: maximum 3,
        // count 3, outside the rest period gives MANDATORY.
        if (msiConfig == null || !msiConfig.msiEnabled) {
            return SignInRequirement.NONE;
        } else if (msiConfig.dismissable) {
            if (dismissed || dismissPolicy.isInRestPeriod()) {
                return SignInRequirement.NONE;
            } else if (dismissPolicy.canDismiss()) {
                return SignInRequirement.DISMISSIBLE;
            } else {
                return SignInRequirement.MANDATORY;
            }
        } else {
            return SignInRequirement.MANDATORY;
        }
    }

    @Override
    public String getSignInUrl() {
        // Needs a non-null config with a whySignInUrl set.
        return msiConfig.whySignInUrl.url;
    }

    @Override
    public void dismiss() {
        // The flag only matters for a dismissable config; a non-dismissable one stays MANDATORY.
        this.dismissed = true;
    }

}

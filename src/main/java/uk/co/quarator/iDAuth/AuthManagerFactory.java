package uk.co.quarator.iDAuth;

import uk.co.quarator.auth.FlagpoleSource;
import uk.co.quarator.iDAuth.android.ActivityTarget;

/**
 * Builds an AuthManager from client settings, an activity target, a flagpole URL and a flagpole
 * source.
 */
public interface AuthManagerFactory {

    /**
     * @return An instance implementing the AuthManager interface. {@link AuthManager}
     */
    AuthManager create(ClientConfig settings, ActivityTarget callback, String flagPoleURL, FlagpoleSource flagpole);
}

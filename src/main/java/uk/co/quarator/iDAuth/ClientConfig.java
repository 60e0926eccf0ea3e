/*
 * Read-only accessors for the iD client settings; all are strings except the list of scopes.
 */
package uk.co.quarator.iDAuth;

import java.util.List;

/**
 * Settings of the iD client, as DefaultAuthSettings holds them.
 */
public interface ClientConfig {
    String getClientId();

    String getDisplayName();

    String getEnvironment();

    List<String> getScopes();

    String getRedirectUrl();

    String getOrigin();

    String getLanguage();

    String getSource();
}

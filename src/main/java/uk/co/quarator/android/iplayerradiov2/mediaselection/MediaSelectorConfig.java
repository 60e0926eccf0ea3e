/*
 * Supplies the media selector client with its base URL and client id, which it reads from the
 * given sources on every getter call rather than fixing them at construction.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.mediaselector.MediaSelectorConfiguration;
import uk.co.quarator.mediaselector.MediaSet;

public final class MediaSelectorConfig implements MediaSelectorConfiguration {

    private StringIdSource tokenSource;
    private ValueSource baseUrlSource;

    public MediaSelectorConfig(StringIdSource tokenSource, ValueSource baseUrlSource) {
        this.tokenSource = tokenSource;
        this.baseUrlSource = baseUrlSource;
    }

    @Override
    public String getBaseUrl() {
        return baseUrlSource.getValue();
    }

    @Override
    public String getClientId() {
        // May be null when the token source has none, as the factory's source returns without an
        // Idv5 config.
        return tokenSource.getId();
    }

    @Override
    public MediaSet getDefaultMediaSet() {
        return null;
    }
}

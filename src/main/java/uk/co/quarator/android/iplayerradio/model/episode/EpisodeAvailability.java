/*
 * Immutable flag recording whether an episode is available, fixed in the constructor.
 */
package uk.co.quarator.android.iplayerradio.model.episode;

public class EpisodeAvailability {

    private final boolean mAvailable;

    public EpisodeAvailability(final boolean isAvailable) {
        mAvailable = isAvailable;
    }

    public boolean getAvailable() {
        return mAvailable;
    }
}

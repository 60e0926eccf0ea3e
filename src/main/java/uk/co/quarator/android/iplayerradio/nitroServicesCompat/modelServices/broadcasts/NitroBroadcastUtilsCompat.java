package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastsList;

/**
 * Utility methods for creating Broadcast Java Objects.
 */
public class NitroBroadcastUtilsCompat {
    private static final String TAG = NitroBroadcastUtilsCompat.class.getSimpleName();

    /**
     * Create a list of broadcasts from an instance of {@link NitroBroadcastsList}.
     * 
     * @param nitroBroadcastsList The Nitro broadcast list.
     * @return The new List of broadcast objects.
     */
    public static List<Broadcast> createBroadcastsList(NitroBroadcastsList nitroBroadcastsList) {
        // Always returns a list the caller can change. It is empty, never null, when the feed has
        // no broadcasts.
        List<Broadcast> broadcasts = new ArrayList<Broadcast>();
        if (nitroBroadcastsList.hasBroadcasts()) {
            NitroBroadcastsList.Nitro.Results.Item[] items = nitroBroadcastsList.getBroadcasts();
            for (NitroBroadcastsList.Nitro.Results.Item item : items) {
                broadcasts.add(createBroadcast(item));
            }
        }
        return broadcasts;
    }

    /**
     * Create a {@link Broadcast}.
     * 
     * @param item The broadcast element which contains the data we are interested in.
     * @return The new Broadcast object.
     */
    public static Broadcast createBroadcast(NitroBroadcastsList.Nitro.Results.Item item) {
        return new Broadcast(item);
    }

    /**
     * Populates the episode field of a {@link Broadcast}, finding an appropriate {@link Episode}
     * from the provided list of episodes, or leaving it unchanged if an episode cannot be found.
     * 
     * @param broadcast The broadcast object.
     * @param episodes A list of available episodes.
     */
    public static void populateEpisodeForBroadcast(final Broadcast broadcast, List<Episode> episodes) {
        // Null broadcasts, and broadcasts without an episode id, are left unchanged.
        if (broadcast == null || broadcast.getEpisodeId() == null
                || broadcast.getEpisodeId().length() == 0) {
            return;
        }

        // The first episode whose id matches wins. If none matches, the broadcast's current
        // episode is left as it is. The episodes list must not be null.
        for (Episode episode : episodes) {
            if (broadcast.getEpisodeId().equals(episode.getId())) {
                broadcast.setEpisode(episode);
                break;
            }
        }
    }
}

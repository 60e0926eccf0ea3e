/*
 * Keeps the play queue as a serialised string in private shared preferences, and rebuilds a live
 * Playable from a stored station id. When nothing is stored, a read yields a new PlayQueueImpl or
 * null rather than an error.
 */
package uk.co.quarator.android.iplayerradiov2.podcast.playqueue;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.quarator.android.iplayerradiov2.application.ClassNames;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueJsonTransformer;
import uk.co.quarator.android.iplayerradiov2.util.MessageCodec;

public final class SharedPreferencesPlayQueueStore implements PlayQueueStore {

    private SharedPreferences preferences;
    private PlayQueueJsonTransformer transformer;

    public SharedPreferencesPlayQueueStore(Context context) {
        // The preferences file is named by ClassNames.alternateClassName() and is private to the
        // app.
        preferences = context.getSharedPreferences(ClassNames.alternateClassName(), Context.MODE_PRIVATE);
        transformer = new PlayQueueJsonTransformer(new MessageCodec());
    }

    @Override
    public Playable getLastPlayedLive() {
        String lastTunedStationId = preferences.getString("last_played_live_station", null);
        return lastTunedStationId != null ? Playable.createLivePlayable(new StationId(lastTunedStationId))
                : null;
    }

    @Override
    public PlayQueue getPlayQueue() {
        // The queue is stored under the key last_play_queue_id, the same key that savePlayQueue
        // writes.
        String serialisedQueue = preferences.getString("last_play_queue_id", null);
        return serialisedQueue != null ? transformer.deserialise(serialisedQueue) : new PlayQueueImpl();
    }

    @Override
    public void savePlayQueue(PlayQueue persistablePlayQueue) {
        // The transformer can serialise only a PlayQueueImpl; any other PlayQueue is ignored
        // without error.
        if (persistablePlayQueue instanceof PlayQueueImpl) {
            SharedPreferences.Editor prefs = preferences.edit();
            String serialised = transformer.serialise((PlayQueueImpl)persistablePlayQueue);
            prefs.putString("last_play_queue_id", serialised);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a save is visible to getPlayQueue immediately.
            prefs.apply();
        }
    }

}

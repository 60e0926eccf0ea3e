/*
 * Converts a PlayQueueImpl to a JSON string and back. The string holds the current index, a
 * context object and an array of entries tagged live, on-demand or podcast. The context object
 * carries the label, single-TLEC flag, origin message encoded as text by the MessageCodec, queue
 * type name and started-automatically flag. Each entry carries only what its constructor needs to
 * rebuild it. Both directions catch their checked exceptions and log them, so a failure gives a
 * partly built string or an empty or partly restored queue instead of an error.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.android.iplayerradiov2.util.MessageCodec;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeJsonTransformer;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class PlayQueueJsonTransformer {
    
    private static final String TAG = PlayQueueJsonTransformer.class.getCanonicalName();
    
    /**
     * These key names are the stored format: renaming one makes strings saved earlier unreadable
     * by deserialise.
     */
    private static final String CONTEXT = "context";
    private static final String PLAY_QUEUE_ENTRIES = "playQueueEntries";
    private static final String PLAY_QUEUE_ENTRY_TYPE = "playQueueEntryType";
    private static final String PROGRAMME = "programme";
    private static final String PODCAST_ID = "podcastId";
    private static final String STATION_ID = "stationId";
    private static final String CURRENT_ITEM_INDEX = "currentItemIndex";
    private static final String CONTEXT_LABEL = "label";
    private static final String PLAY_QUEUE_TYPE = "play_queue_type";
    private static final String CURRENT_ITEM_STARTED_AUTOMATICALLY = "currentItemStartedAutomatically";
    private static final String ORIGIN_MSG = "origin_msg";
    private static final String EXPIRY = "expiry";
    private static final String HEADING = "heading";
    private static final String SUBHEADING = "subheading";
    private static final String IS_SINGLE_TLEC = "isSingleTlec";
    
    /**
     * Encodes the origin message to a string for saving and decodes it back when restoring.
     */
    private MessageCodec base64;
    
    public PlayQueueJsonTransformer(final MessageCodec base64) {
        this.base64 = base64;
    }
    
    public String serialise(final PlayQueueImpl playQueue) {
        final JSONObject playQueueJSON = new JSONObject();
        try {
            // Read from the package-private field, so -1 is saved when nothing is current.
            final int currentItemIndex = playQueue.currentItemIndex;
            playQueueJSON.put(CURRENT_ITEM_INDEX, currentItemIndex);
            
            final JSONObject contextJSON = new JSONObject();
            final PlayQueueContext context = playQueue.getContext();
            contextJSON.put(CONTEXT_LABEL, context.getContextLabel());
            contextJSON.put(IS_SINGLE_TLEC, context.isSingleTlec());
            // Goes through serializePlayQueueOriginMsg, which turns a null encoding into an empty
            // string.
            contextJSON.put(ORIGIN_MSG, serializePlayQueueOriginMsg(playQueue.getPlayQueueOriginMsg()));
            contextJSON.put(PLAY_QUEUE_TYPE, playQueue.getQueueType().name());
            contextJSON.put(CURRENT_ITEM_STARTED_AUTOMATICALLY, context.didCurrentItemStartAutomatically());
            playQueueJSON.put(CONTEXT, contextJSON);
            
            final JSONArray playQueueEntriesArray = new JSONArray();
            for (final PlayQueueEntry playQueueEntry : playQueue.getQueuedItems()) {
                final JSONObject playQueueEntryJSON = new JSONObject();
                // An entry of any other class adds an empty object to the array, and deserialise
                // cannot read it back because it has no type key.
                if (playQueueEntry instanceof LivePlayQueueEntry) {
                    // deserialise reads this tag back with PlayQueueEntryType.valueOf, so it must
                    // match an enum constant name.
                    playQueueEntryJSON.put(PLAY_QUEUE_ENTRY_TYPE, PlayQueueEntryType.LIVE);
                    playQueueEntryJSON.put(STATION_ID, playQueueEntry.getStationId().stringValue());
                }
                else if (playQueueEntry instanceof OnDemandPlayQueueEntry) {
                    if (playQueueEntry.expires()) {
                        playQueueEntryJSON.put(EXPIRY, playQueueEntry.getExpiryTime());
                    }
                    playQueueEntryJSON.put(PLAY_QUEUE_ENTRY_TYPE, PlayQueueEntryType.ON_DEMAND);
                    
                    // The whole programme is nested under the programme key, and deserialise
                    // rebuilds the entry from it with the same transformer.
                    final ProgrammeJsonTransformer programmeJsonTransformer = new ProgrammeJsonTransformer();
                    final JSONObject programme = programmeJsonTransformer.serialise(((OnDemandPlayQueueEntry) playQueueEntry).getProgramme());
                    
                    playQueueEntryJSON.put(PROGRAMME, programme);
                }
                else if (playQueueEntry instanceof PodcastPlayQueueEntry) {
                    final PodcastPlayQueueEntry podcastEntry = (PodcastPlayQueueEntry) playQueueEntry;
                    playQueueEntryJSON.put(PLAY_QUEUE_ENTRY_TYPE, PlayQueueEntryType.PODCAST);
                    playQueueEntryJSON.put(PODCAST_ID, playQueueEntry.getPodcastId());
                    // The fields are read directly because they are package-private. The headings
                    // are saved because the podcast playable is rebuilt from the id alone.
                    playQueueEntryJSON.put(HEADING, podcastEntry.headingForEntryInList);
                    playQueueEntryJSON.put(SUBHEADING, podcastEntry.subheadingForEntryInList);
                }
                
                playQueueEntriesArray.put(playQueueEntryJSON);
            }
            playQueueJSON.put(PLAY_QUEUE_ENTRIES, playQueueEntriesArray);
        }
        catch (final JSONException | IOException jsonError) {
            Logger.error(TAG, "couldn't serialise play queue", jsonError);
        }
        
        return playQueueJSON.toString();
    }
    
    public PlayQueue deserialise(final String jsonString) {
        // Created first, so it is returned even when parsing stops early: empty, with index -1 and
        // the NULL context.
        final PlayQueueImpl playQueue = new PlayQueueImpl();
        
        try {
            final JSONObject playQueueJSON = new JSONObject(jsonString);
            // Stays NULL unless the origin message decodes to non-null and the label is non-empty.
            PlayQueueContext context = PlayQueueContext.NULL;
            
            // getJSONObject, getJSONArray and getString throw when a key is missing, which
            // abandons the whole restore. optString and optBoolean fall back to an empty string
            // and false.
            final JSONObject contextJSON = playQueueJSON.getJSONObject(CONTEXT);
            final String label = contextJSON.optString(CONTEXT_LABEL);
            final boolean isSingleTlec  = contextJSON.optBoolean(IS_SINGLE_TLEC);
            final JSONArray playQueueEntriesJSON = playQueueJSON.getJSONArray(PLAY_QUEUE_ENTRIES);
            final List<PlayQueueEntry> playQueueEntries = new ArrayList<>(playQueueEntriesJSON.length());
            for (int i = 0; i < playQueueEntriesJSON.length(); i++) {
                PlayQueueEntry playQueueEntry = null;
                final JSONObject playQueueEntryJSON = playQueueEntriesJSON.getJSONObject(i);
                // valueOf throws IllegalArgumentException for a name that isn't a constant. That
                // exception isn't among those caught below, so it reaches the caller.
                final PlayQueueEntryType playQueueType = PlayQueueEntryType.valueOf(playQueueEntryJSON.getString(PLAY_QUEUE_ENTRY_TYPE));
                
                switch (playQueueType) {
                    case LIVE:
                        final StationId stationId = new StationId(playQueueEntryJSON.getString(STATION_ID));
                        playQueueEntry = new LivePlayQueueEntry(stationId);
                        break;
                    case ON_DEMAND:
                        final ProgrammeJsonTransformer programmeJsonTransformer = new ProgrammeJsonTransformer();
                        final JSONObject programmeJSON = playQueueEntryJSON.getJSONObject(PROGRAMME);
                        playQueueEntry = new OnDemandPlayQueueEntry(programmeJsonTransformer.deserialise(programmeJSON));
                        ((OnDemandPlayQueueEntry) playQueueEntry).setIsSingleTlec(isSingleTlec);
                        break;
                    case PODCAST:
                        final String podcastId = playQueueEntryJSON.getString(PODCAST_ID);
                        final String heading = playQueueEntryJSON.getString(HEADING);
                        final String subHeading = playQueueEntryJSON.getString(SUBHEADING);
                        // Podcast is the last case, so no break is needed.
                        playQueueEntry = new PodcastPlayQueueEntry(podcastId, heading, subHeading);
                }
                // Entries are added in array order, so the saved index still points at the same
                // entry.
                playQueueEntries.add(playQueueEntry);
            }
            
            final SerializableMessage playQueueOriginMsg = deserializePlayQueueOriginMsg(contextJSON.getString(ORIGIN_MSG));
            final PlayQueueType playQueueType = PlayQueueType.valueOf(contextJSON.getString(PLAY_QUEUE_TYPE));
            // Example: clearQueue saves an empty label, so restoring that string leaves the NULL
            // context. The stored SINGLE type is then lost, and getQueueType answers from the NULL
            // context.
            if (playQueueOriginMsg != null && !label.isEmpty()) {
                context = new PlayQueueContextImpl(label, playQueueOriginMsg, playQueueType, isSingleTlec);
            }
            
            // Items and context go in before the index. setCurrentItemIndex clears the
            // started-automatically flag, so the saved flag can only be reapplied on the next
            // line; swapping these steps would lose it.
            playQueue.setItems(playQueueEntries, context);
            // A saved -1 restores the no-current-item state. A missing key throws and leaves the
            // queue with its entries but index -1.
            playQueue.setCurrentItemIndex(playQueueJSON.getInt(CURRENT_ITEM_INDEX));
            context.setCurrentItemStartedAutomatically(contextJSON.optBoolean(CURRENT_ITEM_STARTED_AUTOMATICALLY, false));
        }
        catch (final JSONException | ClassNotFoundException | IOException jpe) {
            Logger.error(TAG, "couldn't deserialise play queue", jpe);
        }
        
        return playQueue;
    }
    
    private String serializePlayQueueOriginMsg(final SerializableMessage message) throws IOException {
        final String serializedMessage = base64.encodeMessage(message);
        // A null encoding is stored as an empty string, so the origin_msg key always holds a
        // string for deserialise to read.
        return serializedMessage != null ? serializedMessage : "";
    }
    
    private SerializableMessage deserializePlayQueueOriginMsg(final String msgString) throws IOException, ClassNotFoundException {
        return base64.decodeMessage(msgString, 0);
    }
    
    /**
     * Tags written into each saved entry; renaming a constant breaks strings saved under the old
     * name.
     */
    private enum PlayQueueEntryType {
        LIVE, ON_DEMAND, PODCAST;
    }
}

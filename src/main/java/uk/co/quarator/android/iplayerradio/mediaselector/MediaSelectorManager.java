package uk.co.quarator.android.iplayerradio.mediaselector;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Date;
import java.util.List;

/**
 * The main media selector class which is used to create a MediaSelectorCursor using JSON blob.
 */
public class MediaSelectorManager {


    private MediaSelectorManager() {
        
    }
    

    /**
     * Create a MediaSelectorCursor from a JSON blob
     * @param jsonString A valid JSON blob from the mediaselector endpoint
     * @return An implmentation of MediaSelectorCursor which is used to walk a playlist
     * @throws IllegalArgumentException If the JSON is invalid or does not contain valid media selector data
     */
    public static MediaSelectorCursor createWithJson(String jsonString) throws IllegalArgumentException {
        MediaSelector selector = createMediaSelectorWithJson(jsonString);
        List<MediaSelector.Media> medias = selector.getMedia();
        // Only the first Media entry is used; any others are ignored.
        if (medias.size() > 0) {
            return new Cursor(medias.get(0));
        }

        throw new IllegalArgumentException("Json passed in doesn't contain any Media sections");
    }
    
    /**
     * Create a MediaSelector
     * @param jsonString A valid JSON blob from the mediaselector endpoint
     * @return A built MediaSelector object that represents the blob
     * @throws IllegalArgumentException If the JSON is invalid or does not contain valid media selector data
     */
    public static MediaSelector createMediaSelectorWithJson(String jsonString) throws IllegalArgumentException {
        
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MediaSelectorDateDeserialiser()).create();
        MediaSelectorResponse response;
        
        try {
            // Only syntax errors are converted; a structurally wrong document can still fail later
            // in createMediaSelector.
            response = gson.fromJson(jsonString, MediaSelectorResponse.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("Json passed in was invalid", e);
        }
        
        if (response == null) {
            throw new IllegalArgumentException("Json passed in was invalid");
        }
        MediaSelector selector = response.createMediaSelector();

        if (selector != null) {
            return selector;
        }

        throw new IllegalArgumentException("Json passed in doesn't contain valid MediaSelector");
        
    }

    /**
     * Private cursor used to walk a playlist 
     */
    private static class Cursor implements MediaSelectorCursor {

        MediaSelector.TriedConnections mTriedConnections = null;
        MediaSelector.Media mMedia;

        public Cursor(MediaSelector.Media md) {
            mMedia = md;
        }

        @Override
        public MediaSelector.Connection getNextConnection() {
            MediaSelector.Connection conn = null;

            // If no triedConnection object then pick the primary, otherwise the fallback.
            if (mTriedConnections == null) {
                conn = mMedia.getPrimaryConnection();
                // If no primary is found, the tried set stays null, so the next call draws a
                // primary again.
                if (conn != null) {
                    mTriedConnections = new MediaSelector.TriedConnections(conn);
                }

            } else {
                conn = mMedia.getFailBackConnection(mTriedConnections);
                if (conn != null) {
                    mTriedConnections.addConnection(conn);
                }
            }
            return conn;
        }
    }
}

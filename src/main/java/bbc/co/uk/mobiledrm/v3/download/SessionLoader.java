/*
 * Loads playback for a DrmRequest and hands the resulting PlaybackControl to the callback.
 */
package bbc.co.uk.mobiledrm.v3.download;

public interface SessionLoader {

    void load(DrmRequest request, Callback callback);

    interface Callback {
        void onLoaded(PlaybackControl control);
    }
}

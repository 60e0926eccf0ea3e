/*
 * Sits in the support library's package so it can call Result's package-private constructor and
 * override onResultSent.
 */
package android.support.v4.media;

import java.util.List;

/**
 * For the car browsing test, the car's side: a browse service answers the car's media browser
 * through a Result, which the support library builds only inside its own package.
 */
public final class CarResults {

    private CarResults() {
    }

    /** A Result that adds the children it is sent to the list, and then marks the list done. */
    public static MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> into(
            final List<MediaBrowserCompat.MediaItem> children, final boolean[] sent) {
        return new MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>("car") {
            @Override
            void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
                // A null result adds nothing but still sets the flag, so a test can tell an empty
                // answer from no answer.
                if (result != null) {
                    children.addAll(result);
                }
                // Slot 0 of the array is the flag, since the anonymous class can write only
                // through a captured final reference.
                sent[0] = true;
            }
        };
    }
}

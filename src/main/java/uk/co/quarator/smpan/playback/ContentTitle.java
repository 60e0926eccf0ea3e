/*
 * Wraps a single string; ExoPlayerListener uses it to carry error messages.
 */
package uk.co.quarator.smpan.playback;

public final class ContentTitle {
    private String title;

    public ContentTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

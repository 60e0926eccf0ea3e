/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

public class MediaPlayer {

    private final Tracker tracker;

    MediaPlayer(Tracker tracker) {
        this.tracker = tracker;
    }

    public Medias Audios() {
        return new Medias("audio", false);
    }

    public Medias Videos() {
        return new Medias("video", false);
    }

    public Medias LiveAudios() {
        return new Medias("audio", true);
    }

    public Medias LiveVideos() {
        return new Medias("video", true);
    }

    public class Medias {
        private final String type;
        private final boolean live;

        Medias(String type, boolean live) {
            this.type = type;
            this.live = live;
        }

        public RichMedia add(String label, int duration) {
            return new RichMedia(tracker, type, label, live, duration);
        }

        public RichMedia add(String label) {
            return new RichMedia(tracker, type, label, live, 0);
        }
    }
}

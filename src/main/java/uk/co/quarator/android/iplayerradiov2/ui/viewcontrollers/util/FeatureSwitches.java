/*
 * Six yes-or-no queries, one per feature, behind a single interface. Callers hold an
 * implementation and ask it, and the built-in DEFAULT instance answers each query with a constant.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

/**
 * The app's feature switches, as the screens and the player ask for them.
 */
public interface FeatureSwitches {

    /**
     * This is a separate query from isDownloadsEnabled; one answer says nothing about the other.
     */
    boolean isEpisodeDownloadsEnabled();

    boolean isMyTracksEnabled();

    boolean isMyRadioEnabled();

    boolean isDownloadsEnabled();

    boolean isPlayAllEnabled();

    boolean isAutoplayEnabled();

    /**
     * Used before the real switches are read: every feature is off.
     */
    FeatureSwitches DEFAULT = new FeatureSwitches() {
        @Override
        public boolean isEpisodeDownloadsEnabled() {
            return false;
        }

        @Override
        public boolean isMyTracksEnabled() {
            return false;
        }

        @Override
        public boolean isMyRadioEnabled() {
            return false;
        }

        @Override
        public boolean isDownloadsEnabled() {
            return false;
        }

        @Override
        public boolean isPlayAllEnabled() {
            return false;
        }

        @Override
        public boolean isAutoplayEnabled() {
            return false;
        }
    };
}

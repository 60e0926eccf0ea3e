/*
 * Chooses which primary and secondary text a now-playing display shows, from a set of flags, and
 * tells a PresenterListener only when that choice changes. Every setter stores its flag and calls
 * postUpdate, which cancels any pending update and reposts one with a delay of 20 through the
 * Scheduler, so a burst of calls collapses into one applyUpdate. applyUpdate recomputes both
 * choices and notifies on a changed kind, or on new programme text for the programme kinds, then
 * clears titleChanged. With a null listener, the computed state is still stored.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import uk.co.quarator.android.iplayerradiov2.util.Scheduler;

public final class NowPlayingPresenter {

    private Scheduler scheduler;

    private PresenterListener listener;

    /**
     * Kept non-null; setProgramme calls equals on its arguments, so they must be non-null too.
     */
    private String programmeTitle = "";
    private String programmeSubtitle = "";

    private PlaybackType playbackType = PlaybackType.UNSET;
    private PrimaryText primaryText = PrimaryText.UNSET;
    private SecondaryText secondaryText = SecondaryText.UNSET;
    private boolean stationShown = false;
    private boolean errorMessageSet = false;
    private boolean loadingShown = false;
    private boolean errorStateShown = false;
    private boolean playing;
    private boolean titleChanged;
    private boolean castDeviceShown;

    public NowPlayingPresenter(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    public void setLive() {
        playbackType = PlaybackType.LIVE;
        postUpdate();
    }

    public void setOnDemand() {
        playbackType = PlaybackType.ON_DEMAND;
        postUpdate();
    }

    public void showStation() {
        stationShown = true;
        postUpdate();
    }

    public void setProgramme(String title, String subtitle) {
        // Only a real change sets titleChanged, so the listener is told again even when the text
        // kind stays PROGRAMME_TITLE, PROGRAMME_INFO or PROGRAMME_SUBTITLE.
        if (!title.equals(programmeTitle) || !subtitle.equals(programmeSubtitle)) {
            titleChanged = true;
            programmeTitle = title;
            programmeSubtitle = subtitle;
        }
        postUpdate();
    }

    public void setNotPlaying() {
        playing = false;
        postUpdate();
    }

    public void setPlaying() {
        playing = true;
        postUpdate();
    }

    public void showLoading() {
        loadingShown = true;
        postUpdate();
    }

    public void hideLoading() {
        loadingShown = false;
        postUpdate();
    }

    public void setError() {
        errorMessageSet = true;
        postUpdate();
    }

    public void showErrorState() {
        errorStateShown = true;
        postUpdate();
    }

    public void hideErrorState() {
        errorStateShown = false;
        postUpdate();
    }

    public void showCastDevice() {
        castDeviceShown = true;
        postUpdate();
    }

    public void hideCastDevice() {
        castDeviceShown = false;
        postUpdate();
    }

    public void reset() {
        playbackType = PlaybackType.UNSET;
        primaryText = PrimaryText.UNSET;
        secondaryText = SecondaryText.UNSET;
        stationShown = false;
        errorMessageSet = false;
        loadingShown = false;
        errorStateShown = false;
        titleChanged = false;
        programmeTitle = "";
        programmeSubtitle = "";
        postUpdate();
    }

    /**
     * Only cancels a pending update and posts none, so changes since the last applyUpdate stay
     * unreported until another setter runs.
     */
    public void scheduleUpdate() {
        scheduler.cancel(updateRunnable);
    }

    private void postUpdate() {
        scheduler.cancel(updateRunnable);
        scheduler.post(updateRunnable, 20L);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            applyUpdate();
        }
    };

    private void applyUpdate() {
        scheduler.cancel(updateRunnable);
        PrimaryText oldPrimary = primaryText;
        PrimaryText newPrimary = computePrimaryText();
        // The compute methods never return UNSET, so the first applyUpdate, and the first after
        // reset, always notifies.
        if (isPrimaryChanged(oldPrimary, newPrimary)) {
            primaryText = newPrimary;
            if (listener != null) {
                listener.onPrimaryTextChanged(newPrimary);
            }
        }
        SecondaryText oldSecondary = secondaryText;
        SecondaryText newSecondary = computeSecondaryText();
        if (isSecondaryChanged(oldSecondary, newSecondary)) {
            secondaryText = newSecondary;
            if (listener != null) {
                listener.onSecondaryTextChanged(newSecondary);
            }
        }
        // Cleared only after both checks, so one programme change can notify both texts in the
        // same pass.
        titleChanged = false;
    }

    private boolean isPrimaryChanged(PrimaryText oldPrimary, PrimaryText newPrimary) {
        // && binds tighter than ||: the text counts as changed on a new kind, or on
        // PROGRAMME_TITLE with new programme text.
        return newPrimary != oldPrimary || newPrimary == PrimaryText.PROGRAMME_TITLE && titleChanged;
    }

    private boolean isSecondaryChanged(SecondaryText oldSecondary, SecondaryText newSecondary) {
        return newSecondary != oldSecondary || (newSecondary == SecondaryText.PROGRAMME_INFO
                || newSecondary == SecondaryText.PROGRAMME_SUBTITLE) && titleChanged;
    }

    /**
     * LIVE shows the station title only once showStation ran, split by playing; for example, live,
     * shown and not playing gives STATION_TITLE_NOT_PLAYING. ON_DEMAND needs programme text.
     */
    private PrimaryText computePrimaryText() {
        if (playbackType == PlaybackType.UNSET) {
            return PrimaryText.NONE;
        } else if (playbackType == PlaybackType.LIVE) {
            if (stationShown) {
                if (playing) {
                    return PrimaryText.STATION_TITLE_PLAYING;
                } else {
                    return PrimaryText.STATION_TITLE_NOT_PLAYING;
                }
            } else {
                return PrimaryText.NONE;
            }
        } else if (playbackType == PlaybackType.ON_DEMAND) {
            if (hasProgrammeText()) {
                return PrimaryText.PROGRAMME_TITLE;
            } else {
                return PrimaryText.NONE;
            }
        } else {
            return PrimaryText.NONE;
        }
    }

    /**
     * Both parts must be non-empty; a title with an empty subtitle counts as no programme text.
     */
    private boolean hasProgrammeText() {
        return programmeTitle != null && !programmeTitle.isEmpty() &&
                programmeSubtitle != null && !programmeSubtitle.isEmpty();
    }

    /**
     * Checked in priority order: unset type, error state, loading, cast device, programme text.
     * Loading with a cast device shown gives LOADING. An error state without a message gives NONE,
     * even while loading.
     */
    private SecondaryText computeSecondaryText() {
        if (playbackType == PlaybackType.UNSET) {
            return SecondaryText.NONE;
        } else if (errorStateShown) {
            if (errorMessageSet) {
                return SecondaryText.ERROR_MESSAGE;
            } else {
                return SecondaryText.NONE;
            }
        } else if (loadingShown) {
            return SecondaryText.LOADING;
        } else if (castDeviceShown) {
            return SecondaryText.CAST_DEVICE_NAME;
        } else if (hasProgrammeText()) {
            if (playbackType == PlaybackType.LIVE) {
                return SecondaryText.PROGRAMME_INFO;
            } else if (playbackType == PlaybackType.ON_DEMAND) {
                return SecondaryText.PROGRAMME_SUBTITLE;
            }
        }
        return SecondaryText.NONE;
    }

    public interface PresenterListener {

        void onSecondaryTextChanged(SecondaryText newSecondary);

        void onPrimaryTextChanged(PrimaryText newPrimary);

    }

    /**
     * UNSET is only the initial and reset value and is never computed, which forces the first
     * notification.
     */
    public enum SecondaryText {
        UNSET, ERROR_MESSAGE, LOADING, PROGRAMME_INFO, PROGRAMME_SUBTITLE, CAST_DEVICE_NAME, NONE
    }

    public enum PrimaryText {
        UNSET, STATION_TITLE_PLAYING, STATION_TITLE_NOT_PLAYING, PROGRAMME_TITLE, NONE
    }

    private enum PlaybackType {
        UNSET, LIVE, ON_DEMAND
    }
}

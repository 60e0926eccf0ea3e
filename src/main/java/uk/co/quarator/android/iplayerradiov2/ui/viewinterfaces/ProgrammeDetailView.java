/*
 * Programme detail panel contract. To the PlayerView icon and play/pause controls it adds loading,
 * name, summary, broadcast times, station title, expired state, sharing and progress. The
 * presenter fills it field by field from programme data and playback state, and getProgressView
 * hands out the nested PacProgressView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import java.util.Date;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;

public interface ProgrammeDetailView extends PlayerView {
    void showLoading();
    void setProgrammeName(String programmeName);
    /**
     * Subtitle and omnibus text arrive as two separate strings in one call.
     */
    void setSummary(String programmeSubtitle, String omnibus);
    void setBroadcastTimes(Date startTime, Date endTime);
    void hideProgress();
    void showPlayButton();
    void hideControls();
    void showExpired();
    void hideExpired();
    void showSharing();
    PacProgressView getProgressView();
    void setPlayableState(PlaybackState type);
    void setProgrammeType(Programme.Type type);
    void setStationTitle(String title);
}

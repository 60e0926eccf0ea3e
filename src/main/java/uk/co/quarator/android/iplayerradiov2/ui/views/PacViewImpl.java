/*
 * Minimised player panel that passes programme details to an inflated MinimisedPacInfo, and
 * progress and commands to a PACPlayerView. Three flags, pacVisible, buffering and playing, are
 * set by showPlayButton, hideControls and setPlayableState. Each of those calls then runs
 * updateLayout, which redraws the info view from all three flags together. pacVisible picks the
 * layout, while buffering and playing decide whether the buffering indicator and the play button
 * appear.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.MinimisedPacInfo;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;
import uk.co.quarator.android.media.PlaybackState;

public final class PacViewImpl extends RelativeLayout implements ProgrammeDetailView {

    private static final String TAG = PacViewImpl.class.getSimpleName();

    private final PACPlayerView playerView;
    private final MinimisedPacInfo infoView;

    private boolean pacVisible;
    private boolean buffering;
    private boolean playing;

    public PacViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PacViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true makes this view the parent, so the findViewById lookups
        // below must come after it; each cast expects the layout id to hold that view type.
        LayoutInflater.from(context).inflate(R.layout.m_minimised_pac_view, this, true);

        playerView = (PACPlayerView)findViewById(R.id.pac_player_view);
        infoView = (MinimisedPacInfo)findViewById(R.id.minimised_pac_info_view);
    }

    @Override
    public void setStationTitle(String title) {
        infoView.setStationTitle(title);
    }

    @Override
    public void setBroadcastTimes(Date start, Date end){}

    @Override
    public void showLoading() {
        // Puts the default station string in place of a real title until setStationTitle supplies
        // one.
        String stationTitle = getContext().getString(R.string.station_default);
        infoView.setStationTitle(stationTitle);
    }

    @Override
    public void hideProgress() {
        infoView.hideProgress();
    }

    @Override
    public void showPlayButton() {
        // The flag is set before updateLayout so the expanded layout is chosen; progress and
        // duration are then zeroed so the bar starts empty.
        pacVisible = true;
        updateLayout();

        playerView.setProgress(0L);
        playerView.setDuration(0L);
    }

    @Override
    public void hideControls() {
        pacVisible = false;
        updateLayout();
    }

    @Override
    public void setSummary(String episodeName, String playerText) {
        infoView.setSummary(episodeName, playerText);
    }

    @Override
    public void setProgrammeType(Programme.Type programmeType) {
        // Stays empty for any type other than EPISODE or CLIP, so the info view still gets a call,
        // with an empty message.
        String text = "";
        switch (programmeType) {
            case EPISODE:
                text = getResources().getString(R.string.expired_episode);
                break;
            case CLIP:
                text = getResources().getString(R.string.expired_clip);
                break;
            default:
                break;
        }
        infoView.setExpiredMessageView(text);
    }

    @Override
    public void setPlayableState(PlaybackState state) {
        // Only BUFFERING and PLAYING set a flag, and any other state clears both; after a pause,
        // for example, updateLayout hides the buffering indicator and shows the play button again.
        buffering = state == PlaybackState.BUFFERING;
        playing = state == PlaybackState.PLAYING;
        updateLayout();
    }

    @Override
    public void showExpired() {
        infoView.showExpired();
    }

    @Override
    public void hideExpired() {
        infoView.hideExpired();
    }

    @Override
    public PacProgressView getProgressView() {
        // The player view also serves as the progress view, so progress updates reach the same bar
        // that showPlayButton resets.
        return playerView;
    }

    @Override
    public void setProgrammeName(String name) {
        infoView.setProgrammeName(name);
    }

    @Override
    public void showSharing() {
        infoView.showSharing();
    }

    @Override
    public void setPlayerIconState(PlayerView.PlayerIcon iconState) {
        playerView.setPlayerIconState(iconState);
    }

    /**
     * pacVisible starts false, so state changes that arrive before showPlayButton draw the
     * minimised layout.
     */
    private void updateLayout() {
        if (pacVisible) {
            applyExpandedLayout();
        } else {
            applyMinimisedLayout();
        }
    }

    private void applyExpandedLayout() {
        if (buffering) {
            infoView.showBuffering();
        } else {
            infoView.hideBuffering();
        }
        // Buffering counts as active here, so the play button is hidden in both states and shown
        // only when neither flag is set; the minimised layout applies the same rule.
        if (playing || buffering) {
            infoView.hidePlayButton();
        } else {
            infoView.showPlayButton();
        }
        infoView.setExpandedLayout();
    }

    private void applyMinimisedLayout() {
        if (buffering) {
            infoView.showBuffering();
        } else {
            infoView.hideBuffering();
        }
        if (playing || buffering) {
            infoView.hidePlayButton();
        } else {
            infoView.showPlayButton();
        }
        infoView.setMinimisedLayout();
    }


    @Override
    public void setOnCommandListener(PlayerView.CommandListener commandListener) {
        playerView.setOnCommandListener(commandListener);
    }
}

/*
 * Binds a player view's play and pause buttons to one swappable icon state. playProgramme,
 * playProgrammeVersion, playStation and playPodcast each replace the state and refresh it; states
 * report changes through stateListener, which redraws the icon, and button presses go to whichever
 * state is current. The state starts hidden, and refreshes run only while a view is bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class PlayerIconController extends BaseViewController<PlayerView> {

    private final static String TAG = "g";

    /**
     * Replaced wholesale by each play call; the command listener reads it at press time, so
     * presses reach the newest state.
     */
    private PlayerIconState playerState = new HiddenPlayerState();
    private Dependencies context;
    private MessageHandler messageBus;

    private PlayerView.CommandListener commandListener = new PlayerView.CommandListener() {

        @Override
        public void onPlay() {
            playerState.onPlay();
        }

        @Override
        public void onPause() {
            playerState.onPause();
        }
    };

    PlayerIconState.StateListener stateListener = new PlayerIconState.StateListener() {

        @Override
        public void onStateChanged() {
            updateIcon();
        }

    };
    /**
     * Passed to on-demand states so their programme loads run only while this controller has a
     * view.
     */
    private ValidityCheck validityCheck = new ValidityCheck() {

        @Override
        public boolean isValid() {
            return hasView();
        }
    };

    public PlayerIconController(Dependencies context, MessageHandler messageBus) {
        super(context);
        this.context = context;
        this.messageBus = messageBus;
    }

	/**
	 * The base class records the view before the listener is set and the state refreshed, since
	 * refresh checks hasView.
	 */
	public void bindView(PlayerView view) {
		super.onViewInflated(view);
        getView().setOnCommandListener(commandListener);
        refresh();
    }
	
	@Override
	public void onViewInflated(PlayerView view) {
		bindView(view);
	}

    public void playProgramme(ProgrammeId programmeId) {
        // A null version makes the new state load the programme on refresh.
        playProgrammeVersion(programmeId, null);
    }

    public void playProgrammeVersion(ProgrammeId programmeId, ProgrammeVersionId playVersionId) {
        playerState = new OnDemandPlayerState(programmeId, validityCheck, playVersionId, stateListener, context, messageBus);
        refresh();
    }

    public void playStation(StationId stationId) {
        playerState = new LiveStationPlayerState(stationId, stateListener, context, messageBus);
        refresh();
    }

    public void refreshIcon() {
        updateIcon();
    }

    /**
     * Without a view the new state is not refreshed here; bindView refreshes it later.
     */
    private void refresh() {
        if (hasView()) {
            playerState.refresh();
        }
    }

    private void updateIcon() {
        // The icon is left unchanged when the state is not visible, such as an on-demand state
        // still waiting for its version id.
        if (hasView() && playerState.isVisible()) {
            getView().setPlayerIconState(playerState.getIconState());
        }
    }

    public void playPodcast(String podcastId) {
        playerState = new PodcastPlayerState(podcastId, stateListener, context, messageBus);
        refresh();
    }

}

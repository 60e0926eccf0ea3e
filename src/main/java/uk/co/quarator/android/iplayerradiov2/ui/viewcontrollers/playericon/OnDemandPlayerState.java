/*
 * Drives the player icon for one on-demand programme. Until a play version id is known the state
 * is invisible, and refresh starts an asynchronous programme load whose result sets availability,
 * version, video and guidance flags before notifying the listener. Playback state is read from the
 * shared service only when the current item is this programme as an on-demand playable; otherwise
 * it counts as idle. Play and pause presses both toggle between posting a play request and a pause
 * request on the bus.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.BooleanMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

class OnDemandPlayerState implements PlayerIconState {

    private final static String TAG = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.q.f";

    private final ProgrammeId programmeId;
    private final PlayableId playableId;
    /**
     * Null until supplied by the constructor or filled in by onProgrammeLoaded; isVisible and
     * refresh both depend on it.
     */
    private ProgrammeVersionId playVersionId;
    private StateListener listener;

    protected PlaybackStateService playbackStateService;

    /**
     * Starts false, so before any load the icon is treated as available.
     */
    private boolean unavailable = false;
    private boolean isVideo;
    private boolean hasGuidance;
    private MessageHandler messageBus;
    private ProgrammeServices programmeServices;
    /**
     * Taken from getConfigProvider and passed to createProgrammeTask as the task's context.
     */
    private TaskQueue serviceContext;
    /**
     * The programme load keeps running only while this check reports valid.
     */
    private ValidityCheck validityCheck;

    public OnDemandPlayerState(ProgrammeId programmeId, ValidityCheck validityCheck, ProgrammeVersionId progammeVersionId, StateListener listener, Dependencies context, MessageHandler messageBus) {

        this.programmeId = programmeId;
        this.playableId = new PlayableId(programmeId);
        this.playVersionId = progammeVersionId;
        this.messageBus = messageBus;
        this.programmeServices = context.getModelServices().getProgrammeServices();
        this.serviceContext = context.getConfigProvider();
        this.playbackStateService = context.getPlaybackStateService();
        this.listener = listener;
        this.validityCheck = validityCheck;
    }

    @Override
    public PlayerView.PlayerIcon getIconState() {
        // Order of checks: unavailable hides the icon, running playback shows pause, otherwise
        // video or audio play from the loaded isVideo flag, which is false before any load.
        if (!isAvailable()) {
            return PlayerView.PlayerIcon.HIDDEN;
        } else if (isPlaying() || isBuffering()) {
            return PlayerView.PlayerIcon.PAUSE;
        } else {
            if (isVideo) {
                return PlayerView.PlayerIcon.PLAY_VIDEO;
            } else {
                return PlayerView.PlayerIcon.PLAY_AUDIO;
            }
        }
    }

    private boolean isAvailable() {
        return !unavailable;
    }

    @Override
    public void refresh() {
        // With a version already known only the listener is notified; otherwise the programme is
        // fetched and the listener is told once the task finishes.
        if (hasPlayVersion()) {
            notifyListener();
        } else {
            loadProgramme(programmeId.stringValue());
        }
    }

    @Override
    public boolean isVisible() {
        return hasPlayVersion();
    }

    /**
     * Posts the auto-play flag first, then a PLAY request for this programme on the current queue
     * type; unlike pausePlayback, the listener is not notified here.
     */
    private void startPlayback(boolean autoPlay) {
        sendMessage(new BooleanMessage(autoPlay));
        messageBus.handle(new OnDemandPlayRequest(playbackStateService.getQueueType(), programmeId, PlayerAction.PLAY, hasGuidance));
    }

    private void pausePlayback() {
        // The listener is notified before the messages, so the icon is redrawn from the playback
        // state as it stood before the pause goes out.
        notifyListener();
        sendMessage(new EmptyMessage());
        messageBus.handle(new OnDemandPlayRequest(playbackStateService.getQueueType(), programmeId, PlayerAction.PAUSE, hasGuidance));
    }

    @Override
    public void onPlay() {
        togglePlayback(true);
    }

    @Override
    public void onPause() {
        togglePlayback(false);
    }

    /**
     * onPlay passes true and onPause false, but only current playback state picks start or pause;
     * the flag reaches the bus only on the start path.
     */
    private void togglePlayback(boolean autoPlay) {
        if (!isPlaying() && !isBuffering()) {
            startPlayback(autoPlay);
        } else {
            pausePlayback();
        }
    }

    private void onProgrammeLoaded(Programme programme) {
        // Copies the loaded programme's fields; a null play version keeps the state invisible even
        // after loading.
        unavailable = !programme.isAvailable();
        playVersionId = programme.getPlayVersionId();
        isVideo = programme.isVideo();
        hasGuidance = programme.hasGuidance();
        notifyListener();
    }

    private void loadProgramme(String id) {
        ServiceTask<Programme> task = programmeServices.createProgrammeTask(new ProgrammeId(id), serviceContext);
        task.whenFinished(new ServiceTask.WhenFinished() {
            @Override
            public void whenFinished(Object output) {
                onProgrammeLoaded((Programme) output);
            }
        });
        // The controller's check passes only while it has a view, so the load stops once the view
        // is gone.
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return validityCheck.isValid();
            }
        });
        task.start();
    }

    private boolean hasPlayVersion() {
        return playVersionId != null;
    }

    private boolean isPlaying() {
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    private boolean isBuffering() {
        return getPlaybackState() == PlaybackState.BUFFERING;
    }

    private PlaybackState getPlaybackState() {
        PlaybackState state = PlaybackState.IDLE;
        Playable playable = playbackStateService.getCurrentPlayingItem();

        // Any other item playing, or nothing at all, leaves the state idle.
        if (isCurrentItem(playable)) {
            state = playbackStateService.getPlaybackState();
        }

        return state;
    }

    private boolean isCurrentItem(Playable playable) {
        // Matches on the on-demand type and the PlayableId built from programmeId at construction.
        return playable != null && playable.equals(Playable.PlayableType.ON_DEMAND, playableId);
    }

    protected void notifyListener() {
        listener.onStateChanged();
    }

    private void sendMessage(BaseMessage message) {
        messageBus.handle(message);
    }
}

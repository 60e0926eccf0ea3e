/*
 * Publishes Android Auto playback state and metadata to one media session. Each state method
 * builds a new PlaybackStateCompat through applyState. The three-argument form sets state,
 * position and, for error or none states, speed. The four-argument form also picks the transport
 * actions from the state and whether the item is live. setPlaying marks the session active, while
 * setPaused and setStoppedWithFlag mark it inactive. The error and stopped setters also replace or
 * clear the metadata.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;

public class PlaybackStateUpdater {
    private final Context context;
    private final MediaSessionCompat session;

    public PlaybackStateUpdater(Context context, MediaSessionCompat session) {
        this.context = context;
        this.session = session;
        // The session is marked active at construction, before any playback state has been set.
        this.session.setActive(true);
    }

    public void release() {
        session.release();
    }

    public void showErrorMessage(int errorMsgResId) {
        // Every message shown through this method carries this same error code.
        int errorCode = 1;
        String message = context.getResources().getString(errorMsgResId);
        setErrorState(errorCode, message);
    }

    private void setErrorState(int errorCode, String message){
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // Error states go through the three-argument applyState, so no transport actions are
        // offered. With an unknown position, the speed is also set to 0.
        int errorState = PlaybackStateCompat.STATE_ERROR;
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        applyState(stateBuilder, errorState, position);
        stateBuilder.setErrorMessage(errorCode, message);
        session.setPlaybackState(stateBuilder.build());

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // The new metadata holds only an unknown duration, so it replaces any earlier title or
        // artwork.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN);
        session.setMetadata(metadataBuilder.build());
    }

    public void setStopped(){
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // A none state with no actions, paired with cleared metadata.
        applyState(stateBuilder, PlaybackStateCompat.STATE_NONE, position);
        session.setMetadata(null);
        session.setPlaybackState(stateBuilder.build());
    }

    public void setPlaying(long position, PlayableListItem item) {
        // Playing re-activates the session, which the pause and stop setters deactivate.
        session.setActive(true);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        applyState(stateBuilder, PlaybackStateCompat.STATE_PLAYING, position, item.isLive());
        // Metadata is sent before the playing state is published.
        updateMetadata(item);
        session.setPlaybackState(stateBuilder.build());
    }

    public void setPaused(long position, boolean isLive){
        session.setActive(false);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        applyState(stateBuilder, PlaybackStateCompat.STATE_PAUSED, position, isLive);
        session.setPlaybackState(stateBuilder.build());
    }

    public void setStoppedWithFlag(long position, boolean isLive){
        session.setActive(false);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        applyState(stateBuilder, PlaybackStateCompat.STATE_STOPPED, position, isLive);
        session.setPlaybackState(stateBuilder.build());
    }

    public void setBuffering(long position, boolean isLive){
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        applyState(stateBuilder, PlaybackStateCompat.STATE_BUFFERING, position, isLive);
        session.setPlaybackState(stateBuilder.build());
    }

    public void setStateWithReason(long position, boolean isLive, PlaybackListener.ErrorReason errorReason) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // For example, EXPIRED on an on-demand item shows the unavailable title in a PAUSED state,
        // with play, seek and skip actions. Other reasons leave the metadata as it was.
        if (PlaybackListener.ErrorReason.EXPIRED == errorReason || PlaybackListener.ErrorReason.MEDIA_SELECTOR_REQUEST_FORBIDDEN == errorReason) {
            String title = context.getString(R.string.incar_episode_unavailable);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
            session.setMetadata(metadataBuilder.build());
        }
        // The state depends on the isLive flag: true gives STOPPED, false gives PAUSED.
        int state = isLive ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PAUSED;
        applyState(stateBuilder, state, position, isLive);
        session.setPlaybackState(stateBuilder.build());
    }

    public void updateMetadata(PlayableListItem item) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // The item's key is used as the display title.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.getKey());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.getSubtitle());

        // Artwork is set only for items that have some, preferring a URI over a bitmap.
        if (item.hasArtwork()) {
            Uri artUri = item.getArtUri();
            BitmapHolder art = item.getImage();
            if (artUri != null) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, artUri.toString());
            } else if (art != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, art.getBitmap());
            }
        }
        // The duration is written whether or not there is artwork.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration());
        session.setMetadata(metadataBuilder.build());
    }

    /**
     * For example, STATE_PLAYING with isLive false offers pause, backward, next, previous and
     * forward. With isLive true it offers only stop.
     */
    private void applyState(PlaybackStateCompat.Builder stateBuilder, int state, long position, boolean isLive) {
        applyState(stateBuilder, state, position);

        PlaybackActions actions = PlaybackActions.create(context);

        switch(state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                // When isLive is true during playing or buffering, the stop action is offered;
                // when false, pause is offered.
                if (isLive) {
                    actions.enableStop();
                } else {
                    actions.enablePause();
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                actions.enablePlay();
                break;
            // Any other state, such as buffering-free none, adds no play, pause or stop action.
            default:

        }

        // Seek and skip controls appear only when the state is not an error and isLive is
        // false.
        if (PlaybackStateCompat.STATE_ERROR != state && !isLive) {
            actions.addBackwardAction();
            actions.enableSkipToNext();
            actions.enableSkipToPrevious();
            actions.addForwardAction();
        }
        actions.applyTo(stateBuilder);
    }

    private void applyState(PlaybackStateCompat.Builder stateBuilder, int state, long position) {
        PlaybackStateBuilder psb = PlaybackStateBuilder.create();
        psb.setState(state);
        psb.setPosition(position);

        // Speed is set to 0 only for error or none states with an unknown position; other states
        // leave speed unset here.
        if (PlaybackStateCompat.STATE_ERROR == state || PlaybackStateCompat.STATE_NONE == state) {
            if (position == PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN) {
                psb.setSpeed(0);
            }
        }

        psb.applyTo(stateBuilder);
    }
}

/*
 * Mirrors playback state and programme or track text into a MediaSessionCompat, so that system
 * media controls can show playback and drive it. The text setters store title, artist and album in
 * fields and then republish metadata. The state callbacks publish a playback state. Both do
 * nothing while no session exists. The session is created lazily by register, which onPlaying also
 * calls, and is released by unregister, which the cast connection listener also triggers on
 * disconnect. Transport callbacks from the session are forwarded to PlayerService.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.cast.ConnectionListener;

public final class MediaSessionControllerImpl implements MediaSessionController {

    private static final String TAG = MediaSessionControllerImpl.class.getCanonicalName();

    private final MediaRouter mediaRouter;
    /**
     * Null while unregistered; every method that publishes checks it first and returns early.
     */
    private MediaSessionCompat mediaSession;
    private final Context context;
    /**
     * Title, artist and album start empty, so a register that happens before any text setter
     * publishes empty strings rather than null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private boolean connectedToCastDevice;
    private String castDeviceName;
    /**
     * Read from resources only in register; getAlbumString uses it only after register, because
     * updateMetaData returns early while there is no session.
     */
    private String castingTo;

    public MediaSessionControllerImpl(Context context) {
        this.context = context;
        mediaRouter = MediaRouter.getInstance(context);
        // Only a disconnect matters here: it releases the media session, while a connect leaves it
        // untouched until the next register.
        PlaybackLookup.resolvePlayback(context).addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                // do nothing
            }

            @Override
            public void onDisconnected() {
                unregister();
            }
        });
    }

    private void updateMetaData() {
        // Text set while unregistered is still kept in the fields, so register can publish it
        // later through this method.
        if (mediaSession == null) {
            return;
        }

        MediaMetadataCompat mediaData = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getAlbumString())
                .build();
        mediaSession.setMetadata(mediaData);
    }

    private String getAlbumString() {
        // While casting, the album line shows the casting target instead of the programme album:
        // with device name "Kitchen" it is the casting_to string followed by " Kitchen".
        return connectedToCastDevice ? castingTo + " " + castDeviceName : album;
    }

    @Override
    public void register() {
        // Idempotent, because onPlaying calls this on every play; an existing session is kept
        // rather than replaced.
        if (mediaSession != null) {
            return;
        }
        castingTo = context.getString(R.string.casting_to);
        ComponentName mediaButtonReceiver = new ComponentName(context.getPackageName(), RemoteControlEventReceiver.class.getName());
        // Media button events are routed to RemoteControlEventReceiver through this component
        // name.
        mediaSession = new MediaSessionCompat(context, "IPRMediaSession", mediaButtonReceiver, null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        setCallbackForLollipop();

        // Stored text is published as soon as the session is active, and the router receives the
        // session last.
        mediaSession.setActive(true);
        updateMetaData();
        mediaRouter.setMediaSessionCompat(mediaSession);
    }

    private void setCallbackForLollipop() {
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            // Play and pause both go to the same PlayerService call, so either button from the
            // session acts as a single play/pause control.
            @Override
            public void onPlay() {
                PlayerService.playPauseWithMsi(context);
            }

            @Override
            public void onStop() {
                PlayerService.stop(context);
            }

            @Override
            public void onPause() {
                PlayerService.playPauseWithMsi(context);
            }

            @Override
            public void onSkipToNext() {
                PlayerService.next(context);
            }

            @Override
            public void onSkipToPrevious() {
                PlayerService.previous(context);
            }
        });
    }

    @Override
    public void unregister() {
        if (mediaSession == null) {
            return;
        }
        // The session is deactivated and released before the field is nulled; nulling it lets a
        // later register build a fresh session and turns the publishing methods into no-ops.
        mediaSession.setActive(false);
        mediaSession.release();
        mediaSession = null;
        mediaRouter.setMediaSessionCompat(null);
    }

    @Override
    public void onIdle() {
        // Speed 0 is used for paused and buffering, and 1 only for playing.
        setPlaybackState(PlaybackStateCompat.STATE_PAUSED, 0);
    }

    @Override
    public void onBuffering() {
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING, 0);
    }

    @Override
    public void onPlaying() {
        register();
        // Registering first means the first playing report creates the session; onIdle or
        // onBuffering calls made before that are dropped.
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING, 1);
    }

    private void setPlaybackState(int state, int playbackSpeed) {
        if (mediaSession == null) {
            return;
        }

        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, playbackSpeed)
                .build();
        mediaSession.setPlaybackState(playbackState);
    }

    @Override
    public void setNowPlayingTrackText(String artist, String title) {
        this.title = title;
        this.artist = artist;
        // The album is cleared so that a previous live station's album text does not stay on a
        // track.
        this.album = "";
        updateMetaData();
    }

    @Override
    public void setOnDemandText(String title, String artist) {
        this.title = title;
        this.artist = artist;
        this.album = "";
        updateMetaData();
    }

    @Override
    public void setLiveStationText(String title, String album, String artist) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        updateMetaData();
    }

    @Override
    public void setPodcastText(String podcastTitle, String episodeTitle) {
        this.title = podcastTitle;
        // The podcast title goes into the title slot and the episode title into the artist slot.
        this.artist = episodeTitle;
        this.album = "";
        updateMetaData();
    }

    /**
     * This is not part of the interface, so callers need the concrete type to report cast
     * connections.
     */
    public void setConnectedToCastDevice(String castDeviceName) {
        connectedToCastDevice = true;
        this.castDeviceName = castDeviceName;
        updateMetaData();
    }

    public void setDisconnectedFromCastDevice() {
        connectedToCastDevice = false;
        // The album line falls back to the stored album once the flag is cleared.
        castDeviceName = "";
        updateMetaData();
    }
}

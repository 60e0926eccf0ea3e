/*
 * Wraps one player object of the agent's own MediaPlayer type and forwards playback, data-source,
 * track and audio calls to it. Start, stop, seek, reset and release also drive the DRM content
 * object, so content consumption and playback state follow what the player does. Each listener
 * setter picks an attach path from the player type: EXOPLAYER and ANDROID_NATIVE attach an
 * anonymous adapter to the delegate, NXP_LIFEVIBES goes through LifeVibesListenerBinder, and other
 * types attach nothing. Each adapter hands clients this wrapper instead of the delegate. Several
 * optional calls are looked up reflectively on the MediaPlayer class, and any failure in them
 * becomes a DRMAgentException. Release runs its teardown under a lock and then sets a flag, and it
 * does nothing once that flag is set.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.content.Context;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.AuthenTecMediaPlayer;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every override reads the content object and the player type from the superclass fields
 * _drmContentImpl and _playerType, which the constructor passes up through super before the
 * delegate is stored.
 */
public final class DelegatingMediaPlayer extends AuthenTecMediaPlayer {
    /**
     * Set by the constructor and cleared only by finalize. getCurrentPosition and isPlaying return
     * 0 and false when it is null; every other method calls it directly.
     */
    protected MediaPlayer delegatePlayer;

    public DelegatingMediaPlayer(final DRMContentImpl drmContentImpl, final PlayerType playerType, final MediaPlayer mediaplayer) {
        super(drmContentImpl, playerType);
        // The player is passed to AgentLog.checkNotNull under the name mediaPlayer before it is
        // stored, so the null check happens at construction time.
        AgentLog.checkNotNull("mediaPlayer", mediaplayer);
        this.delegatePlayer = mediaplayer;
    }

    @Override
    public final int getDuration() {
        return delegatePlayer.getDuration();
    }

    @Override
    public final int getCurrentPosition() {
        // Returns 0 once finalize has cleared the delegate, instead of dereferencing null.
        return delegatePlayer == null ? 0 : delegatePlayer.getCurrentPosition();
    }

    @Override
    public final void pause() {
        delegatePlayer.pause();
    }

    @Override
    public final void start() {
        // For every DRM scheme except CLEARTEXT, consumption is started on the content before the
        // delegate begins playing. Clear content goes straight to the delegate's start.
        if (_drmContentImpl.getDRMScheme() != DRMScheme.CLEARTEXT) _drmContentImpl.startConsumption();
        delegatePlayer.start();
    }

    @Override
    public final void stop() {
        final String logTag = DelegatingMediaPlayer.logTag;
        // Any exception from the delegate's stop or isPlaying is logged with its message only and
        // is not rethrown. Because of that, the consumption stop below still runs when the player
        // fails to stop.
        try {
            delegatePlayer.stop();
            final Object[] args = { delegatePlayer.isPlaying() ? "yes" : "no" };
        } catch (final Exception e) {
            AgentLog.error(DelegatingMediaPlayer.logTag, "Error stopping player: " + e.getMessage());
        }
        // This mirrors start: stopConsumption is called only for schemes other than CLEARTEXT, and
        // it runs whether or not the delegate stopped cleanly.
        if (_drmContentImpl.getDRMScheme() != DRMScheme.CLEARTEXT) _drmContentImpl.stopConsumption();
    }

    @Override
    public final void seekTo(final int i) {
        final String logTag = DelegatingMediaPlayer.logTag;
        final Object[] args = { i };
        // For every player type except EXOPLAYER, the seek position is first handed to
        // setNativeBitrate on the content. For example, seekTo(30000) on ANDROID_NATIVE calls
        // setNativeBitrate(30000) and then the delegate's seekTo(30000); on EXOPLAYER only the
        // delegate seek happens.
        switch (this._playerType) {
            case EXOPLAYER:
                break;
            default:
                this._drmContentImpl.setNativeBitrate(i);
                break;
        }
        this.delegatePlayer.seekTo(i);
    }

    @Override
    public final void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    // The adapter ignores the player the delegate reports and passes
                    // DelegatingMediaPlayer.this, so client code only ever sees the wrapper.
                    this.delegatePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public final void onPrepared(final MediaPlayer ignore) {
                            final String logTag = DelegatingMediaPlayer.logTag;
                            listener.onPrepared(DelegatingMediaPlayer.this);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    // For NXP_LIFEVIBES, the binder is given the delegate, this wrapper and the
                    // client listener, and it does the attaching itself.
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, listener);
                    break;
                // Any other player type leaves the listener unattached, so the client callback is
                // never invoked.
                default:
                    break;
            }
        }
        else {
            // A null listener clears the registration on the same path a non-null one would have
            // used.
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnPreparedListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, (MediaPlayer.OnPreparedListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    this.delegatePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public final boolean onError(final MediaPlayer ignore, final int what, final int extra) {
                            final String logTag = DelegatingMediaPlayer.logTag;
                            new StringBuilder("Error received: what: ").append(what).append(" extra: ").append(extra);
                            // On an error, playback on the content is stopped before the client
                            // listener runs. The client's boolean result is returned to the
                            // delegate unchanged.
                            _drmContentImpl.stopPlayback();
                            return listener.onError(DelegatingMediaPlayer.this, what, extra);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    // The error binding differs from the other binder calls because it also
                    // receives the content object.
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, this._drmContentImpl, listener);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    this.delegatePlayer.setOnErrorListener(null);
                    break;
                case NXP_LIFEVIBES:
                    // The cast picks the error-listener overload that takes the content object,
                    // since a bare null would be ambiguous among the overloads.
                    LifeVibesListenerBinder.bindListener(this.delegatePlayer, this, this._drmContentImpl, (MediaPlayer.OnErrorListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public final void onCompletion(final MediaPlayer ignore) {
                            final String logTag = DelegatingMediaPlayer.logTag;
                            listener.onCompletion(DelegatingMediaPlayer.this);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, listener);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnCompletionListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, (MediaPlayer.OnCompletionListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public final void onVideoSizeChanged(final MediaPlayer ignore, final int width, final int height) {
                            final String logTag = DelegatingMediaPlayer.logTag;
                            new StringBuilder("On video size changed received: ").append(width).append("/").append(height);
                            listener.onVideoSizeChanged(DelegatingMediaPlayer.this, width, height);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, listener);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnVideoSizeChangedListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, (MediaPlayer.OnVideoSizeChangedListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void reset() {
        // The delegate's reset runs on a new thread while this thread calls stopPlayback on the
        // content, so the two run at the same time. Exceptions from the delegate's reset are
        // logged inside that thread and never reach the caller.
        final Thread resetThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    delegatePlayer.reset();
                }
                catch (final Exception e) {
                    AgentLog.logException(logTag, "Error while resetting player: " + e.getMessage(), e);
                }
            }
        });
        resetThread.start();
        this._drmContentImpl.stopPlayback();
        try {
            // reset returns only after the reset thread finishes. If the waiting thread is
            // interrupted, it returns at once without rethrowing.
            resetThread.join();
        }
        catch (final InterruptedException e) {}
    }

    @Override
    public final void release() {
        // Once released is true, a second call does nothing.
        if (this.released) {
            final String logTag = DelegatingMediaPlayer.logTag;
        }
        else {
            // The steps run in order under stateLock: stop playback on the content, detach the
            // player from the content with clearMediaPlayer, then release the delegate.
            this.stateLock.lock();
            try {
                final String logTag = DelegatingMediaPlayer.logTag;
                final long currentTimeMillis = System.currentTimeMillis();
                this._drmContentImpl.stopPlayback();
                final String stopTag = DelegatingMediaPlayer.logTag;
                final Object[] stopArgs = { System.currentTimeMillis() - currentTimeMillis };
                this._drmContentImpl.clearMediaPlayer();
                this.delegatePlayer.release();
                final String releaseTag = DelegatingMediaPlayer.logTag;
                final Object[] releaseArgs = { System.currentTimeMillis() - currentTimeMillis };
                // The flag is set only after all three steps return. If one of them throws,
                // finally still unlocks and the flag stays false, so a later release call repeats
                // every step.
                this.released = true;
            }
            finally {
                this.stateLock.unlock();
            }
        }
    }

    @Override
    protected final void finalize() {
        // Drops the delegate reference when the wrapper is collected. Later calls that check for
        // null then return 0 or false.
        this.delegatePlayer = null;
    }

    @Override
    public final int getVideoHeight() {
        return this.delegatePlayer.getVideoHeight();
    }

    @Override
    public final int getVideoWidth() {
        return this.delegatePlayer.getVideoWidth();
    }

    @Override
    public final boolean isLooping() {
        return this.delegatePlayer.isLooping();
    }

    @Override
    public final boolean isPlaying() {
        boolean _isPlaying = false;
        // Returns false when the delegate is null. If the delegate throws IllegalStateException,
        // the exception is logged and the method still returns false.
        if (this.delegatePlayer != null) {
            try {
                _isPlaying = this.delegatePlayer.isPlaying();
            }
            catch (final IllegalStateException e) {
                AgentLog.logException(logTag, "Called isPlaying() while player in illegal state", e);
            }
        }
        return _isPlaying;
    }

    @Override
    public final void prepare()
            throws IOException {
        this.delegatePlayer.prepare();
    }

    @Override
    public final void prepareAsync() {
        this.delegatePlayer.prepareAsync();
    }

    @Override
    public final void setAudioStreamType(final int streamType) {
        this.delegatePlayer.setAudioStreamType(streamType);
    }

    @Override
    public final void setDataSource(final Context context, final Uri uri)
            throws IOException {
        this.delegatePlayer.setDataSource(context, uri);
    }

    @Override
    public final void setDataSource(final FileDescriptor fd)
            throws IOException {
        this.delegatePlayer.setDataSource(fd);
    }

    @Override
    public final void setDataSource(final FileDescriptor fd, final long offset, final long length)
            throws IOException {
        this.delegatePlayer.setDataSource(fd, offset, length);
    }

    @Override
    public final void setDataSource(final String path)
            throws IOException {
        this.delegatePlayer.setDataSource(path);
    }

    @Override
    public final void setSurface(final Surface surface) {
        try {
            AgentLog.info(logTag, "Calling setSurface on the delegated player");
            // getDeclaredMethod finds only methods declared directly on MediaPlayer, not inherited
            // ones. A missing method, an access failure, or an exception thrown by the delegate
            // (wrapped in InvocationTargetException) all end up as DRMAgentException, with only
            // the message logged.
            MediaPlayer.class.getDeclaredMethod("setSurface", Surface.class).invoke(this.delegatePlayer, surface);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling setSurfaceMethod on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setSurfaceMethod on the delegated player");
        }
    }

    @Override
    public final void setDataSource(final Context context, final Uri uri, final Map<String, String> headers) {
        try {
            // Because the call is reflective, this overload declares no IOException. I/O failures
            // inside the delegate surface as DRMAgentException instead.
            MediaPlayer.class.getDeclaredMethod("setDataSource", Context.class, Uri.class, Map.class).invoke(this.delegatePlayer, context, uri, headers);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling setDataSource on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setDataSource on the delegated player");
        }
    }

    @Override
    public final void setDisplay(final SurfaceHolder sh) {
        try {
            // Only IllegalStateException is logged and ignored here; any other exception from the
            // delegate reaches the caller.
            this.delegatePlayer.setDisplay(sh);
        }
        catch (final IllegalStateException e) {
            AgentLog.logException(logTag, "Called setDisplay() while player in illegal state", e);
        }
    }

    @Override
    public final void setLooping(final boolean looping) {
        this.delegatePlayer.setLooping(looping);
    }

    @Override
    public final void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public final void onBufferingUpdate(final MediaPlayer ignore, final int percent) {
                            final String logTag = DelegatingMediaPlayer.logTag;
                            listener.onBufferingUpdate(DelegatingMediaPlayer.this, percent);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(delegatePlayer, this, listener);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    delegatePlayer.setOnBufferingUpdateListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(this.delegatePlayer, this, (MediaPlayer.OnBufferingUpdateListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        switch (_playerType) {
            case EXOPLAYER:
            case ANDROID_NATIVE:
                // This setter uses a single switch for both cases: a null listener passes null
                // instead of an adapter, and the adapter forwards the client's boolean result to
                // the delegate.
                delegatePlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
                    @Override
                    public final boolean onInfo(final MediaPlayer ignore, final int what, final int extra) {
                        final String logTag = DelegatingMediaPlayer.logTag;
                        final Object[] args = { what, extra };
                        return listener.onInfo(DelegatingMediaPlayer.this, what, extra);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                // The parameter's static type OnInfoListener selects the info overload of
                // bindListener even when listener is null, so no cast is needed here.
                LifeVibesListenerBinder.bindListener(delegatePlayer, this, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public final android.media.MediaPlayer retrieveMediaPlayer() {
        // Only ANDROID_NATIVE and NXP_LIFEVIBES expose the underlying android.media.MediaPlayer.
        // EXOPLAYER and any other type get null.
        switch (_playerType) {
            case ANDROID_NATIVE:
            case NXP_LIFEVIBES:
                return delegatePlayer.retrieveMediaPlayer();
            default:
                return null;
        }
    }

    @Override
    public final void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    this.delegatePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public final void onSeekComplete(final MediaPlayer ignore) {
                            final String logTag = DelegatingMediaPlayer.logTag;
                            listener.onSeekComplete(DelegatingMediaPlayer.this);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(this.delegatePlayer, this, listener);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    this.delegatePlayer.setOnSeekCompleteListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(this.delegatePlayer, this, (MediaPlayer.OnSeekCompleteListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void setScreenOnWhilePlaying(final boolean screenOn) {
        this.delegatePlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public final void setVolume(final float leftVolume, final float rightVolume) {
        this.delegatePlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public final void setWakeMode(final Context context, final int mode) {
        this.delegatePlayer.setWakeMode(context, mode);
    }

    @Override
    public final void selectTrack(final int index) {
        this.delegatePlayer.selectTrack(index);
    }

    @Override
    public final void deselectTrack(final int index) {
        this.delegatePlayer.deselectTrack(index);
    }

    @Override
    public final void setVideoScalingMode(final int scalingMode) {
        try {
            // The int.class parameter must match the declared signature exactly; a boxed
            // Integer.class lookup would not find the method.
            MediaPlayer.class.getDeclaredMethod("setVideoScalingMode", int.class).invoke(delegatePlayer, scalingMode);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling setVideoScalingMode on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setVideoScalingMode on the delegated player");
        }
    }

    @Override
    public final void setAuxEffectSendLevel(final float level) {
        try {
            MediaPlayer.class.getDeclaredMethod("setAuxEffectSendLevel", float.class).invoke(delegatePlayer, level);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling setAuxEffectSendLevel on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setAuxEffectSendLevel on the delegated player");
        }
    }

    @Override
    public final void setAudioSessionId(final int sessionId) {
        try {
            MediaPlayer.class.getDeclaredMethod("setAudioSessionId", int.class).invoke(delegatePlayer, sessionId);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling setAudioSessionId on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setAudioSessionId on the delegated player");
        }
    }

    @Override
    public final int getAudioSessionId() {
        try {
            // invoke returns the int result boxed as an Integer. A null result maps to 0, and any
            // reflective failure becomes DRMAgentException.
            final Integer val = (Integer) MediaPlayer.class.getDeclaredMethod("getAudioSessionId").invoke(this.delegatePlayer);
            return val == null ? 0 : val;
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling attachAuxEffect on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling attachAuxEffect on the delegated player");
        }
    }

    @Override
    public final void attachAuxEffect(final int effectId) {
        try {
            MediaPlayer.class.getDeclaredMethod("attachAuxEffect", int.class).invoke(delegatePlayer, effectId);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling attachAuxEffect on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling attachAuxEffect on the delegated player");
        }
    }

    @Override
    public final void addTimedTextSource(final String path, final String mimeType) {
        try {
            MediaPlayer.class.getDeclaredMethod("addTimedTextSource", String.class, String.class).invoke(delegatePlayer, path, mimeType);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling addTimedTextSource on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling addTimedTextSource on the delegated player");
        }
    }

    @Override
    public final void addTimedTextSource(final FileDescriptor fd, final long offset, final long length, final String mimeType) {
        try {
            // The lookup uses primitive long.class for offset and length, matching the declared
            // signature. The arguments are boxed by invoke and unboxed again for the call.
            MediaPlayer.class.getDeclaredMethod("addTimedTextSource", FileDescriptor.class, long.class, long.class, String.class).invoke(delegatePlayer, fd, offset, length, mimeType);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling addTimedTextSource on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling addTimedTextSource on the delegated player");
        }
    }

    @Override
    public final void addTimedTextSource(final FileDescriptor fd, final String mimeType) {
        try {
            MediaPlayer.class.getDeclaredMethod("addTimedTextSource", FileDescriptor.class, String.class).invoke(delegatePlayer, fd, mimeType);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling addTimedTextSource on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling addTimedTextSource on the delegated player");
        }
    }

    @Override
    public final void addTimedTextSource(final Context context, final Uri uri, final String mimeType) {
        try {
            // Each addTimedTextSource overload looks up its own exact parameter list, so one
            // overload failing has no effect on the others.
            MediaPlayer.class.getDeclaredMethod("addTimedTextSource", Context.class, Uri.class, String.class).invoke(delegatePlayer, context, uri, mimeType);
        }
        catch (final Exception e) {
            AgentLog.error(logTag, "Error calling addTimedTextSource on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling addTimedTextSource on the delegated player");
        }
    }

    @Override
    public final MediaPlayer.TrackInfo[] getTrackInfo() {
        return this.delegatePlayer.getTrackInfo();
    }

    @Override
    public final void setNextMediaPlayer(final MediaPlayer next) {
        // The next player is passed on exactly as given. If the caller supplies another wrapper,
        // the delegate receives the wrapper rather than that wrapper's own delegate.
        this.delegatePlayer.setNextMediaPlayer(next);
    }

    @Override
    public final void setOnTimedTextListener(final MediaPlayer.OnTimedTextListener listener) {
        if (listener != null) {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    this.delegatePlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                        @Override
                        public final void onTimedText(final MediaPlayer ignore, final TimedText text) {
                            // Timed text events reach the client with this wrapper in place of the
                            // delegate, as with the other adapters.
                            listener.onTimedText(DelegatingMediaPlayer.this, text);
                        }
                    });
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(this.delegatePlayer, this, listener);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (_playerType) {
                case EXOPLAYER:
                case ANDROID_NATIVE:
                    this.delegatePlayer.setOnTimedTextListener(null);
                    break;
                case NXP_LIFEVIBES:
                    LifeVibesListenerBinder.bindListener(this.delegatePlayer, this, (MediaPlayer.OnTimedTextListener) null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The simple class name serves as the tag for every log call in this class, including those
     * made inside the anonymous adapters and the reset thread.
     */
    public static String logTag = DelegatingMediaPlayer.class.getSimpleName();
    /**
     * Taken only inside release, around its teardown steps.
     */
    private Lock stateLock = new ReentrantLock();
    /**
     * Written at the end of a successful release under stateLock, but read at the start of release
     * before the lock is taken.
     */
    private boolean released = false;
}

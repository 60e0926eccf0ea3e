/*
 * Runs a MediaPlaybackEngine on a dedicated control thread with its own Looper and talks to it
 * only through Handler messages. Command methods post to the command handler on that thread. The
 * engine's events, raised there, are posted back to a callback handler on the thread that built
 * the host, where dispatchMessage passes them to the listener. The constructor blocks until the
 * control thread has created the engine and the command handler, so controlHandler is set once it
 * returns. Values are packed into ints: volume is scaled by 1024 and engine states travel as
 * ordinals.
 */
package uk.co.quarator.android.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

// creates control thread and MediaPlayerEngine instance
public class PlayerHost {
    static final String TAG = "uk.co.quarator.android.a.a.d";
    protected MediaPlaybackEngine player = null;
    private Context appContext;
    private MediaPlaybackEngine.EngineListener listener = null;
    private int audioSessionId = 0;
    private Handler callbackHandler;
    private Handler controlHandler;
    private Thread controlThread;
    /**
     * Handshake flag and monitor shared by the constructor and the control thread.
     */
    private AtomicBoolean threadReady = new AtomicBoolean(false);

    public PlayerHost(Context context) {
        appContext = context.getApplicationContext();

        // Bound to the constructing thread's Looper, so that thread must have one; every engine
        // event is replayed there.
        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PlayerHost.this.dispatchMessage(msg);
            }
        };
        startControlThread();
    }

    private void startControlThread() {
        controlThread = new Thread() {
            @Override
            public void run() {
                runControlLoop();
            }
        };

        controlThread.setName("MPControlThread" + controlThread.getId());
        threadReady.set(false);
        controlThread.start(); // run will be called on background thread

        // Wait for thread to initialise handler and be ready before returning
        awaitThreadReady();
    }

    /**
     * Rechecks the flag in a loop, so a spurious wake-up keeps waiting; an interrupt is printed
     * and the wait goes on.
     */
    private void awaitThreadReady() {
        synchronized (threadReady) {
            while (!threadReady.get()) {
                try {
                    threadReady.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looper.prepare must come first because the engine and the command handler both create
     * Handlers bound to this thread. loop() blocks until M_RELEASE quits it.
     */
    private void runControlLoop() {
        Looper.prepare();
        player = new MediaPlaybackEngine(appContext);
        player.setListener(playerCallbacks);
        controlHandler = new PlayerCommandHandler(player);
        signalThreadReady();
        Looper.loop();
        LogFlags.debug(TAG, "Control Thread finishing");
    }

    /**
     * The notify is made under the monitor the waiter checks in, so it cannot fall between the
     * waiter's check and its wait.
     */
    private void signalThreadReady() {
        threadReady.set(true);
        synchronized (threadReady) {
            threadReady.notifyAll();
        }
    }

    // message types; commands go to the control handler, events to the callback handler
    private static final int M_SETSOURCE = 1;
    /**
     * Each handler reads only the codes of its own direction, so equal values across the two sets
     * do not clash.
     */
    private static final int M_SETSTATE = 1;
    private static final int M_COMPLETION = 2;
    private static final int M_POSITIONUPDATE = 4;
    private static final int M_ERROR = 5;
    private static final int M_START = 6;
    private static final int M_STOP = 7;
    private static final int M_SEEKTO = 9;
    private static final int M_RELEASE = 10;
    private static final int M_VOLUME = 11;

    public void setSource(MediaSource source) {
        Message.obtain(controlHandler, M_SETSOURCE, source)
                .sendToTarget();
    }

    // called on "client" thread, not control thread
    public void dispatchMessage(Message msg) {
        // Every event message carries the playable id in obj.
        String playableId = (String) msg.obj;

        switch (msg.what) {
            case M_SETSTATE:
                // Ordinals are turned back into states by index, so both ends rely on the same
                // enum order.
                MediaPlaybackEngine.EngineState newState = MediaPlaybackEngine.EngineState.values()[msg.arg1];
                MediaPlaybackEngine.EngineState oldState = MediaPlaybackEngine.EngineState.values()[msg.arg2];
                if (newState == MediaPlaybackEngine.EngineState.STARTED) {
                    // Only STARTED events carry the session id, under the ASID key.
                    audioSessionId = msg.getData().getInt("ASID");
                }
                listener.onStateChanged(playableId, newState, oldState);
                break;

            case M_COMPLETION:
                listener.onCompletion(playableId);
                break;

            case M_POSITIONUPDATE:
                listener.onPositionUpdate(playableId, msg.arg1, msg.arg2);
                break;

            case M_ERROR:
                listener.onError(playableId);
                break;
        }
    }

    public void setListener(MediaPlaybackEngine.EngineListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Commands run on the control thread one at a time, in the order sent.
        controlHandler.sendEmptyMessage(M_START);
    }

    public void stop() {
        controlHandler.sendEmptyMessage(M_STOP);
    }

    public void seekTo(int position) {
        Message.obtain(controlHandler, M_SEEKTO, position, 0)
                .sendToTarget();
    }

    public void setVolume(float vol) {
        // Example: 0.5 becomes 512 and decodes back to 0.5. 0.3 becomes 307 after truncation and
        // decodes to about 0.2998.
        Message.obtain(controlHandler, M_VOLUME, (int) (vol * 1024.0f), 0)
                .sendToTarget();
    }

    public void release() {
        Message.obtain(controlHandler, M_RELEASE)
            .sendToTarget();
    }

    // Callback handler is conventionally called for events
    // on the issuing thread but here it's two-hop in that we get the
    // callback on the control thread so we replay it on the user thread
    private MediaPlaybackEngine.EngineListener playerCallbacks = new MediaPlaybackEngine.EngineListener() {
        @Override
        public void onStateChanged(String playableId, MediaPlaybackEngine.EngineState newState, MediaPlaybackEngine.EngineState oldState) {
            Message msg = Message.obtain(
                    callbackHandler, M_SETSTATE, newState.ordinal(), oldState.ordinal(), playableId);
            if (newState == MediaPlaybackEngine.EngineState.STARTED) {
                // Read on the control thread at the moment the engine reports STARTED.
                int asid = player.getAudioSessionId();
                Bundle bundle = new Bundle();
                bundle.putInt("ASID", asid);
                msg.setData(bundle);
            }

            msg.sendToTarget();
            LogFlags.debug(TAG, "STATECHANGE FixWrapperStateChange: " + oldState + "->" + newState);
        }

        @Override
        public void onCompletion(String playableId) {
            Message.obtain(callbackHandler, M_COMPLETION, playableId)
                    .sendToTarget();
        }

        @Override
        public void onPositionUpdate(String playableId, int pos, int duration) {
            Message.obtain(callbackHandler, M_POSITIONUPDATE, pos, duration, playableId)
                    .sendToTarget();
        }

        @Override
        public void onError(String playableId) {
            Message.obtain(callbackHandler, M_ERROR, playableId)
                    .sendToTarget();
        }
    };

    // dispatch messages to player engine

    private static class PlayerCommandHandler extends Handler {
        private MediaPlaybackEngine player;

        /**
         * Created on the control thread after Looper.prepare, so it handles commands on that
         * thread.
         */
        public PlayerCommandHandler(MediaPlaybackEngine player) {
            this.player = player;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case M_SETSOURCE:
                    MediaSource source = (MediaSource) msg.obj;
                    player.setMediaSource(source);
                    break;

                case M_START:
                    player.start();
                    break;

                case M_STOP:
                    player.stop();
                    break;

                case M_SEEKTO:
                    player.seekTo(msg.arg1);
                    break;

                // Stops the engine, drops it and quits the loop, so no later command reaches the
                // engine and runControlLoop returns.
                case M_RELEASE:
                    player.stop();
                    player = null;
                    Looper.myLooper().quit();
                    break;

                case M_VOLUME:
                    // Reverses setVolume's scaling by 1024.
                    float vol = (float)msg.arg1 / 1024.f;
                    player.setVolume(vol);
                    break;
            }

        }
    }
}

/*
 * Decorates another PlayerListener so each registered listener is held only weakly and called on
 * an Executor. Every add method wraps the caller's listener in an object holding only a
 * WeakReference to it, registers that wrapper with the delegate, and records it in a WeakHashMap
 * keyed by the original listener. The matching remove method looks the wrapper up there and hands
 * it to the delegate. When the delegate fires a wrapper callback, the wrapper queues a task that
 * reads the weak reference and calls the listener only if it has not been collected.
 */
package uk.co.quarator.smpan;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.ProgressEvent;

public class WeakPlayerListener implements PlayerListener {
    /**
     * Each map below goes from a caller's listener to its wrapper. WeakHashMap holds its keys
     * weakly, and a wrapper reaches its listener only through a WeakReference, so an entry does
     * not keep its key alive and disappears once the caller drops the listener.
     */
    private Map<ProgressListener, ProgressListener> progressWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.SeekingListener, PlayerEvents.SeekingListener> seekingWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.PlayingListener, PlayerEvents.PlayingListener> playingWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.PausedListener, PlayerEvents.PausedListener> pausedWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.EndedListener, PlayerEvents.EndedListener> endedWrappers = new WeakHashMap<>();
    private Map<StatusListener, StatusListener> statusWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.LoadingListener, PlayerEvents.LoadingListener> loadingWrappers = new WeakHashMap<>();
    private Map<LifecycleListener, LifecycleListener> lifecycleWrappers = new WeakHashMap<>();
    private Map<MediaListener, MediaListener> mediaWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.CompletionListener, PlayerEvents.CompletionListener> completionWrappers = new WeakHashMap<>();
    private Map<PlayerEvents.ErrorListener, PlayerEvents.ErrorListener> errorWrappers = new WeakHashMap<>();
    /**
     * Receives only wrappers, never the caller's listeners, so it holds no strong reference to
     * them through this class.
     */
    private PlayerListener delegate;
    /**
     * Every callback runs as a task here, so listeners are called on whatever thread the executor
     * chooses rather than directly from the delegate's call.
     */
    private Executor executor;

    /**
     * Registers nothing with the delegate until an add method is called.
     */
    public WeakPlayerListener(PlayerListener delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    /**
     * Wraps and registers in that order, so if the delegate's add throws, no map entry is
     * recorded. The snapshot is captured when progress() fires, but listener.get() runs only when
     * the task runs, so a listener collected in between is skipped.
     */
    @Override
    public void addProgressListener(final ProgressListener progressListener) {
        final WeakReference<ProgressListener> listener = new WeakReference<>(progressListener);
        ProgressListener wrapper = new ProgressListener() {
            @Override
            public void progress(final PlaybackSnapshot playbackSnapshot) {
                // Whether this returns before the listener runs depends on the executor, since
                // execute may run the task on the calling thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Read once into a local so the null check and the call see the same
                        // referent; once the listener is collected, the wrapper stays registered
                        // and each task ends here doing nothing.
                        ProgressListener p = listener.get();
                        if (p != null) {
                            p.progress(playbackSnapshot);
                        }
                    }
                });
            }
        };


        // Adding the same listener twice registers two wrappers with the delegate, while this map
        // keeps only the second.
        delegate.addProgressListener(wrapper);
        progressWrappers.put(progressListener, wrapper);

    }

    /**
     * Leaves the map entry in place; it goes when the caller's listener becomes unreachable. For a
     * listener never added, get returns null and null is passed to the delegate.
     */
    @Override
    public void removeProgressListener(ProgressListener progressListener) {
        delegate.removeProgressListener(progressWrappers.get(progressListener));
    }

    /**
     * Same wrapping as progress; onSeekStarted() has no arguments, so the task needs only the weak
     * reference.
     */
    @Override
    public void addSeekingListener(final PlayerEvents.SeekingListener seekingListener) {
        final WeakReference<PlayerEvents.SeekingListener> listener = new WeakReference<>(seekingListener);
        PlayerEvents.SeekingListener wrapper = new PlayerEvents.SeekingListener() {
            @Override
            public void onSeekStarted() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.SeekingListener s = listener.get();
                        if (s != null) {
                            s.onSeekStarted();
                        }
                    }
                });
            }
        };

        delegate.addSeekingListener(wrapper);
        seekingWrappers.put(seekingListener, wrapper);
    }

    @Override
    public void removeSeekingListener(PlayerEvents.SeekingListener seekingListener) {
        // Looks the wrapper up by the caller's listener, since the delegate only knows the
        // wrapper.
        delegate.removeSeekingListener(seekingWrappers.get(seekingListener));
    }

    /**
     * One wrapper serves both playing() and leavingPlaying(), each queued as its own task, so
     * their relative order depends on how the executor orders tasks.
     */
    @Override
    public void addPlayingListener(final PlayerEvents.PlayingListener playingListener) {
        final WeakReference<PlayerEvents.PlayingListener> listener = new WeakReference<>(playingListener);
        PlayerEvents.PlayingListener wrapper = new PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.PlayingListener p = listener.get();
                        if (p != null) {
                            p.playing();
                        }
                    }
                });
            }

            @Override
            public void leavingPlaying() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the weak reference again in its own task rather than reusing the
                        // result from playing(), so a listener collected between the two tasks
                        // gets only the first call.
                        PlayerEvents.PlayingListener p = listener.get();
                        if (p != null) {
                            p.leavingPlaying();
                        }
                    }
                });
            }
        };


        delegate.addPlayingListener(wrapper);
        playingWrappers.put(playingListener, wrapper);
    }

    @Override
    public void removePlayingListener(PlayerEvents.PlayingListener playingListener) {
        delegate.removePlayingListener(playingWrappers.get(playingListener));
    }

    /**
     * onPaused() is forwarded as a no-argument task; the delegate decides which events trigger it.
     */
    @Override
    public void addPausedListener(final PlayerEvents.PausedListener pausedListener) {
        final WeakReference<PlayerEvents.PausedListener> listener = new WeakReference<>(pausedListener);
        PlayerEvents.PausedListener wrapper = new PlayerEvents.PausedListener() {
            @Override
            public void onPaused() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.PausedListener p = listener.get();
                        if (p != null) {
                            p.onPaused();
                        }
                    }
                });
            }
        };
        delegate.addPausedListener(wrapper);
        pausedWrappers.put(pausedListener, wrapper);
    }

    @Override
    public void removePausedListener(PlayerEvents.PausedListener pausedListener) {
        delegate.removePausedListener(pausedWrappers.get(pausedListener));
    }

    /**
     * ended() follows the same pattern: a captured weak reference and a null check when the task
     * runs.
     */
    @Override
    public void addEndedListener(final PlayerEvents.EndedListener endedListener) {
        final WeakReference<PlayerEvents.EndedListener> listener = new WeakReference<>(endedListener);
        PlayerEvents.EndedListener wrapper = new PlayerEvents.EndedListener() {
            @Override
            public void ended() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.EndedListener p = listener.get();
                        if (p != null) {
                            p.ended();
                        }
                    }
                });
            }
        };
        delegate.addEndedListener(wrapper);
        endedWrappers.put(endedListener, wrapper);
    }

    @Override
    public void removeEndedListener(PlayerEvents.EndedListener endedListener) {
        delegate.removeEndedListener(endedWrappers.get(endedListener));
    }

    /**
     * The PlaybackModeChange is a final parameter captured by the task, so the listener gets the
     * instance the delegate passed even if the task runs later.
     */
    @Override
    public void addStatusListener(final StatusListener statusListener) {
        final WeakReference<StatusListener> listener = new WeakReference<>(statusListener);
        StatusListener wrapper = new StatusListener() {
            @Override
            public void onStatusChanged(final PlaybackModeChange statusChange) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        StatusListener s = listener.get();
                        if (s != null) {
                            s.onStatusChanged(statusChange);
                        }
                    }
                });
            }
        };
        delegate.addStatusListener(wrapper);
        statusWrappers.put(statusListener, wrapper);
    }

    @Override
    public void removeStatusListener(StatusListener statusListener) {
        delegate.removeStatusListener(statusWrappers.get(statusListener));
    }

    /**
     * Both callbacks share one weak reference, so once the listener is collected both become empty
     * tasks.
     */
    @Override
    public void addLoadingListener(final PlayerEvents.LoadingListener loadingListener) {
        final WeakReference<PlayerEvents.LoadingListener> listener = new WeakReference<>(loadingListener);
        PlayerEvents.LoadingListener wrapper = new PlayerEvents.LoadingListener() {
            @Override
            public void onLoadStarted() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.LoadingListener s = listener.get();
                        if (s != null) {
                            s.onLoadStarted();
                        }
                    }
                });
            }

            @Override
            public void onLoadStopped() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same re-read as onLoadStarted; each task checks for collection on its
                        // own.
                        PlayerEvents.LoadingListener s = listener.get();
                        if (s != null) {
                            s.onLoadStopped();
                        }
                    }
                });
            }
        };
        delegate.addLoadingListener(wrapper);
        loadingWrappers.put(loadingListener, wrapper);
    }

    @Override
    public void removeLoadingListener(PlayerEvents.LoadingListener loadingListener) {
        delegate.removeLoadingListener(loadingWrappers.get(loadingListener));
    }

    /**
     * Each of the four lifecycle callbacks is queued separately; none carries data, so the tasks
     * capture only the weak reference.
     */
    @Override
    public void addLifecycleListener(final LifecycleListener lifecycleListener) {
        final WeakReference<LifecycleListener> listener = new WeakReference<>(lifecycleListener);
        LifecycleListener wrapper = new LifecycleListener() {
            @Override
            public void onPreparing() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LifecycleListener l = listener.get();
                        if (l != null) {
                            l.onPreparing();
                        }
                    }
                });
            }

            @Override
            public void onReady() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LifecycleListener l = listener.get();
                        if (l != null) {
                            l.onReady();
                        }
                    }
                });
            }

            @Override
            public void onStopping() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LifecycleListener l = listener.get();
                        if (l != null) {
                            l.onStopping();
                        }
                    }
                });
            }

            @Override
            public void onReleased() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LifecycleListener l = listener.get();
                        if (l != null) {
                            l.onReleased();
                        }
                    }
                });
            }
        };
        // lifecycleWrappers receives its entry after delegate registration, as in the other add
        // methods.
        delegate.addLifecycleListener(wrapper);
        lifecycleWrappers.put(lifecycleListener,wrapper);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener lifecycleListener) {
        // Passes the stored wrapper, since that is the object the delegate registered.
        delegate.removeLifecycleListener(lifecycleWrappers.get(lifecycleListener));
    }

    /**
     * The ProgressEvent is captured as a final parameter and delivered unchanged when the task
     * runs.
     */
    @Override
    public void addMediaListener(final MediaListener mediaListener) {
        final WeakReference<MediaListener> listener = new WeakReference<>(mediaListener);
        MediaListener wrapper = new MediaListener() {
            @Override
            public void onMediaChanged(final ProgressEvent progressEvent) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A media listener that has been collected misses the change, and nothing
                        // replays it.
                        MediaListener m = listener.get();
                        if (m != null) {
                            m.onMediaChanged(progressEvent);
                        }
                    }
                });
            }
        };
        delegate.addMediaListener(wrapper);
        mediaWrappers.put(mediaListener, wrapper);
    }

    @Override
    public void removeMediaListener(MediaListener mediaListener) {
        delegate.removeMediaListener(mediaWrappers.get(mediaListener));
    }

    /**
     * onCompleted() is queued as a no-argument task behind the same weak lookup.
     */
    @Override
    public void addCompletionListener(final PlayerEvents.CompletionListener completionListener) {
        final WeakReference<PlayerEvents.CompletionListener> listener = new WeakReference<>(completionListener);
        PlayerEvents.CompletionListener wrapper = new PlayerEvents.CompletionListener() {
            @Override
            public void onCompleted() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.CompletionListener d = listener.get();
                        if (d != null) {
                            d.onCompleted();
                        }
                    }
                });
            }
        };
        delegate.addCompletionListener(wrapper);
        completionWrappers.put(completionListener, wrapper);
    }

    @Override
    public void removeCompletionListener(PlayerEvents.CompletionListener completionListener) {
        delegate.removeCompletionListener(completionWrappers.get(completionListener));
    }

    /**
     * Both error callbacks share one weak reference and one map entry; details are captured per
     * call, so each queued task delivers the details of the call that queued it.
     */
    @Override
    public void addErrorListener(final PlayerEvents.ErrorListener errorListener) {
        final WeakReference<PlayerEvents.ErrorListener> listener = new WeakReference<>(errorListener);
        PlayerEvents.ErrorListener wrapper = new PlayerEvents.ErrorListener() {
            // Delivered through the executor, like error() below.
            @Override
            public void leavingError() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.ErrorListener e = listener.get();
                        if (e != null) {
                            e.leavingError();
                        }
                    }
                });
            }

            // error() is queued through the same executor as leavingError() above, so their
            // relative order follows how that executor orders tasks.
            @Override
            public void error(final ErrorDetails details) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerEvents.ErrorListener e = listener.get();
                        if (e != null) {
                            e.error(details);
                        }
                    }
                });
            }
        };
        delegate.addErrorListener(wrapper);
        errorWrappers.put(errorListener, wrapper);
    }

    @Override
    public void removeErrorListener(PlayerEvents.ErrorListener errorListener) {
        // Removes both error callbacks at once, because the delegate registered them as a single
        // wrapper.
        delegate.removeErrorListener(errorWrappers.get(errorListener));
    }
}

/*
 * Subscribes to eight event types on a shared EventBus and turns each published event into a log
 * line for the given EventLogger; the ResolutionLogger it creates adds a ninth subscription.
 * Everything happens in the constructor: it logs a start line, stores the bus, then registers the
 * listeners, each kept in a field so it stays referenced as long as this object. Each listener
 * wraps its event in an anonymous LogMessage, so the text is built only when the logger calls
 * getMessage and reflects the event's state at that moment; with EventLogger.NO_OP it is never
 * built.
 */
package uk.co.quarator.smpan.logging;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.player.events.FatalErrorEvent;
import uk.co.quarator.smpan.player.events.MediaResolvedEvent;
import uk.co.quarator.smpan.player.events.SeekRequest;
import uk.co.quarator.smpan.playback.ContentSession;
import uk.co.quarator.smpan.playback.MediaUrl;
import uk.co.quarator.smpan.playback.model.ProgressEvent;
import uk.co.quarator.smpan.i.state.StateTransition;

public final class PlaybackLogger {

    /**
     * Bus shared by every subscription below; it must be assigned before any subscribe method
     * runs, because they all read this field.
     */
    private final EventBus eventBus;
    private final ResolutionLogger resolutionLogger;

    /**
     * Each field holds the listener registered for the event type in its generic parameter,
     * keeping that listener referenced for this object's lifetime.
     */
    private EventBus.Listener<MediaResolvedEvent> mediaResolvedSubscriber;
    private EventBus.Listener<StateTransition> playerStateSubscriber;
    private EventBus.Listener<ContentSession> initialErrorSubscriber;
    private EventBus.Listener<MediaUrl> sampleErrorSubscriber;
    private EventBus.Listener<SeekRequest> resolverErrorSubscriber;
    private EventBus.Listener<FatalErrorEvent> cdnFailoverSubscriber;
    private EventBus.Listener<ProgressEvent> stateEventSubscriber;
    private EventBus.Listener<SnapshotEvent> progressSubscriber;

    public PlaybackLogger(EventLogger eventLogger, EventBus eventBus) {
        // Runs before the fields are set because it uses only the parameter; the start line is
        // logged even if a later subscription throws.
        logStarted(eventLogger);
        this.eventBus = eventBus;
        // Creates a separate logger that subscribes to ResolutionEvent on the same bus; its
        // reference is kept in a final field.
        this.resolutionLogger = new ResolutionLogger(eventLogger, eventBus);
        subscribeMediaResolved(eventLogger);
        subscribePlayerState(eventLogger);
        subscribeInitialErrors(eventLogger);
        subscribeSampleErrors(eventLogger);
        subscribeResolverErrors(eventLogger);
        subscribeCdnFailover(eventLogger);
        subscribeStateEvents(eventLogger);
        subscribeProgress(eventLogger);
    }

    /**
     * Logs every SnapshotEvent as "Current Media Progress: " plus its snapshot's toString; a null
     * progress field throws when the message is read.
     */
    private void subscribeProgress(final EventLogger eventLogger) {
        progressSubscriber = new EventBus.Listener<SnapshotEvent>() {
            @Override
            public void invoke(final SnapshotEvent progressEvent) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "Current Media Progress: " + progressEvent.progress.toString();
                    }
                });

            }

        };

        eventBus.subscribe(SnapshotEvent.class, progressSubscriber);
    }

    /**
     * Logs each ProgressEvent using only its own toString, with no prefix.
     */
    private void subscribeStateEvents(final EventLogger eventLogger) {
        stateEventSubscriber = new EventBus.Listener<ProgressEvent>() {
            @Override
            public void invoke(final ProgressEvent progressEvent) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return progressEvent.toString();
                    }
                });
            }
        };

        eventBus.subscribe(ProgressEvent.class, stateEventSubscriber);
    }

    /**
     * Logs each FatalErrorEvent's reason after the "CDN failover failure: " prefix; string
     * concatenation renders a null reason as "null".
     */
    private void subscribeCdnFailover(final EventLogger eventLogger) {
        cdnFailoverSubscriber = new EventBus.Listener<FatalErrorEvent>() {
            @Override
            public void invoke(final FatalErrorEvent failure) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "CDN failover failure: " + failure.reason;
                    }
                });
            }
        };

        eventBus.subscribe(FatalErrorEvent.class, cdnFailoverSubscriber);
    }

    /**
     * Sends one fixed start line carrying the library's version text; it is called once, from the
     * constructor.
     */
    private void logStarted(EventLogger eventLogger) {
        eventLogger.log(new EventLogger.LogMessage() {
            @Override
            public String getMessage() {
                return "SMP-AN started 38.0.0";
            }
        });
    }

    /**
     * Logs the url field of every MediaUrl published on the bus, under the sample error label.
     */
    private void subscribeSampleErrors(final EventLogger eventLogger) {
        sampleErrorSubscriber = new EventBus.Listener<MediaUrl>() {
            @Override
            public void invoke(final MediaUrl mediaUrl) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "Sample getRendererBuilderFor error: " + mediaUrl.url;
                    }
                });
            }
        };

        eventBus.subscribe(MediaUrl.class, sampleErrorSubscriber);
    }

    /**
     * Logs the session id of every ContentSession published on the bus, under the initial error
     * label.
     */
    private void subscribeInitialErrors(final EventLogger eventLogger) {
        initialErrorSubscriber = new EventBus.Listener<ContentSession>() {
            @Override
            public void invoke(final ContentSession contentSession) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "Initial getRendererBuilderFor error: " + contentSession.getSessionId();
                    }
                });
            }
        };
        eventBus.subscribe(ContentSession.class, initialErrorSubscriber);
    }

    /**
     * Logs two messages for each MediaResolvedEvent, in order: a MediaResolvedLogMessage, then a
     * ResolvedLogMessage built from the event's mediaSelection.
     */
    private void subscribeMediaResolved(final EventLogger eventLogger) {
        mediaResolvedSubscriber = new EventBus.Listener<MediaResolvedEvent>() {
            @Override
            public void invoke(final MediaResolvedEvent mediaResolved) {
                eventLogger.log(new MediaResolvedLogMessage());
                // ResolvedLogMessage formats mediaSelection only when it is read, so a null
                // selection throws at that point rather than here.
                eventLogger.log(new ResolvedLogMessage(mediaResolved.mediaSelection));
            }
        };

        eventBus.subscribe(MediaResolvedEvent.class, mediaResolvedSubscriber);
    }

    /**
     * Logs only the transition's from field, prefixed with "PLAYER STATE : ".
     */
    private void subscribePlayerState(final EventLogger eventLogger) {
        playerStateSubscriber = new EventBus.Listener<StateTransition>() {
            @Override
            public void invoke(final StateTransition stateTransition) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "PLAYER STATE : " + stateTransition.from;
                    }
                });
            }
        };
        eventBus.subscribe(StateTransition.class, playerStateSubscriber);
    }

    /**
     * Logs each SeekRequest's reason under the MediaResolver error label; reason.toString is
     * called explicitly, so a null reason throws when the message is read, unlike plain
     * concatenation.
     */
    private void subscribeResolverErrors(final EventLogger eventLogger) {
        resolverErrorSubscriber = new EventBus.Listener<SeekRequest>() {
            @Override
            public void invoke(final SeekRequest seekRequest) {
                eventLogger.log(new EventLogger.LogMessage() {
                    @Override
                    public String getMessage() {
                        return "MediaResolver Error : " + seekRequest.reason.toString();
                    }
                });
            }
        };
        eventBus.subscribe(SeekRequest.class, resolverErrorSubscriber);
    }
}

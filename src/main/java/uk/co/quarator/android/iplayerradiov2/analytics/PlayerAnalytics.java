/*
 * Turns player events such as play, pause, skip, next and previous item, autoplay toggles and
 * full-screen views into StatsReporter page views and actions. Events that need a readable title
 * first load the Programme or PodcastEpisode through a ServiceTask on the shared TaskQueue, then
 * build the title from a string resource inside the completion callback, so tracking for them
 * happens only once that load finishes, and a load that raises an exception is only logged.
 * Programme titles wrap describeProgramme in full_screen_pac, and episode titles put the series
 * and episode titles into full_screen_pac_podcast. Events without a title skip loading and track
 * at once with a null title.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class PlayerAnalytics {
    /**
     * Tag for the debug messages logged when a programme or episode load reports an exception.
     */
    private static final String LOG_TAG = "b";

    private final ProgrammeServices programmeServices;
    /**
     * Queue passed to every programme and episode task this class creates.
     */
    private final TaskQueue dataSource;
    private final PodcastServices podcastServices;

    private final Context context;
    private StatsReporter statsTracker;
    /**
     * Resolved once in the constructor; isParentalControlEnabled is asked again each time a play
     * or pause callback runs, so the current setting decides the label.
     */
    private AppSettings parentalControls;

    /**
     * Takes both service objects out of modelServices and looks up the settings and the
     * StatsReporter instance once, so every later event reuses them.
     */
    public PlayerAnalytics(Context context, ModelServices modelServices, TaskQueue dataSource) {
        this.context = context;
        this.programmeServices = modelServices.getProgrammeServices();
        this.podcastServices = modelServices.getPodcastServices();
        this.dataSource = dataSource;
        this.parentalControls = SettingsLookup.resolveSettings(context);
        this.statsTracker = StatsReporter.getInstance(context);
    }

    /**
     * Tracks the page at once from a description the caller supplies; showProgrammeFullScreen
     * builds the same kind of title from a loaded programme instead.
     */
    public void showFullScreen(String programmeDesc) {
        final String title = context.getString(R.string.full_screen_pac, programmeDesc);
        statsTracker.trackPage(title);
    }

    /**
     * Tracks play with the loaded programme's title. A programme with guidance while parental
     * control is on gets a one-entry label map from the parental lock label name to TRUE; guidance
     * with parental control off, or no guidance, takes the plain four-argument call with no map.
     */
    public void playProgramme(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {
            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String title = context.getString(R.string.full_screen_pac, programmeDescription);
                if (result.hasGuidance() && parentalControls.isParentalControlEnabled()) {
                    HashMap<String, String> labelMap = new HashMap<String, String>();
                    labelMap.put(context.getString(R.string.parental_lock_label_name), "TRUE");
                    statsTracker.trackAction(title, "click", "play", labelMap, queueType);
                } else {
                    statsTracker.trackAction(title, "click", "play", queueType);
                }
            }
        });
    }

	/**
	 * Pause version of playProgramme, with the same parental lock label rule.
	 */
	public void pauseProgramme(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {

            public void whenFinished(Programme result) {
                onProgrammeFinished(result);

            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String title = context.getString(R.string.full_screen_pac, programmeDescription);
                if (result.hasGuidance() && parentalControls.isParentalControlEnabled()) {
                    HashMap<String, String> labelMap = new HashMap<String, String>();
                    labelMap.put(context.getString(R.string.parental_lock_label_name), "TRUE");
                    statsTracker.trackAction(title, "click", "pause", labelMap, queueType);
                } else {
                    statsTracker.trackAction(title, "click", "pause", queueType);
                }
            }
        });
    }


	/**
	 * The programme is loaded only for the guidance check: the action goes out with a null title,
	 * so the loaded data decides just whether the parental lock label is attached.
	 */
	public void playProgrammeNoTitle(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {

            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                if (result.hasGuidance() && parentalControls.isParentalControlEnabled()) {
                    HashMap<String, String> labelMap = new HashMap<String, String>();
                    labelMap.put(context.getString(R.string.parental_lock_label_name), "TRUE");
                    statsTracker.trackAction(null, "click", "play", labelMap, queueType);
                } else {
                    statsTracker.trackAction(null, "click", "play", queueType);
                }
            }
        });
    }

	/**
	 * Pause version of playProgrammeNoTitle, with the same label rule and null title.
	 */
	public void pauseProgrammeNoTitle(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {

            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                if (result.hasGuidance() && parentalControls.isParentalControlEnabled()) {
                    HashMap<String, String> labelMap = new HashMap<String, String>();
                    labelMap.put(context.getString(R.string.parental_lock_label_name), "TRUE");
                    statsTracker.trackAction(null, "click", "pause", labelMap, queueType);
                } else {
                	statsTracker.trackAction(null, "click", "pause", queueType);
                }
            }
        });
    }
	
    /**
     * Sends an untitled play at once, making the same call as sendPlayNoTitle and resumePlay.
     */
    public void sendPlay(PlayQueueType queueType) {
        statsTracker.trackAction(null, "click", "play", queueType);
    }

	/**
	 * Sends an untitled pause at once, making the same call as sendPauseNoTitle.
	 */
	public void sendPause(PlayQueueType queueType) {
		statsTracker.trackAction(null, "click", "pause", queueType);
	}

    /**
     * Loads the programme and tracks its full_screen_pac page; no page is tracked when the load
     * reports an exception.
     */
    public void showProgrammeFullScreen(ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {

            public void whenFinished(Programme result) {
               onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String title = context.getString(R.string.full_screen_pac, programmeDescription);
                statsTracker.trackPage(title);
            }
        });
    }

    /**
     * The id goes to loadPodcastEpisode, and the page title combines the loaded episode's series
     * and episode titles through full_screen_pac_podcast.
     */
    public void showPodcastFullScreen(final String podcastId) {
        loadPodcastEpisode(podcastId, new ModelLoadedListener<PodcastEpisode>() {
            @Override
            public void onModelLoaded(PodcastEpisode podcastEpisode) {
                onEpisodeLoaded(podcastEpisode);
            }

            public void onEpisodeLoaded(PodcastEpisode podcastEpisode) {
                String title = context.getString(R.string.full_screen_pac_podcast, podcastEpisode.getSeriesTitle(), podcastEpisode.getEpisodeTitle());
                statsTracker.trackPage(title);
            }
        });
    }

	/**
	 * Loads nothing, unlike pausePodcastEpisode: the raw episode id fills full_screen_pac
	 * directly, so the title uses the programme format with the id where a programme description
	 * would go.
	 */
	public void pausePodcast(PlayQueueType queueType, String episodeId) {
        String podcastDescription = episodeId;
        String title = context.getString(R.string.full_screen_pac, podcastDescription);
        statsTracker.trackAction(title, "click", "pause", queueType);
    }

    /**
     * Play version of pausePodcast, also titled from the raw episode id.
     */
    public void playPodcast(PlayQueueType queueType, String episodeId) {
        String podcastDescription = episodeId;
        String title = context.getString(R.string.full_screen_pac, podcastDescription);
        statsTracker.trackAction(title, "click", "play", queueType);
    }

    /**
     * Loads the episode, then tracks play under its full_screen_pac_podcast title; podcasts never
     * get the parental lock label.
     */
    public void playPodcastEpisode(final PlayQueueType queueType, String episodeId) {
        loadPodcastEpisode(episodeId, new ModelLoadedListener<PodcastEpisode>() {
            @Override
            public void onModelLoaded(PodcastEpisode podcastEpisode) {
                onEpisodeLoaded(podcastEpisode);
            }

            public void onEpisodeLoaded(PodcastEpisode podcastEpisode) {
                String title = context.getString(R.string.full_screen_pac_podcast, podcastEpisode.getSeriesTitle(), podcastEpisode.getEpisodeTitle());
                statsTracker.trackAction(title, "click", "play", queueType);
            }
        });
    }
    
    /**
     * Pause version of playPodcastEpisode.
     */
    public void pausePodcastEpisode(final PlayQueueType queueType, String episodeId) {
        loadPodcastEpisode(episodeId, new ModelLoadedListener<PodcastEpisode>() {
            @Override
            public void onModelLoaded(PodcastEpisode podcastEpisode) {
                onEpisodeLoaded(podcastEpisode);
            }

            public void onEpisodeLoaded(PodcastEpisode podcastEpisode) {
                String title = context.getString(R.string.full_screen_pac_podcast, podcastEpisode.getSeriesTitle(), podcastEpisode.getEpisodeTitle());
                statsTracker.trackAction(title, "click", "pause", queueType);
            }
        });
    }
    
    /**
     * Untitled play sent at once, the same call as sendPlay.
     */
    public void sendPlayNoTitle(PlayQueueType queueType) {
        statsTracker.trackAction(null, "click", "play", queueType);
    }
    
    /**
     * Untitled pause sent at once, the same call as sendPause.
     */
    public void sendPauseNoTitle(PlayQueueType queueType) {
        statsTracker.trackAction(null, "click", "pause", queueType);
    }
    
    /**
     * Tracks a resume as an ordinary untitled play.
     */
    public void resumePlay(PlayQueueType queueType) {
        statsTracker.trackAction(null, "click", "play", queueType);
    }

	/**
	 * The skip and item-change events all follow one pattern: load, build the title, then send
	 * click with an action name read from a string resource by the helpers near the end of the
	 * class.
	 */
	public void skipForwardProgramme(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {
            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String trackingLabel = context.getString(R.string.full_screen_pac, programmeDescription);
                statsTracker.trackAction(trackingLabel, "click", skipForwardLabel(), queueType);
            }
        });
    }

    /**
     * Backward skip for a programme, using the skip_backward_action_name resource as the action.
     */
    public void skipBackwardProgramme(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {
            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String trackingLabel = context.getString(R.string.full_screen_pac, programmeDescription);
                statsTracker.trackAction(trackingLabel, "click", skipBackwardLabel(), queueType);
            }
        });
    }

    /**
     * Podcast forward skip; the title comes from the loaded episode's series and episode titles.
     */
    public void skipForwardPodcast(final PlayQueueType queueType, String episodeId) {
        loadPodcastEpisode(episodeId, new ModelLoadedListener<PodcastEpisode>() {

            @Override
            public void onModelLoaded(PodcastEpisode modelObject) {
                onEpisodeLoaded(modelObject);
            }

            public void onEpisodeLoaded(PodcastEpisode result) {
                String episodeDescription = context.getString(R.string.full_screen_pac_podcast, result.getSeriesTitle(), result.getEpisodeTitle());
                statsTracker.trackAction(episodeDescription, "click", skipForwardLabel(), queueType);
            }
        });
    }

    /**
     * Podcast backward skip, titled the same way as skipForwardPodcast.
     */
    public void skipBackwardPodcast(final PlayQueueType queueType, String episodeId) {
        loadPodcastEpisode(episodeId, new ModelLoadedListener<PodcastEpisode>() {

            @Override
            public void onModelLoaded(PodcastEpisode modelObject) {
                onEpisodeLoaded(modelObject);
            }

            public void onEpisodeLoaded(PodcastEpisode result) {
                String episodeDescription = context.getString(R.string.full_screen_pac_podcast, result.getSeriesTitle(), result.getEpisodeTitle());
                statsTracker.trackAction(episodeDescription, "click", skipBackwardLabel(), queueType);
            }
        });
    }

    /**
     * Next-item action for a programme, titled with full_screen_pac.
     */
    public void nextItemProgramme(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {
            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String trackingLabel = context.getString(R.string.full_screen_pac, programmeDescription);
                statsTracker.trackAction(trackingLabel, "click", nextItemLabel(), queueType);
            }
        });
    }

	/**
	 * Previous-item action for a programme, titled with full_screen_pac.
	 */
	public void previousItemProgramme(final PlayQueueType queueType, ProgrammeId programmeId) {
        loadProgramme(programmeId, new ServiceTask.WhenFinished<Programme>() {
            public void whenFinished(Programme result) {
                onProgrammeFinished(result);
            }

            public void onProgrammeFinished(Programme result) {
                String programmeDescription = describeProgramme(result);
                String trackingLabel = context.getString(R.string.full_screen_pac, programmeDescription);
                statsTracker.trackAction(trackingLabel, "click", previousItemLabel(), queueType);
            }
        });
    }

    /**
     * Next-item action for a podcast episode, titled with full_screen_pac_podcast.
     */
    public void nextItemPodcast(final PlayQueueType queueType, String episodeId) {
        loadPodcastEpisode(episodeId, new ModelLoadedListener<PodcastEpisode>() {
            @Override
            public void onModelLoaded(PodcastEpisode modelObject) {
                onEpisodeLoaded(modelObject);
            }

            public void onEpisodeLoaded(PodcastEpisode result) {
                String episodeDescription = context.getString(R.string.full_screen_pac_podcast, result.getSeriesTitle(), result.getEpisodeTitle());
                statsTracker.trackAction(episodeDescription, "click", nextItemLabel(), queueType);
            }
        });
    }

    /**
     * Previous-item action for a podcast episode, titled with full_screen_pac_podcast.
     */
    public void previousItemPodcast(final PlayQueueType queueType, String episodeId) {
        loadPodcastEpisode(episodeId, new ModelLoadedListener<PodcastEpisode>() {
            @Override
            public void onModelLoaded(PodcastEpisode modelObject) {
                onEpisodeLoaded(modelObject);
            }

            public void onEpisodeLoaded(PodcastEpisode result) {
                String episodeDescription = context.getString(R.string.full_screen_pac_podcast, result.getSeriesTitle(), result.getEpisodeTitle());
                statsTracker.trackAction(episodeDescription, "click", previousItemLabel(), queueType);
            }
        });
    }

    /**
     * Chooses the loader by playable type: ON_DEMAND loads a programme by getProgrammeId and
     * PODCAST loads an episode by getPodcastId, while any other type matches no case and tracks
     * nothing. Both branches pass the built title and the enable flag to setAutoplayAction.
     */
    public void autoplayPlayable(final boolean enable, Playable playable) {
        switch(playable.getType()) {
            case ON_DEMAND:
                loadProgramme(playable.getProgrammeId(), new ServiceTask.WhenFinished<Programme>() {

                    public void whenFinished(Programme result) {
                        onProgrammeFinished(result);
                    }

                    public void onProgrammeFinished(Programme programme) {
                        String programmeDescription = describeProgramme(programme);
                        String title = context.getString(R.string.full_screen_pac, programmeDescription);
                        setAutoplayAction(title, enable);
                    }
                });
                break;
            case PODCAST:
                loadPodcastEpisode(playable.getPodcastId(), new ModelLoadedListener<PodcastEpisode>() {
                    @Override
                    public void onModelLoaded(PodcastEpisode podcastEpisode) {
                        onEpisodeLoaded(podcastEpisode);
                    }

                    public void onEpisodeLoaded(PodcastEpisode podcastEpisode) {
                        String title = context.getString(R.string.full_screen_pac_podcast, podcastEpisode.getSeriesTitle(), podcastEpisode.getEpisodeTitle());
                        setAutoplayAction(title, enable);
                    }
                });
                break;
        }
    }

    /**
     * Uses the three-argument trackAction, which takes no queue type; the second argument is the
     * enable or disable text in place of click. For example, enable true sends the title, the
     * autoplay_enable text and the autoplay_action_name text.
     */
    private void setAutoplayAction(String title, boolean enable) {
        String label = enable ? context.getString(R.string.autoplay_enable) : context.getString(R.string.autoplay_disable);
        String actionName = context.getString(R.string.autoplay_action_name);
        statsTracker.trackAction(title, label, actionName);
    }

    /**
     * Creates the programme task on dataSource, attaches the caller's callback and a handler that
     * only logs a debug message, then starts it. All handlers are attached before start, so they
     * are already in place when the task reports.
     */
    private void loadProgramme(ProgrammeId programmeId, ServiceTask.WhenFinished<Programme> whenFinished) {
        programmeServices.createProgrammeTask(programmeId, dataSource)
                .whenFinished(whenFinished)
                .doWhile(ServiceTask.alwaysTrue)
                .onException(new ServiceTask.OnException() {
                    public void onException(Exception ex) {
                        Logger.debug(LOG_TAG, "error in getting programme info");
                    }
                }).start();
	}

    /**
     * Wired the same way as loadProgramme but step by step; the task's WhenFinished callback is
     * adapted to the caller's ModelLoadedListener by passing the result on to onModelLoaded.
     */
    private void loadPodcastEpisode(String episodeId, final ModelLoadedListener<PodcastEpisode> listener) {
        ServiceTask<PodcastEpisode> podcastRequest = podcastServices.createPodcastEpisodeTask(episodeId, dataSource);
        podcastRequest.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception ex) {
                Logger.debug(LOG_TAG, "error in getting podcast info");
            }
        });
        podcastRequest.whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
            @Override
            public void whenFinished(PodcastEpisode result) {
                onEpisodeLoaded(result);
            }

            public void onEpisodeLoaded(PodcastEpisode result) {
                listener.onModelLoaded(result);
            }
        });
        podcastRequest.doWhile(ServiceTask.alwaysTrue);
        podcastRequest.start();
    }

	/**
	 * Action names for skip and item-change events come from string resources and are read through
	 * the context on every call.
	 */
	private String skipForwardLabel() {
		return context.getString(R.string.skip_forward_action_name);
	}

	private String skipBackwardLabel() {
		return context.getString(R.string.skip_backward_action_name);
	}

	private String nextItemLabel() {
		return context.getString(R.string.next_item_action_name);
	}

	private String previousItemLabel() {
		return context.getString(R.string.previous_item_action_name);
	}

    // Builds the stats id from the sanitised display title, subtitle and programme id
    private String describeProgramme(Programme programme)
    {
        // The result is only ever used as the argument to full_screen_pac and is never tracked by
        // itself.
        return context.getString(R.string.episode_sid,
                SearchScheduler.sanitizeId(programme.getDisplayTitle()),
                SearchScheduler.sanitizeId(programme.getDisplaySubtitle()),
                programme.getId());
    }
}

/*
 * Shows one podcast episode in a home-feed view, chosen either by episode id or as the most recent
 * episode of a series, followed by the other episodes of that series in a nested list. episodeTask
 * is keyed by the PodcastEpisodeId that setEpisodeId sets, and it passes its model to the details,
 * image, download and playback listeners. bindView shows the loading state and calls loadEpisode.
 * When the episode arrives, its ids and titles are stored, a fresh EpisodeListViewController
 * replaces any earlier one, and a PodcastEpisodeViewMsg is sent. Download events from outside are
 * forwarded to downloadBinder.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisodeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastEpisodeViewMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationSearchMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationTitleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.homefeed.HomeFeedView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PodcastBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.PodcastDetailsBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.PodcastDownloadBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.PodcastImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.PodcastPlaybackPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying.PodcastEpisodeLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class PodcastEpisodeViewController extends BaseViewController {

    private static final String TAG = "a";
    private final ModelViewController<PodcastEpisode, PodcastEpisodeId> episodeTask;
    /**
     * The config provider, passed as the image-size source to every podcast service task built
     * here.
     */
    private final TaskQueue imageSizeSource;
    private String episodeId;
    private final PodcastServices podcastServices;
    private PodcastPlaybackPresenter playbackPresenter;
    private DurationFormatter durationFormatter;
    private ScreenInfo screenInfo;
    private EpisodeListViewController episodeListController;
    private StatsReporter statsReporter;
    /**
     * Passed to the nested episode list as its maximum number of episodes.
     */
    private int position;
    private final MessageHandler messageSender;
    /**
     * seriesId, stationId and seriesTitle are overwritten from each loaded episode and read later
     * by the nested list's task and see-all message.
     */
    private String seriesId;
    private String stationId;
    private String seriesTitle;
    private Dependencies dependencies;
    private final PodcastDownloadBinder downloadBinder;

    public static PodcastEpisodeViewController create(String episodeId, Dependencies dependencies, MessageHandler messageSender, StatsReporter statsReporter, PodcastBinder.EpisodeCountFormatter episodeCountFormatter, int position, final BitrateProvider bitrateProvider, DurationFormatter durationFormatter, ScreenInfo screenInfo) {
        PodcastEpisodeViewController podcastEpisodeViewController = new PodcastEpisodeViewController(dependencies, messageSender, statsReporter, episodeCountFormatter, position, durationFormatter, screenInfo);
        // The episode id is set before any view exists; setEpisodeId's hideSpinner does nothing
        // while no view is bound, and the fetch itself starts later in bindView.
        podcastEpisodeViewController.showEpisode(episodeId);
        return podcastEpisodeViewController;
    }

    public static PodcastEpisodeViewController createForSeries(String seriesId, Dependencies dependencies, MessageHandler messageSender, StatsReporter statsReporter, PodcastBinder.EpisodeCountFormatter episodeCountFormatter, int position, BitrateProvider bitrateProvider, DurationFormatter durationFormatter, ScreenInfo screenInfo) {
        PodcastEpisodeViewController controller = new PodcastEpisodeViewController(dependencies, messageSender, statsReporter, episodeCountFormatter, position, durationFormatter, screenInfo);
        // setSeriesId starts a load at once, before a view is bound; bindView later starts another
        // through showLoadingState.
        controller.setSeriesId(seriesId);
        return controller;
    }

    public PodcastEpisodeViewController(Dependencies dependencies, MessageHandler messageSender, StatsReporter statsReporter, PodcastBinder.EpisodeCountFormatter episodeCountFormatter, int position, DurationFormatter durationFormatter, ScreenInfo screenInfo) {
        this.dependencies = dependencies;
        this.messageSender = messageSender;
        this.statsReporter = statsReporter;
        this.position = position;
        imageSizeSource = dependencies.getConfigProvider();
        podcastServices = dependencies.getModelServices().getPodcastServices();
        this.durationFormatter = durationFormatter;
        this.screenInfo = screenInfo;
        PodcastDetailsBinder detailsBinder = new PodcastDetailsBinder(dependencies.getScreenInfo(), messageSender);
        // A model error switches the view to its error state; this casts getView() and so
        // assumes a view is bound.
        episodeTask = new ModelViewController<PodcastEpisode, PodcastEpisodeId>(new PodcastEpisodeLoader(dependencies), new ModelViewController.ModelIdErrorListener<PodcastEpisodeId>(){
            @Override
            public void onError(PodcastEpisodeId id, Exception exception) {
                ((HomeFeedView) getView()).showError();
            }
        });
        downloadBinder = new PodcastDownloadBinder(dependencies, messageSender);
        // Listeners are added in this order: details, image, download; the playback presenter is
        // added later by setEpisodeId.
        episodeTask.addModelListener(detailsBinder);
        episodeTask.addModelListener(new PodcastImageLoader(dependencies));
        episodeTask.addModelListener(downloadBinder);
        if (this.episodeListController != null) {
            this.episodeListController.onViewDestroyed();
        }
    }

    public void bindView(HomeFeedView view) {
        // Calls the base class rather than this.onViewInflated, which would loop back into
        // bindView.
        super.onViewInflated(view);
        // The model controller draws into the hero cell, not the whole feed view.
        episodeTask.attachView(view.getHeroCellView());
        ((HomeFeedView) getView()).setOnRetryClickerListener(new FailedToLoadView.RetryListener(){
            @Override
            public void onRetry() {
                // Retry resets episodeTask only; it does not rerun loadEpisode.
                episodeTask.reset();
            }
        });
        // A new FailedToLoadController is made on each bind and is not kept in a field.
        FailedToLoadController failedToLoadController = new FailedToLoadController(messageSender);
        failedToLoadController.bindView(view.getFailedToLoadView());
        // Must come after super.onViewInflated, since showLoadingState casts getView() and
        // loadEpisode's condition checks hasView.
        showLoadingState();
    }

    private void showLoadingState() {
        ((HomeFeedView) getView()).showLoading();
        // The loading indicator is cleared by hideSpinner once an episode id is set or the episode
        // has loaded.
        loadEpisode();
    }

    private void loadEpisode() {
        ServiceTask<PodcastEpisode> task;
        String episode = episodeId;
        String series = seriesId;
        // Example: after createForSeries no episode id exists, so the series task fetches the
        // newest episode; its id is then stored, so any later loadEpisode takes the by-id branch.
        if (hasEpisodeId()) {
            task = podcastServices.createPodcastEpisodeTask(episode, imageSizeSource);
        } else {
            task  = podcastServices.createMostRecentPodcastFromSeriesTask(series, imageSizeSource);
        }
        // The condition reports whether a view is still bound at the time the task asks.
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView();
            }
        }).whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
            @Override
            public void whenFinished(PodcastEpisode episode) {
                handleEpisode(episode);
            }

            public void handleEpisode(PodcastEpisode episode) {
                // The id is set first so episodeTask has its model id and a playback presenter
                // before the list and details are shown.
                setEpisodeId(episode.getId());
                stationId = episode.getStationId().stringValue();
                // The series id is replaced with the episode's own, which is what the nested
                // list's task and see-all message later read.
                seriesId = episode.getSeriesId();
                seriesTitle = episode.getSeriesTitle();
                onEpisodeLoaded(episode);
            }
        }).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                ((HomeFeedView) getView()).showError();
            }
        });
        // start is called only after the condition and both callbacks are attached.
        task.start();
    }

    private void onEpisodeLoaded(PodcastEpisode episode) {
        // The earlier list controller is told its view is gone before being replaced by a new one
        // bound to the podcasts module view.
        if (episodeListController != null) {
            episodeListController.onViewDestroyed();
        }
        episodeListController = createEpisodeController();
        // bindView on the new list starts its own episode-list load.
        episodeListController.bindView(((HomeFeedView) getView()).getPodcastsModuleView());
        showEpisodeDetails(episode);
        hideSpinner();
    }

    private EpisodeListViewController createEpisodeController() {
        // Each cell uses EpisodeCellBinder for text, loads its image by episode id, sends a
        // StationSearchMessage on its stats action, keys its image by Podcast.class plus the image
        // URL, and reads playback progress from the playback state service.
        TopLevelBinder presenter = new TopLevelBinder<PodcastEpisode>(new EpisodeCellBinder(durationFormatter, screenInfo), new ImageTaskFactory<PodcastEpisode>() {
            @Override
            public ServiceTask<BitmapHolder> createImageTask(PodcastEpisode episode) {
                return podcastServices.createPodcastEpisodeImageTask(episode.getId(), imageSizeSource);
            }
        }, new TopLevelBinder.StatsActionListener<PodcastEpisode>(){

            @Override
            public void onStatsClicked(PodcastEpisode ep) {
                messageSender.handle(new StationSearchMessage(ep.getId(), ep.getStationId()));
            }
        }, dependencies.getUiDelegate(), new TopLevelBinder.ImageLookup<PodcastEpisode>(){

            @Override
            public ControllerStateKey imageFor(PodcastEpisode episode) {
                return new ControllerStateKey(Podcast.class, episode.getImageUrl());
            }
        }, new TopLevelBinder.ProgressProvider<PodcastEpisode>(){

            @Override
            public Progress progressFor(PodcastEpisode episode) {
                return dependencies.getPlaybackStateService().getProgress(episode.getId());
            }
        }, statsReporter);
        // The see-all message and the list task read seriesId, seriesTitle and stationId when
        // called, not when built, so they use the values stored from the latest loaded episode.
        return new EpisodeListViewController(messageSender, presenter, new MessageFactory(){

            @Override
            public BaseMessage createMessage() {
                return new StationTitleMessage(seriesId, seriesTitle, new StationId(stationId));
            }
        }, new EpisodeListTaskFactory(){

            @Override
            public ServiceTask<List<PodcastEpisode>> createTask() {
                return podcastServices.createPodcastEpisodeListTask(seriesId, imageSizeSource);
            }
        }, episodeId, position);
    }

    private void showEpisodeDetails(PodcastEpisode episode) {
        // Sends the series title, the episode title and the station id string to the message bus.
        messageSender.handle(new PodcastEpisodeViewMsg(episode.getSeriesTitle(), episode.getEpisodeTitle(), episode.getStationId().stringValue()));
    }

    public void onSpinnerTimeout() {
        // playbackPresenter is null until an episode id has been set.
        if (playbackPresenter != null)
            playbackPresenter.refreshView();
    }

    public void showEpisode(String episode) {
            setEpisodeId(episode);
    }

    /**
     * Each call also builds a new PodcastPlaybackPresenter for the id and adds it to episodeTask's
     * listeners.
     */
    private void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
        PodcastEpisodeId id = new PodcastEpisodeId(episodeId);
        episodeTask.setModelId(id);
        playbackPresenter = new PodcastPlaybackPresenter(dependencies, id, messageSender);
        episodeTask.addModelListener(playbackPresenter);
        hideSpinner();
    }

    private void hideSpinner() {
        // Guarded because setEpisodeId may run from a factory method before any view is bound.
        if (hasView()) {
            Logger.debug("HIDE", "loading spinner");
            ((HomeFeedView) getView()).hideLoading();
        }
    }

    /**
     * Loading starts immediately, whether or not a view is bound.
     */
    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
        loadEpisode();
    }

    private boolean hasEpisodeId() {
        return episodeId != null;
    }

    /**
     * The download callbacks below each forward one event, by id, to downloadBinder, which also
     * listens to episodeTask.
     */
    public void onDownloadStarted(String id) {
        downloadBinder.onDownloadStarted(id);
    }

    public void onDownloadCompleted(String id) {
        downloadBinder.onDownloadCompleted(id);
    }

    public void onDownloadAdded(String id) {
        downloadBinder.onDownloadAdded(id);
    }

    public void onDownloadStopped(String id) {
        downloadBinder.onDownloadStopped(id);
    }

    public void onDownloadDeleted(String id) {
        downloadBinder.onDownloadDeleted(id);
    }

    public void onProgressChanged(String id, float progress) {
        downloadBinder.updateDownloadProgress(id, progress);
    }

    public void onDownloadStateChanged(String id, DownloadEvent event) {
        downloadBinder.onDownloadStateChanged(id, event);
    }

    @Override
    public void onViewInflated(Object view) {
        // Casts to HomeFeedView; any other view type fails here.
        bindView((HomeFeedView) view);
    }

    public void refresh() {
        // Same reset as the retry button; loadEpisode is not rerun.
        episodeTask.reset();
    }

    public void updateProgress(PlayableId playableId, Progress progress) {
        // Progress updates that arrive while no view is bound are dropped.
        if (hasView())
            ((HomeFeedView) getView()).updateProgress(playableId, progress);
    }
}

/*
 * Shows a single podcast, picked either by series id or by podcast id, through a
 * PodcastEpisodeViewController that onCreate builds and onCreateView binds to the inflated view.
 * The constructor already routes player state changes and download queue events to that
 * controller, and onCreate adds play progress updates, so each of these callbacks relies on
 * onCreate having run first. Bus messages drive downloads: one queues an episode with the download
 * manager, the other cancels a download by id, each also logged through DownloadAnalytics. Episode
 * views, play and pause clicks, and row expand or collapse are recorded through StatsReporter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.j.analytics.DownloadAnalytics;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ServiceLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.util.PlaybackListenerAdaptor;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PodcastBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DownloadBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackForwarder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.PodcastDownloadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode.PodcastEpisodeViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.CountFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.e.homefeed.HomeFeedView;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.media.PlaybackState;

public final class PodcastEpisodeFragment extends BaseFragment {

    private static final String TAG = "PodcastEpisodeFragment";

    /**
     * Its task queue feeds every Dependencies built by getScreenDependencies.
     */
    private final ComponentController messageHelper = new ComponentController(this, this);
    private PodcastEpisodeViewController presenter;
    private AlarmSoundController playerHelper = new AlarmSoundController(this);
    private DownloadAnalytics playbackHelper = new DownloadAnalytics(this);

    /**
     * Resolved in onCreate; both message handlers use it, so they must not run before then.
     */
    private DownloadManager downloadManager;

    public PodcastEpisodeFragment() {
        // Every player state update reaches the presenter through PlayerStateListener at the end
        // of this class.
        new PlaybackForwarder(this).setListener(new PlayerStateListener());
        // Each download event is forwarded to the presenter by the item's id; onError also passes
        // the event along, whereas onStopped passes only the id.
        DownloadBinder.bindDownloads(this, new DownloadListener() {
            @Override
            public void onStarted(DownloadQueueItem item) {
                presenter.onDownloadStarted(item.getItemId());
            }

            @Override
            public void onProgress(DownloadQueueItem item, DownloadProgress progress) {
                presenter.onProgressChanged(item.getItemId(), progress.getPercent());
            }

            @Override
            public void onCompleted(DownloadQueueItem item) {
                presenter.onDownloadCompleted(item.getItemId());
            }

            @Override
            public void onError(DownloadQueueItem item, DownloadEvent progress) {
                presenter.onDownloadStateChanged(item.getItemId(), progress);
            }

            @Override
            public void onStopped(DownloadQueueItem item, DownloadEvent progress) {
                presenter.onDownloadStopped(item.getItemId());
            }

            @Override
            public void onAdded(DownloadQueueItem item) {
                presenter.onDownloadAdded(item.getItemId());
            }

            @Override
            public void onDeleted(DownloadQueueItem item) {
                presenter.onDownloadDeleted(item.getItemId());
            }
        });
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PodcastDownloadController.DeleteEpisodeMsg msg) {
        // Queues the message's episode for download, recording the add with analytics just before.
        playbackHelper.trackPodcastAdd(msg.getEpisode());
        downloadManager.addPodcastEpisode(msg.getEpisode());
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DownloadIdMsg msg) {
        // The presenter is refreshed before the removal is tracked and the download with this id
        // is cancelled.
        presenter.refresh();
        playbackHelper.trackRemove(msg.getValue());
        downloadManager.cancel(msg.getValue());
    }

    /**
     * Only series_id is set, so onCreate takes the series branch.
     */
    public static PodcastEpisodeFragment newInstanceForSeries(String seriesId) {
        PodcastEpisodeFragment fragment = new PodcastEpisodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("series_id", seriesId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only podcast_id is set; onCreate uses it when series_id is absent.
     */
    public static PodcastEpisodeFragment newInstanceForPodcast(String podcastId) {
        PodcastEpisodeFragment fragment = new PodcastEpisodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("podcast_id", podcastId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadManager = DownloadsLookup.resolveDownloads(getActivity());
        BitrateProvider bitrateProvider = ServiceLookup.resolveService(getActivity());

        // The returned tracker is not kept; its constructor registers its handlers on this
        // fragment, and those handlers hold it.
        PodcastEpisodeTracker.create(this);
        final StatsReporter statsReporter = StatsReporter.getInstance(getContext());

        // Number of grid columns, read from an integer resource so it can differ by configuration.
        int spanCount = getResources().getInteger(R.integer.more_podcast_episodes_grid_size);
        PodcastBinder.EpisodeCountFormatter episodeCountFormatter = new PodcastBinder.EpisodeCountFormatter() {
            @Override
            public String formatEpisodeCount(final int episodeCount) {
                // Joins the formatted count, a space, and the plural form chosen for that count.
                return CountFormatter.formatCount(getContext(), episodeCount) + " " + getResources().getQuantityString(R.plurals.episodes, episodeCount);
            }
        };

        final String podcastId = getArguments().getString("podcast_id");
        final String seriesId = getArguments().getString("series_id");
        // A series id takes precedence; when it is absent the podcast id is used, even if that is
        // also null.
        if (seriesId != null) {
            // getScreenDependencies runs twice per branch, and each call builds a separate
            // Dependencies.
            presenter = PodcastEpisodeViewController.createForSeries(seriesId, getScreenDependencies(), this, statsReporter, episodeCountFormatter, spanCount, bitrateProvider,
                    new DurationFormatter(getResources()), getScreenDependencies().getScreenInfo());
        } else {
            presenter = PodcastEpisodeViewController.create(podcastId, getScreenDependencies(), this, statsReporter, episodeCountFormatter, spanCount, bitrateProvider,
                    new DurationFormatter(getResources()), getScreenDependencies().getScreenInfo());
        }

        playerHelper.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress progress) {
                // Every progress tick goes to the presenter with the id of the playable it
                // concerns.
                presenter.updateProgress(playableId, progress);
            }
        });

        registerHandler(ProgrammeRowMsg.class, new MessageBus.Handler2<ProgrammeRowMsg>() {
            @Override
            public void handle(ProgrammeRowMsg message) {
                // The message's title, subtitle and programme id fill the three parameters of
                // buildEpisodePageTitle in that order.
                String pageTitle = buildEpisodePageTitle(message.getTitle(), message.getSubtitle(), message.getProgrammeId().stringValue());
                // A selected row logs collapse and an unselected one expand.
                String action = message.isSelected() ? "collapse" : "expand";
                statsReporter.trackAction(pageTitle, action, getString(R.string.more_info));
            }
        });
    }

    private String buildEpisodePageTitle(String seriesPid, String episodePid, String masterBrand) {
        // The first two arguments are sanitized and the third inserted as given into episode_sid,
        // and that result is then formatted into episode_page.
        return getString(R.string.episode_page, getString(R.string.episode_sid, SearchScheduler.sanitizeId(seriesPid), SearchScheduler.sanitizeId(episodePid), masterBrand));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.podcast_episode_view, container, false);
        final HomeFeedView homeFeedView = (HomeFeedView) rootView.findViewById(R.id.podcast_episode_view);
        // Binding needs the presenter built in onCreate, which Android runs before onCreateView.
        presenter.bindView(homeFeedView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so the presenter releases its view once the fragment has torn it down;
        // a later onCreateView rebinds.
        presenter.onViewDestroyed();
    }

    private Dependencies getScreenDependencies() {
        return ComponentProvider.createDependencies(getActivity(), messageHelper.getTaskQueue());
    }

    private class PlayerStateListener extends PlaybackListenerAdaptor {

        @Override
        public void onPlayerStateUpdated(final PlayableId playableId, final PlaybackState currentState, final PlaybackState prevState) {
            // Any state change of any playable calls onSpinnerTimeout; the id and both states are
            // ignored.
            presenter.onSpinnerTimeout();
        }
    }
}

/*
 * Shows every episode of one podcast series as a titled, paged list. The series id, title and
 * station id travel in the argument bundle written by newInstance and read back in onCreate, which
 * builds the list controller, its cell binder and the playback listeners. onCreateView then binds
 * the inflated list to that controller and records a page view, and onDestroyView unbinds it.
 * Background work goes through the task queue of the ComponentController field, which also backs
 * getScreenDependencies, and each page request is served by one list request wrapped by
 * PagedServiceTask.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationSearchMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.TitledPagedViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode.ImmediateStringTask;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.media.PlaybackState;

public final class PodcastAllEpisodesFragment extends BaseFragment implements HeaderHeightProvider {

    private static final String TAG = "c";
    /**
     * Owns the task queue that onCreate, the image and list tasks, and getScreenDependencies all
     * share.
     */
    private final ComponentController helper = new ComponentController(this, this);
    private AlarmSoundController playerHelper = new AlarmSoundController(this);
    private TitledPagedViewController<PodcastEpisode> episodeListController;

    /**
     * masterBrand must not be null, since stringValue() is called on it; passing everything
     * through arguments lets the values survive Android recreating the fragment.
     */
    public static PodcastAllEpisodesFragment newInstance(String seriesId, String seriesTitle, StationId masterBrand) {
        PodcastAllEpisodesFragment fragment = new PodcastAllEpisodesFragment();

        Bundle bundle = new Bundle();
        bundle.putString("series_id", seriesId);
        bundle.putString("series_title", seriesTitle);
        bundle.putString("station_id", masterBrand.stringValue());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String seriesId = getArguments().getString("series_id");
        final String seriesTitle = getArguments().getString("series_title");
        final String masterBrand = getArguments().getString("station_id");
        // A missing or empty stored station id becomes a null StationId instead of one wrapping an
        // empty string.
        StationId stationId = masterBrand != null && !masterBrand.isEmpty() ? new StationId(masterBrand) : null;

        // Built once and handed to the play queue context at the end of the list controller setup.
        final PodcastSeriesSelectedMsg selectedIdMessage = new PodcastSeriesSelectedMsg(seriesId, seriesTitle, stationId, 0);

        // This local named helper shadows the field of the same name, so the next line reaches the
        // field as this.helper.
        final Dependencies helper = getScreenDependencies();
        final TaskQueue taskQueue = this.helper.getTaskQueue();
        final PodcastServices podcastServices = helper.getModelServices().getPodcastServices();
        final PlaybackStateService playbackStateService = helper.getPlaybackStateService();

        // The binder draws each cell with EpisodeCellRenderer, loads its image through the podcast
        // services on the fragment's queue, sends a StationSearchMessage with the episode and
        // station ids when stats is clicked, keys images by Podcast.class plus the episode image
        // URL, and reads play progress from the playback state service.
        TopLevelBinder<PodcastEpisode> episodeBinder = new TopLevelBinder<>(new EpisodeCellRenderer(new DurationFormatter(getResources()), helper.getScreenInfo()),
                new ImageTaskFactory<PodcastEpisode>() {
                    @Override
                    public ServiceTask<BitmapHolder> createImageTask(PodcastEpisode episode) {
                        return podcastServices.createPodcastEpisodeImageTask(episode.getId(), taskQueue);
                    }
                }, new TopLevelBinder.StatsActionListener<PodcastEpisode>() {
                    @Override
                    public void onStatsClicked(PodcastEpisode episode) {
                        handle(new StationSearchMessage(episode.getId(), episode.getStationId()));
                    }
                },
                helper.getUiDelegate(), new TopLevelBinder.ImageLookup<PodcastEpisode>() {
                    @Override
                    public ControllerStateKey imageFor(PodcastEpisode data) {
                        return new ControllerStateKey(Podcast.class, data.getImageUrl());
                    }
                }, new TopLevelBinder.ProgressProvider<PodcastEpisode>() {
            @Override
            public Progress progressFor(PodcastEpisode model) {
                return playbackStateService.getProgress(model.getId());
            }
        }, StatsReporter.getInstance(getActivity()));

        episodeListController = new TitledPagedViewController<>(helper, this, new PageTaskFactory<PodcastEpisode>() {
            @Override
            public ServiceTask<Page<PodcastEpisode>> createPageTask(final int itemsPerPage, final TaskQueue pageTaskQueue) {
                // Each page request fetches the series' whole episode list on the fragment's own
                // task queue and wraps it as one page, so the page size argument does not change
                // what is loaded.
                ServiceTask listServiceTask = podcastServices.createPodcastEpisodeListTask(seriesId, taskQueue);
                return new PagedServiceTask<>(listServiceTask);
            }
        }, episodeBinder, new TitledPagedViewController.TitleProvider() {
            @Override
            public String titleFor(final int episodeCount) {
                // The count picks the plural form, so for example 1 and 7 can select different
                // strings under the locale's plural rules.
                return getResources().getQuantityString(R.plurals.episodes_available, episodeCount);
            }
        }, new ImmediateStringTask(seriesTitle), new PlayQueueContextImpl(seriesTitle, selectedIdMessage, PlayQueueType.UNKNOWN, true));

        // Both listeners pass the affected playable's id to the list controller as its query, so a
        // change of playable and each progress update alike reach the list.
        playerHelper.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState state, Playable.PlayableType playableType) {
                episodeListController.setQuery(playableId.stringValue());
            }
        });

        playerHelper.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress progress) {
                episodeListController.setQuery(playableId.stringValue());
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.all_podcasts_generic_list_view,container,false);
        final HeaderListView seriesListView = (HeaderListView) rootView.findViewById(R.id.generic_list_view);
        // Top padding comes from LayoutDimens for this fragment, which as a HeaderHeightProvider
        // reports its bar height below.
        seriesListView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));

        // The controller exists here because Android runs onCreate before onCreateView.
        episodeListController.bindView(seriesListView);
        setPageTitle();
        return rootView;
    }

    private void setPageTitle() {
        // The series title is sanitized before being formatted into the page name; this runs on
        // every view creation, so returning to the screen records another page view.
        StatsReporter.getInstance(getActivity()).trackPage(getString(R.string.podcast_all_episodes_page, SearchScheduler.sanitizeId(getArguments().getString("series_title"))));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super so the controller can release the destroyed view; a later
        // onCreateView binds a fresh one to the same controller.
        episodeListController.onViewDestroyed();
    }

    @Override
    public int getHeaderHeight() {
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        return getResources().getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding);
    }

    private Dependencies getScreenDependencies() {
        // Each call builds a new Dependencies from the activity and the shared task queue;
        // onCreate calls it once.
        return ComponentProvider.createDependencies(getActivity(), helper.getTaskQueue());
    }

}

/*
 * Shows the list of downloads and connects it to the download manager, app settings and analytics.
 * Dependencies are resolved in onAttach and the DownloadsViewController presenter is built in
 * onCreate. The presenter is bound to the inflated list view in onCreateView and is told when that
 * view is destroyed. User actions arrive as messages, handled by the annotated onMessageReceived
 * methods, which call the download manager or settings and record an analytics event. Download
 * callbacks and playback progress flow the other way, through DownloadsListener and a
 * PlayableProgressListener, into presenter updates.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.j.analytics.DownloadAnalytics;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ViewDownloadBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadsTextProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadsViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.SearchTextMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.downloads.DownloadsListViewImpl;
import uk.co.quarator.android.media.PlaybackState;

public final class DownloadsFragment extends BaseFragment {

    private static final String TAG = "DownloadsFragment";
    /**
     * Built with this fragment for both arguments. Its task queue is what createDialogHelper puts
     * into the presenter's Dependencies.
     */
    private final ComponentController messageReceiver = new ComponentController(this, this);

    private AppSettings settings;

    private DownloadsViewController presenter;

    private ConnectivityChecker dataStore;

    private DownloadAnalytics downloadsCallbacks = new DownloadAnalytics(this);
    private AlarmSoundController progressRegistry = new AlarmSoundController(this);
    private DownloadManager downloadManager;

    public DownloadsFragment() {
        // Runs in the constructor, before any lifecycle callback, so a DownloadsListener is bound
        // to this fragment as soon as the fragment exists.
        ViewDownloadBinder.bindDownloadView(this, new DownloadsListener());
    }

    /**
     * Factory that returns a fresh fragment with no arguments. The framework also uses the
     * no-argument constructor when it recreates a fragment.
     */
    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Context applicationContext = activity.getApplicationContext();
        // dataStore has to be set here, because the framework calls onCreate after onAttach and
        // onCreate passes dataStore to the presenter.
        dataStore = new ConnectivityChecker(applicationContext);
        settings = SettingsLookup.resolveSettings(applicationContext);

        downloadManager = DownloadsLookup.resolveDownloads(getActivity().getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsLookup.resolveSettings(getActivity());

        Resources resources = getResources();

        // The presenter is created once per fragment instance, before onCreateView binds a view to
        // it. Its Dependencies come from createDialogHelper.
        presenter = new DownloadsViewController(createDialogHelper(),
                this,
                dataStore,
                settings,
                new DownloadsTextProvider(resources),
                StatsReporter.getInstance(getActivity()));

       // Progress ticks and playable changes both just re-highlight the reported playable, so the
       // list follows whatever is playing. The Progress and PlaybackState values are not used.
       progressRegistry.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress progress) {
                presenter.highlightPlayable(playableId);
            }

            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState playbackState, Playable.PlayableType playableType) {
                presenter.highlightPlayable(playableId);
            }
        });
    }

    /**
     * These private handlers are not called anywhere in this class. The Subscribe annotation marks
     * them for message delivery, and each is picked by the type of its parameter.
     */
    @MessageSubscriber.Subscribe
    private void onMessageReceived(DownloadIdMsg downloadIdMsg) {
        // The removal is tracked before the cancel, and both use the same download id from the
        // message.
        downloadsCallbacks.trackRemove(downloadIdMsg.getValue());
        downloadManager.cancel(downloadIdMsg.getValue());
    }

    @MessageSubscriber.Subscribe
    private void onMessageReceived(DownloadsViewController.DrmDownloadMessage downloadMsg) {
        // The download is removed from the manager first, and then the retry is tracked for the
        // same id.
        downloadManager.remove(downloadMsg.getDownloadId());
        downloadsCallbacks.trackRetry(downloadMsg.getDownloadId());
    }

    @MessageSubscriber.Subscribe
    private void onMessageReceived(DownloadsViewController.PodcastDownloadMessage podcastDownloadMessage) {
        // Queues the podcast episode carried by the message again, then records a podcast retry
        // for it.
        downloadManager.addEpisode(podcastDownloadMessage.getPodcastDownload());
        downloadsCallbacks.trackPodcastRetry(podcastDownloadMessage.getPodcastDownload());
    }

    @MessageSubscriber.Subscribe
    private void onMessageReceived(DownloadsViewController.SortByDateAddedMessage sortByDateAddedMessage) {
        settings.sortDownloadsAZ();
        downloadsCallbacks.trackSortByDateAdded();
    }

    @MessageSubscriber.Subscribe
    private void onMessageReceived(DownloadsViewController.SortByAzMessage sortByAzMessage) {
        settings.sortDownloadsByRelease();
        downloadsCallbacks.trackSortByAtoZ();
    }

    @MessageSubscriber.Subscribe
    private void onMessageReceived(DownloadsViewController.SortByExpiryMessage sortByExpiryMessage) {
        settings.sortDownloadsByPopularity();
        downloadsCallbacks.trackSortByExpiry();
    }

    @MessageSubscriber.Subscribe
    private void onMessageReceived(SearchTextMsg message) {
        downloadsCallbacks.trackCancelRemove(message.getValue());
    }

    /**
     * Bundles the activity and the message receiver's task queue into Dependencies for the
     * presenter.
     */
    private Dependencies createDialogHelper() {
        return ComponentProvider.createDependencies(getActivity(), messageReceiver.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the framework adds the returned view to
        // the container itself.
        View createdView = inflater.inflate(R.layout.downloads_fragment, container, false);
        // The cast requires the layout's downloads_view element to be a DownloadsListViewImpl; any
        // other view type there throws a ClassCastException.
        DownloadsListViewImpl pageView = (DownloadsListViewImpl) createdView.findViewById(R.id.downloads_view);
        // Runs on every view creation, so when the fragment's view is recreated the same presenter
        // is bound to the new list view.
        presenter.bindView(pageView);
        return createdView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with bindView in onCreateView, so the presenter hears each time the view it was
        // given is torn down.
        presenter.onViewDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen records another page view.
        downloadsCallbacks.trackDownloadsPage();
    }

    /**
     * Receives download manager callbacks; each one is passed to a presenter or manager method.
     */
    private class DownloadsListener implements DownloadListener {

        @Override
        public void onStarted(DownloadQueueItem item) {
            // Started items have their own presenter method, while completed and added items both
            // go to onDownloadChanged.
            presenter.onDownloadStarted(item);
        }

        @Override
        public void onCompleted(DownloadQueueItem item) {
            presenter.onDownloadChanged(item);
        }

        @Override
        public void onAdded(DownloadQueueItem item) {
            presenter.onDownloadChanged(item);
        }

        @Override
        public void onProgress(DownloadQueueItem item, DownloadProgress progress) {
            // Only the item id and the whole-number percentage are passed on, not the item or
            // progress objects themselves.
            presenter.onDownloadProgress(item.getItemId(), progress.getPercent());
        }

        @Override
        public void onDeleted(DownloadQueueItem item) {
            downloadManager.retryFailed();
        }

        @Override
        public void onError(DownloadQueueItem item, DownloadEvent event) {
            presenter.onDownloadStatusChanged(item.getItemId(), event);
        }

        @Override
        public void onStopped(DownloadQueueItem item, DownloadEvent event) {
            presenter.onDownloadStorageChanged(item.getItemId(), event);
        }
    }
}

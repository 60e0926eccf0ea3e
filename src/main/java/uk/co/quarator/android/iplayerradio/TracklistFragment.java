/*
 * Shows the track list of one episode in a multi-select list and lets the user share the selected
 * tracks or add them through PlaylisterAddQueueService. Setup waits for five inputs: the add-queue
 * service, the created view, the task handler, the episode id and the mBBCId config. Each setter
 * or callback that supplies one calls attemptSetup, which either rebinds saved tracks or loads the
 * episode and then its track list. Checking rows opens a contextual action mode whose menu items
 * call the share and add handlers. When the user is not signed in, the chosen tracks wait in
 * mPendingTracks while a sign-in activity runs for a result, and AddTracksTracker counts the
 * service's replies and triggers the toasts and stats in onTracksAdded and onTracksFailed.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.bbcid.BbcIdActivity;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dialogfragments.AlertDialogFragment;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterAddQueueService;
import uk.co.quarator.android.iplayerradio.programmeFragment.PendingTrack;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.AddTracksTracker;
import uk.co.quarator.android.iplayerradio.util.ArtistNamesBuilder;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;
import uk.co.quarator.android.iplayerradio.util.ListViewUtils;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Strings;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;

/**
 * Shows a list of programmes track list
 */
public class TracklistFragment extends FragmentBase implements AddTracksTracker.AddTracksTrackerListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so each value must use
     * the same key in both places.
     */
    private static final String EPISODE_KEY = "tlf_episode";
    private static final String EPISODE_ID_KEY = "tlf_episode_id";
    private static final String ADD_TRACKS_TRACKER_KEY = "tlf_add_tracks_tracker";
    private static final String PENDING_TRACKS_KEY = "tlf_pending_tracks";
    private static final String TRACKS_KEY = "tlf_tracks";
    /**
     * Request code for the sign-in activity; onActivityResult ignores any result that does not
     * carry it.
     */
    protected static final int LOGIN_SUCCESS_CODE = 10;
    private static final String TAG = TracklistFragment.class.getCanonicalName();

    /**
     * Set by setEpisodeId; mEpisode stays null until the episode details arrive or are restored.
     */
    private String mEpisodeId = null;
    private Episode mEpisode = null;
    /**
     * Only needed to be non-null before attemptSetup lets setup run.
     */
    private ModelProviderBgTaskQueueHandler mTaskHandler;
    /**
     * Non-null only between onViewCreated and onDestroyView; viewCreated() tests this, and any
     * code that reads the list view depends on it.
     */
    private ViewReferences mViewRefs = null;
    /**
     * Set on service bind and cleared on unbind; while it is null, tracks stay queued in
     * mPendingTracks.
     */
    PlaylisterAddQueueService mPlaylisterAddQueueService;
    Handler mHandler = new Handler();
    private TracklistAdapter mTracklistAdapter;
    /**
     * Backing list for the adapter; checked list positions index straight into it in
     * getSelectedTracks.
     */
    private ArrayList<Tracklist.SegmentEvent> mTracks;
    private BBCiD mBBCId;
    private AlertDialogFragment mSignInDialog;
    /**
     * Expects a given number of adds, records which ones succeed or fail, survives recreation
     * through the bundle and reports totals to this fragment as its listener.
     */
    AddTracksTracker mAddTracksTracker;
    /**
     * Tracks held while sign-in is in progress or the add service is unbound; sent and cleared by
     * addPendingTracksToPlaylister.
     */
    ArrayList<PendingTrack> mPendingTracks;
    private StatsManager mStatsManager;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, so dismissActionMode
     * finishes it only while it is open.
     */
    private ActionMode mActionMode = null;
    /**
     * Supplies the task queue used for both the episode task and the track list task.
     */
    private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
    private OfflineWarningView mOfflineWarningView;
    /**
     * Handle returned by showing the offline warning, passed back to hide it when the next track
     * list load starts.
     */
    private long mTracklistLoadFailedHandle;
    private Context mContext;
    private FeedSupportCompat mFeedSupportCompat;

    private static class ViewReferences {
        public ListView listView;
        public ProgressBar loadingSpinner;
    }

    /**
     * May arrive before or after the view and the other inputs; attemptSetup decides whether
     * enough is present to load.
     */
    public void setEpisodeId(String episodeId) {
        mEpisodeId = episodeId;
        attemptSetup();
    }

    private boolean viewCreated() {
        return mViewRefs != null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getActivity());
        mHandler = new Handler();

        Context context = getActivity().getApplicationContext();
        mStatsManager = StatsManager.getInstance(context);

        mContext = getActivity();

        // On recreation, tracks, episode and tracker state come from the bundle so setup can
        // rebind without loading again; on a fresh start an empty tracker and pending list are
        // created.
        if (savedInstanceState != null) {
            mTracks = savedInstanceState.getParcelableArrayList(TRACKS_KEY);
            mEpisodeId = savedInstanceState.getString(EPISODE_ID_KEY);
            mEpisode = savedInstanceState.getParcelable(EPISODE_KEY);
            mAddTracksTracker = savedInstanceState.getParcelable(ADD_TRACKS_TRACKER_KEY);
            mPendingTracks = savedInstanceState.getParcelableArrayList(PENDING_TRACKS_KEY);
        } else {
            mAddTracksTracker = new AddTracksTracker();
            mPendingTracks = new ArrayList<PendingTrack>();
        }
        // Done after either branch so that a restored tracker also reports to this instance;
        // onDestroy clears it again.
        mAddTracksTracker.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a restored episode is known this early; otherwise onEpisodeDetailReceived records
        // the page view when the details load.
        if(hasEpisode()){
            trackPage(mEpisode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything needed to rebuild the screen without a reload is saved, including work in
        // progress such as the tracker and the pending tracks.
        outState.putParcelableArrayList(TRACKS_KEY, mTracks);
        outState.putString(EPISODE_ID_KEY, mEpisodeId);
        outState.putParcelable(EPISODE_KEY, mEpisode);
        outState.putParcelable(ADD_TRACKS_TRACKER_KEY, mAddTracksTracker);
        outState.putParcelableArrayList(PENDING_TRACKS_KEY, mPendingTracks);
    }

    /**
     * Whichever of the five inputs arrives last triggers setup. If a setter is called again after
     * all five are present, setup runs again.
     */
    private void attemptSetup() {
        if (mPlaylisterAddQueueService != null && mViewRefs != null && mTaskHandler != null && mEpisodeId != null && mBBCId != null) {
            setup();
        }
    }

    /**
     * Restored tracks plus a restored episode are rebound directly. Otherwise the episode is
     * fetched, and its callback goes on to fetch the track list.
     */
    private void setup() {
        if (mTracks != null && mEpisode != null) {
            bindSegmentEventsToView(mTracks);
        } else {
            getEpisodeDetails();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tracklist_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mOfflineWarningView = (OfflineWarningView) view.findViewById(R.id.offline_warning_box);

        mViewRefs = new ViewReferences();
        mViewRefs.listView = (ListView) view.findViewById(R.id.list_view);
        mViewRefs.loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        // Stays hidden behind the loading spinner until fadeInListView reveals it once an adapter
        // is bound.
        mViewRefs.listView.setVisibility(View.INVISIBLE);

        // A tap toggles the row's checked state by hand. The stats action is recorded only when a
        // row becomes checked, not when it is unchecked.
        mViewRefs.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean checked = !mViewRefs.listView.isItemChecked(position);
                mViewRefs.listView.setItemChecked(position, checked);
                if (checked) {
                    Context context = getActivity().getApplicationContext();
                    mStatsManager.trackUserAction(getCounterName(context), context.getString(R.string.action_click), context.getString(R.string.click_select_track));
                }
            }
        });

        mViewRefs.listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                getActivity().getMenuInflater().inflate(R.menu.tracklist_modal, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The action mode title is just the checked row count, e.g. "3".
                mode.setTitle("" + mViewRefs.listView.getCheckedItemCount());
                MenuItem selectAllMenuItem = null;
                MenuItem addToPlaylister = null;

                // Finds the select-all and add items by id, because their state depends on the
                // current selection.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if (menuItem.getItemId() == R.id.action_select_all) {
                        selectAllMenuItem = menuItem;
                    } else if (menuItem.getItemId() == R.id.action_add) {
                        addToPlaylister = menuItem;
                    }
                }

                // Select-all is disabled once every enabled row is checked. Add is shown only if
                // at least one selected track has a record id, since tracks without one are never
                // added.
                selectAllMenuItem.setEnabled(!ListViewUtils.allEnabledChecked(mViewRefs.listView));
                addToPlaylister.setVisible(anyItemHasRecordId(getSelectedTracks()));

                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_select_all:
                        // Checks every row, then invalidates so that onPrepareActionMode
                        // recomputes the title and menu state.
                        for (int i = 0; i < mViewRefs.listView.getCount(); i++) {
                            mViewRefs.listView.setItemChecked(i, true);
                        }
                        mode.invalidate();

                        Context context = getActivity().getApplicationContext();
                        mStatsManager.trackUserAction(getCounterName(context), context.getString(R.string.action_click), context.getString(R.string.click_select_tracklist));
                        break;
                    // The action mode stays open here; onAddTrackButtonClicked dismisses it after
                    // adding, or a sign-in dialog button dismisses it.
                    case R.id.action_add:
                        onAddTrackButtonClicked();
                        break;
                    case R.id.action_share:
                        onShareTrackButtonClicked(); 
                        // Choices are cleared and the mode finished after the chooser is launched,
                        // because getSelectedTracks reads the checked rows first.
                        mViewRefs.listView.clearChoices();
                        mode.finish();
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Every check change re-runs onPrepareActionMode, so the count title and the
                // enabled or visible menu items follow the selection.
                mode.invalidate();
            }

        });

        // The view was one of the setup inputs, so setup may be able to proceed now.
        attemptSetup();
    }

    /**
     * Called from the episode task. The track list is requested only when the view exists, and a
     * previously built adapter is shown at once while the new list loads.
     */
    public void onEpisodeDetailReceived(Episode episode) {
        mEpisode = episode;

        if (viewCreated()) {
            getTrackList(episode.getId());

            if (mTracklistAdapter != null) {
                mViewRefs.listView.setAdapter(mTracklistAdapter);
                fadeInListView();
            }
        }

        // The page view is recorded even when the view does not exist yet.
        trackPage(episode);
    }

    /**
     * Null fields become empty strings so that no stats parameter is null. The episode title
     * prefers a non-empty subtitle over the title.
     */
    private void trackPage(Episode episode) {
        Context context = getActivity().getApplicationContext();

        String masterBrand = episode.getMasterbrand();
        if (masterBrand == null) {
            masterBrand = "";
        }
        String seriesTitle = episode.getSeriesTitle();
        if (seriesTitle == null) {
            seriesTitle = "";
        }
        String episodeId = episode.getId();
        if (episodeId == null) {
            episodeId = "";
        }
        String brandTitle = episode.getBrandTitle();
        if (brandTitle == null) {
            brandTitle = "";
        }

        String episodeTitle;
        if (episode.getSubTitle() != null && !episode.getSubTitle().isEmpty()) {
            episodeTitle = episode.getSubTitle();
        } else {
            episodeTitle = episode.getTitle();
        }        

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(context.getString(R.string.event_master_brand), masterBrand);
        params.put(context.getString(R.string.brand_title), brandTitle);
        params.put(context.getString(R.string.episode_title), episodeTitle);
        params.put(context.getString(R.string.episode_id), episodeId);
        params.put(context.getString(R.string.series_title), seriesTitle);


        // Builds the programme title from its parts: brand "A", series "S" and episode "E" give
        // "A: S: E", and an empty series gives "A: E".
        StringBuilder builder = new StringBuilder();
        builder.append(episode.getBrandTitle()).append(": ");
        if (!seriesTitle.isEmpty()) {
            builder.append(seriesTitle).append(": ");
        }
        builder.append(episodeTitle);
        String programmeTitle = builder.toString();
        params.put(context.getString(R.string.programme_title), programmeTitle);

        mStatsManager.trackView(getCounterName(context), params);
    }

    /**
     * Formats the page counter from brand, series, title and episode id, each passed through
     * appendDotIfNotEmpty. mEpisode must already be set, so every stats call depends on the
     * episode having loaded or been restored.
     */
    private String getCounterName(Context context) {
        return context.getString(R.string.radio_episode_tracklist_page, 
              Strings.appendDotIfNotEmpty(mEpisode.getBrandTitle()), 
              Strings.appendDotIfNotEmpty(mEpisode.getSeriesTitle()), 
              Strings.appendDotIfNotEmpty(mEpisode.getTitle()),
              Strings.appendDotIfNotEmpty(mEpisodeId));
    }

    /**
     * Builds an episode loader task for mEpisodeId and queues it on the helper's queue; the loaded
     * episode goes to onEpisodeDetailReceived.
     */
    private void getEpisodeDetails() {
        ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
        ModelLoaderTask<Episode> episodeTask = programmeServices.createEpisodeTask(mEpisodeId);
        episodeTask.setOnModelLoadedListener(new OnModelLoadedListener<Episode>() {
            @Override
            public void onModelLoaded(Episode episode) {
                onEpisodeDetailReceived(episode);
            }
        });
        episodeTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    /**
     * Hides any earlier load-failure warning, then starts a task that sends the result to
     * onTracklistReceived or shows the warning on an exception.
     */
    private void getTrackList(final String programmeId) {
        if (mOfflineWarningView != null) {
            mOfflineWarningView.hide(mTracklistLoadFailedHandle);
        }

        createTrackListTask(programmeId)
                .whenFinished(new ServiceTask.WhenFinished<TrackList>() {
                    @Override
                    public void whenFinished(TrackList model) {
                        onTracklistReceived(model);
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        showTrackListLoadFailedWarning();
                    }
                })
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // True only while the fragment is attached and the current episode still
                        // has the id this load was started for.
                        return hasActivity() && hasEpisodeWithId(programmeId);
                    }
                })
                .start();
    }

    private boolean hasEpisodeWithId(String programmeId) {
        // False when no episode is set, so no null id is compared.
        return hasEpisode() && programmeId.equals(mEpisode.getId());
    }

    private boolean hasEpisode() {
        return mEpisode != null;
    }

    private boolean hasActivity() {
        return (getActivity() != null);
    }

    private void showTrackListLoadFailedWarning() {
        // Keeps the returned handle so the next getTrackList call can hide this warning.
        if (mOfflineWarningView != null) {
            mTracklistLoadFailedHandle = mOfflineWarningView.show();
        }
    }

    private ServiceTask<TrackList> createTrackListTask(String programmeId) {
        return mFeedSupportCompat
                .getModelServices()
                .getTracklistServices()
                .createTrackListTask(programmeId, mV2TaskHelper.getTaskQueue());
    }

    private void onTracklistReceived(final TrackList trackList) {
        // Converts the service's TrackList into the SegmentEvent list that the adapter and the
        // selection code use.
        bindSegmentEventsToView(Tracklist.SegmentEvent.convertTrackListToSegmentEventList(trackList));
    }

    /**
     * Copies the tracks into a new list and builds a new adapter each time. The adapter is
     * attached only when both the view and the episode exist; otherwise onEpisodeDetailReceived
     * attaches it later.
     */
    public void bindSegmentEventsToView(List<Tracklist.SegmentEvent> tracks) {
        mTracks = new ArrayList<Tracklist.SegmentEvent>(tracks);
        mTracklistAdapter = new TracklistAdapter(mTracks, mV2TaskHelper, mFeedSupportCompat);

        if (viewCreated() && hasEpisode()) {
            mViewRefs.listView.setAdapter(mTracklistAdapter);
            fadeInListView();
        }
    }

    /**
     * The spinner fades out and ends INVISIBLE while the list becomes visible and fades in.
     */
    private void fadeInListView() {
        ProgressBar spinner = mViewRefs.loadingSpinner;
        spinner.startAnimation(new FadeOutAnim(spinner, View.INVISIBLE));

        ListView lv = mViewRefs.listView;
        lv.setVisibility(View.VISIBLE);
        lv.startAnimation(new FadeInAnim());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the view references makes viewCreated() false, so later callbacks do not touch
        // the destroyed views.
        mViewRefs = null;
        if (mTracklistAdapter != null){
            mTracklistAdapter.clear();
        }
        // Nulled so that load callbacks skip showing or hiding the warning while no view exists.
        mOfflineWarningView = null;
    }

    private void onShareTrackButtonClicked() {
        Log.d(TAG, "Share track clicked");

        // The subject is the tracklist string, plus " from <title> - <subtitle>" when the episode
        // is known.
        List<Tracklist.SegmentEvent> selectedTracks = getSelectedTracks();
        String subject = getActivity().getString(R.string.tracklist);
        if (hasEpisode()) {
            subject += " from " + mEpisode.getTitle() + " - " + mEpisode.getSubTitle();
        }
        String message = createShareMessage(selectedTracks);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        final PackageManager pm = getActivity().getPackageManager();
        ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();
        // Lists every activity that accepts a plain-text send.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        // Sorts the targets by application label, ignoring case, so the chooser lists apps
        // alphabetically.
        Collections.sort(resInfo, new Comparator<ResolveInfo>() {

            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String lhsTitle = (String) pm.getApplicationLabel(lhs.activityInfo.applicationInfo);
                String rhsTitle = (String) pm.getApplicationLabel(rhs.activityInfo.applicationInfo);

                return lhsTitle.compareToIgnoreCase(rhsTitle);
            }
        });

        // Builds one targeted intent per package, pinned to that package with the subject and
        // message. Packages whose name contains the excluded substring are left out.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                if (!packageName.contains("facebook")) { //Remove Facebook from share
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message);

                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            // The last targeted intent becomes the chooser's main intent and the rest go in as
            // initial intents; with sorted targets A, B and C, C is the main one. With no targets
            // no chooser starts, but the stats click is still recorded.
            int lastIndex = targetedShareIntents.size() - 1;
            if (lastIndex >= 0) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(lastIndex), getActivity().getText(R.string.share));
                targetedShareIntents.remove(lastIndex);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }

        Context context = getActivity().getApplicationContext();    
        mStatsManager.trackUserAction(getCounterName(context), context.getString(R.string.action_click), context.getString(R.string.click_share));
    }

    private void onAddTrackButtonClicked() {
        // Uses the login URL from the mBBCId config to check sign-in status, so setBBCId must have
        // been called.
        BbcIdSignin bbcSignIn = new BbcIdSignin(getActivity(), mBBCId.getLogin().getUrl());

        if (bbcSignIn.isLoggedIn()) {
            addSelectedTracks();
            dismissActionMode();
        } else {
            // When signed out, only selected tracks with a record id become pending tracks, and
            // the login-or-register dialog variant is shown.
            List<PendingTrack> pendngTracks = new ArrayList<PendingTrack>();

            List<Tracklist.SegmentEvent> segmentEvents = getSelectedTracks();
            for (Tracklist.SegmentEvent segmentEvent : segmentEvents) {
                if (segmentEvent.getSegment().getRecordId() != null) {
                    pendngTracks.add(new PendingTrack(segmentEvent.getSegment().getRecordId(), segmentEvent.getId(), null));
                }
            }
            showBBCiDSignInDialog(bbcSignIn, pendngTracks, true);
        }
    }

    /**
     * Drops selected tracks without a record id before adding the rest.
     */
    private void addSelectedTracks() {
        List<Tracklist.SegmentEvent> selectedTracks = getSelectedTracks();
        List<Tracklist.SegmentEvent> eventsWithoutRecordId = new ArrayList<Tracklist.SegmentEvent>();
        for (Tracklist.SegmentEvent event : selectedTracks) {
            if (event.getSegment().getRecordId() == null) {
                eventsWithoutRecordId.add(event);
            }
        }
        selectedTracks.removeAll(eventsWithoutRecordId);

        addTracksToPlaylister(selectedTracks);
    }

    private void addTracksToPlaylister(List<Tracklist.SegmentEvent> tracks) {
        // The tracker is reset and told how many adds to expect before any add starts, so the
        // replies are counted against this batch.
        mAddTracksTracker.reset();
        mAddTracksTracker.setNumberOfTracksToAdd(tracks.size());
        for (Tracklist.SegmentEvent segmentEvent : tracks) {

            try {
                String recordId = segmentEvent.getSegment().getRecordId();
                Rect viewRect = getPlaylisterHintStartRect();
                // Each add gets a newly computed hint rect in the same place on screen. A failure
                // is logged and the loop moves on to the next track.
                mPlaylisterAddQueueService.addTrackToPlaylister(recordId, segmentEvent.getId(), viewRect);
                mAddTracksTracker.addTrack(new PendingTrack(recordId, segmentEvent.getId(), null));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Invalid segmentEvent passed", e);
            } catch (NullPointerException e) {
                Log.e(TAG, "mFavouriteTracksDataSource is null", e);
            }
        }
    }

    /**
     * Places a 40dp square inset by std_padding from the right edge, with its bottom at three
     * quarters of the screen height. For example, 1080x1920 at density 3 with 48px padding gives
     * size 120, x=912, y=1320 and Rect(912,1320,1032,1440).
     */
    private Rect getPlaylisterHintStartRect() {
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        int scrWidth = dm.widthPixels;
        int scrHeight = dm.heightPixels;

        int size = (int) (40 * dm.density);

        int x = scrWidth - getActivity().getResources().getDimensionPixelSize(R.dimen.std_padding) - size;
        int y = ((scrHeight * 30) / 40) - size;

        Rect r = new Rect(x, y, x + size, y + size);
        return r;
    }

    /**
     * Does nothing while the service is unbound, leaving the pending tracks for
     * onPlaylisterAddServiceBound. Pending tracks are sent with no hint rect and then cleared.
     */
    private void addPendingTracksToPlaylister() {
        if (mPlaylisterAddQueueService != null) {
            mAddTracksTracker.reset();
            mAddTracksTracker.setNumberOfTracksToAdd(mPendingTracks.size());
            for (PendingTrack pendingTrack : mPendingTracks) {
                mPlaylisterAddQueueService.addTrackToPlaylister(pendingTrack.getRecordId(), pendingTrack.getSegmentEventPid(), null);
                mAddTracksTracker.addTrack(pendingTrack);
            }
            mPendingTracks.clear();
        }
    }

    /**
     * One track uses the single-track format. Otherwise the lines are joined by newlines and
     * followed by a newline and the end text, so two tracks give "line1\nline2\nend".
     */
    private String createShareMessage(List<Tracklist.SegmentEvent> tracks) {
        String result;
        if (tracks.size() == 1) {
            Tracklist.SegmentEvent track = tracks.get(0);
            result = getActivity().getString(R.string.share_single_track, 
                    ArtistNamesBuilder.convert(track.getArtistList(), getActivity().getResources()), track.getTrackName());
        } else {
            StringBuilder builder = new StringBuilder();
            String newLine = "\n";
            boolean nextIsFirst = true;
            for (Tracklist.SegmentEvent track : tracks) {
                if (nextIsFirst) {
                    nextIsFirst = false;
                } else {
                    builder.append(newLine);
                }

                String line = getActivity().getString(R.string.share_multiple_tracks_line, 
                        ArtistNamesBuilder.convert(track.getArtistList(), getActivity().getResources()), track.getTrackName());
                builder.append(line);
            }
            builder.append(newLine);
            String end = getActivity().getString(R.string.share_multiple_tracks_end);
            builder.append(end);

            result = builder.toString();
        }
        return result;
    }

    /**
     * The task handler is one of the setup inputs.
     */
    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
        attemptSetup();
    }

    /**
     * The config supplies the login URL used by the add and unauthorised paths.
     */
    public void setBBCId(BBCiD bbcId) {
        mBBCId = bbcId;
        attemptSetup();
    }

    /**
     * Checked positions can also hold entries that are now false after a row was unchecked, so
     * each value is tested. The keys index into mTracks, and this requires the view to exist.
     */
    private List<Tracklist.SegmentEvent> getSelectedTracks() {
        List<Tracklist.SegmentEvent> checkedTracks = new ArrayList<Tracklist.SegmentEvent>();
        SparseBooleanArray positions = mViewRefs.listView.getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(positions.keyAt(i))) {
                checkedTracks.add(mTracks.get(positions.keyAt(i)));
            }
        }
        return checkedTracks;
    }

    /**
     * Returns false for an empty collection.
     */
    private boolean anyItemHasRecordId(Collection<Tracklist.SegmentEvent> collection) {
        for (Tracklist.SegmentEvent event : collection) {
            if (event.getSegment().getRecordId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the service's per-record results to the tracker. An unauthorised reply shows the
     * no-longer-signed-in dialog with the tracker's current batch as pending tracks.
     */
    PlaylisterAddQueueService.AddResponseListener mAddResponseListenr = new PlaylisterAddQueueService.AddResponseListener() {
        @Override
        public void onTrackAdded(String recordId, Rect sourceViewRect) {
            mAddTracksTracker.taskIdAdded(recordId);
        }

        @Override
        public void onTrackAddFailed(String recordId) {
            mAddTracksTracker.taskIdFailed(recordId);
        }

        @Override
        public void onTrackAddUnauthorised(String recordId, String segmentEventPid) {
            BbcIdSignin bbcSignIn = new BbcIdSignin(getActivity(), mBBCId.getLogin().getUrl());
            showBBCiDSignInDialog(bbcSignIn, mAddTracksTracker.getTracksToAdd(), false);
        }
    };

    /**
     * Registers for replies, sends any tracks waiting from an earlier sign-in, and then checks
     * whether setup can run, since the service is one of its inputs.
     */
    public void onPlaylisterAddServiceBound(PlaylisterAddQueueService playlisterAddService) {
        mPlaylisterAddQueueService = playlisterAddService;
        mPlaylisterAddQueueService.addResponseListener(mAddResponseListenr);
        addPendingTracksToPlaylister();
        attemptSetup();
    }

    public void onPlaylisterAddServiceUnbound() {
        // Assumes a service was bound earlier.
        mPlaylisterAddQueueService.removeResponseListener(mAddResponseListenr);
        mPlaylisterAddQueueService = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from both the service and the tracker so that no callbacks reach a destroyed
        // fragment.
        if (mPlaylisterAddQueueService != null) {
            mPlaylisterAddQueueService.removeResponseListener(mAddResponseListenr);
        }
        mAddTracksTracker.setListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful sign-in the pending tracks are sent, or kept until the service binds;
        // any other result discards them.
        if (requestCode == LOGIN_SUCCESS_CODE) {
            if (resultCode == Activity.RESULT_OK) { 
                addPendingTracksToPlaylister();
            } else {
                mPendingTracks.clear();
            }
        }
    }

    private void showBBCiDSignInDialog(BbcIdSignin bbcSignIn, List<PendingTrack> pendingTracks, boolean authorised) {
        if (authorised) {
            mSignInDialog = createLoginOrRegisterDialog(pendingTracks);
        } else {
            mSignInDialog = createNoLongerSignedInDialog(pendingTracks);
        }
        // Pending tracks are cleared when the dialog opens and refilled only when a dialog button
        // is pressed, so closing the dialog another way drops them.
        mPendingTracks.clear();
        mSignInDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * The positive button starts registration (bbcid_login false) and the negative button starts
     * sign-in (true). Each closes the action mode, queues the tracks, dismisses the dialog and
     * waits for LOGIN_SUCCESS_CODE.
     */
    private AlertDialogFragment createLoginOrRegisterDialog(final List<PendingTrack> pendingTracks) {
        AlertDialogFragment frag = AlertDialogFragment.newInstance(mContext);
        AlertDialogFragment.Builder builder = frag.getBuilder();
        builder.setTitle(getString(R.string.bbc_id_dialog_title));
        builder.setMessage(getString(R.string.bbc_id_sign_in));

        builder.setPositiveButton(getString(R.string.bbc_id_dialog_register), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActionMode();
                mPendingTracks.addAll(pendingTracks);
                mSignInDialog.dismiss();
                Intent intent = new Intent(getActivity(), BbcIdActivity.class);
                intent.putExtra("bbcid_login", false);
                startActivityForResult(intent, LOGIN_SUCCESS_CODE);
            }
        });

        builder.setNegativeButton(getString(R.string.bbc_id_dialog_sign_in), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActionMode();
                mPendingTracks.addAll(pendingTracks);
                mSignInDialog.dismiss();
                Intent intent = new Intent(getActivity(), BbcIdActivity.class);
                intent.putExtra("bbcid_login", true);
                startActivityForResult(intent, LOGIN_SUCCESS_CODE);
            }
        });

        return frag;
    }

    /**
     * Same two actions as the login-or-register dialog, but with the no-longer-signed-in message.
     */
    private AlertDialogFragment createNoLongerSignedInDialog(final List<PendingTrack> pendingTracks) {
        AlertDialogFragment frag = AlertDialogFragment.newInstance(mContext);
        AlertDialogFragment.Builder builder = frag.getBuilder();
        builder.setTitle(mContext.getString(R.string.bbc_id_dialog_title));
        builder.setMessage(getString(R.string.bbc_id_no_longer_signed_in));

        builder.setPositiveButton(getString(R.string.bbc_id_dialog_register), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActionMode();
                mPendingTracks.addAll(pendingTracks);
                mSignInDialog.dismiss();
                Intent intent = new Intent(getActivity(), BbcIdActivity.class);
                intent.putExtra("bbcid_login", false);
                startActivityForResult(intent, LOGIN_SUCCESS_CODE);
            }
        });

        builder.setNegativeButton(getString(R.string.bbc_id_dialog_sign_in), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActionMode();
                mPendingTracks.addAll(pendingTracks);
                Intent intent = new Intent(getActivity(), BbcIdActivity.class);
                intent.putExtra("bbcid_login", true);
                startActivityForResult(intent, LOGIN_SUCCESS_CODE);
                mSignInDialog.dismiss();
            }
        });

        return frag;
    }

    /**
     * Clears the choices first, so the list is unchecked even when no action mode is open; this
     * needs the view to exist.
     */
    private void dismissActionMode() {
        mViewRefs.listView.clearChoices();
        if (mActionMode != null) {
            mActionMode.finish();
        } 
    }

    @Override
    public void onTracksAdded(int numberAdded) {
        Context context = getActivity().getApplicationContext();
        String tracksAddedMessage;
        if (numberAdded == mTracks.size()) {
            mStatsManager.trackUserAction(getCounterName(context), context.getString(R.string.action_click), context.getString(R.string.click_add_all_to_playlister));

            tracksAddedMessage = getString(R.string.all_tracks_added);
        } else {
            mStatsManager.trackUserAction(getCounterName(context), context.getString(R.string.action_click), context.getString(R.string.click_add_to_playlister));
            Resources res = getActivity().getResources();
            tracksAddedMessage = res.getQuantityString(R.plurals.tracks_added, numberAdded, numberAdded);
        }
        Toast.makeText(getActivity().getApplicationContext(), tracksAddedMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTracksFailed(int failures) {    	
        String tracksFailedMessage = getActivity().getResources().getQuantityString(R.plurals.track_add_failed, failures);
        Toast.makeText(getActivity().getApplicationContext(), tracksFailedMessage, Toast.LENGTH_LONG).show();
    }
}

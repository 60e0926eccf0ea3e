/*
 * Shows one station's broadcast schedule for a day picked from a date spinner that covers a week
 * either side of today. Picking a date, changing station or setting a new task handler calls
 * startEpisodeLoad, which clears the adapter, fades the list out and enqueues a schedule task. On
 * success the broadcasts are converted to ScheduleEpisode objects and passed to setEpisodes; on
 * failure the offline warning is shown, and its retry reloads the same date. mViewRefs is set only
 * between onViewCreated and onDestroyView, and task callbacks that can arrive after that check it
 * before touching views. Clicked rows go to the OnEpisodeSelectedListener and are tracked through
 * StatsManager.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.ScheduleEpisode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.AnimationListenerAdapter;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ScheduleEntryUtils;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class ScheduleFragment extends FragmentBase {

    public static final String TAG = ScheduleFragment.class.getName();

    /**
     * Null while a load is in progress or before any schedule has arrived; episodesAvaiable()
     * tests this to decide whether to attach the list and scroll it.
     */
    public ScheduleEpisodesListAdapter mListAdapter;
    private ViewReferences mViewRefs;
    private OnEpisodeSelectedListener mOnEpisodeSelectedListener;
    private String mStationId;
    /**
     * The date currently shown. onDateSelected compares against it to skip repeat selections, and
     * the schedule task's validity check compares against it to drop stale results.
     */
    public Date mDate;
    
    private ModelProviderBgTaskQueueHandler mTaskHandler;
    FeedSupportCompat mFeedSupportCompat;
    /**
     * Supplies the queue that schedule tasks are enqueued on and that each new list adapter
     * receives.
     */
    TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
    protected StatsManager mStatsManager;


    /**
     * Highlights the chosen entry in the date adapter before loading. setSpinnerToToday also calls
     * this directly with a null item view, so the body must not use that argument.
     */
    private AdapterView.OnItemSelectedListener mDateSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
            Date dateSelected = mViewRefs.dateSpinnerAdapter.getItem(selectedItemPosition);
            mViewRefs.dateSpinnerAdapter.setHighlightedItem(selectedItemPosition);
            onDateSelected(dateSelected);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private OfflineWarningView.OnRetryClickListener mOnRetryClickListener = new OfflineWarningView.OnRetryClickListener() {
        @Override
        public void onRetryClicked() {
            reloadSchedule();
        }
    };

    /**
     * Called from the schedule task's error listener; the null check covers errors that arrive
     * after onDestroyView.
     */
    public void onGetScheduleTaskFail() {
        if (mViewRefs != null) {
            mViewRefs.offlineWarningView.show();
        }
    }

    public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener listener) {
        mOnEpisodeSelectedListener = listener;
    }

    /**
     * A non-empty list builds a new adapter with the current task handler and queue. If the view
     * exists, the list is hidden, the loading spinner is shown and the list is faded in; the end
     * of that animation hides the spinner again. If the view does not exist yet, the adapter is
     * kept and onViewCreated attaches it. A null or empty list leaves mListAdapter unchanged and
     * shows the unavailable text.
     */
    public void setEpisodes(List<ScheduleEpisode> episodes) {
        if (episodes != null && episodes.size() > 0) {
            mListAdapter = new ScheduleEpisodesListAdapter(getActivity(), episodes, mTaskHandler, mV2TaskHelper.getTaskQueue());
            if (mViewRefs != null) {
                mViewRefs.listView.setVisibility(View.INVISIBLE);
                mViewRefs.loadingSpinner.setVisibility(View.VISIBLE);
                mViewRefs.scheduleUnavailableText.setVisibility(View.INVISIBLE);
                mViewRefs.listView.setAdapter(mListAdapter);
                fadeListIn();
            }
        } else if (mViewRefs != null) {
            showScheduleUnavailableTextIn();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once per fragment instance; startEpisodeLoad reads the broadcast services from
        // it.
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        
        mStatsManager = StatsManager.getInstance(getActivity().getApplicationContext());
        
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.programme_schedule, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewRefs = new ViewReferences();
        
        mViewRefs.loadingSpinner = (ProgressBar) view.findViewById(R.id.previous_episodes_spinner);
        
        mViewRefs.dateSpinner = (Spinner) view.findViewById(R.id.date_spinner);
      
        // The range runs from 7 days before now to 7 days after, taking each day as 86400000 ms.
        // 86400000 × 14 is 1,209,600,000, which still fits in an int, so the int multiplications
        // do not overflow.
        long currentDateMs = System.currentTimeMillis();
        long dateMs = currentDateMs - (86400000 * 7);
        Date startDate = new Date(dateMs);

        long nextDateMs = dateMs + (86400000 * 14);
        Date endDate = new Date(nextDateMs);

        mViewRefs.dateSpinnerAdapter = new DateSpinnerAdapter(view.getContext(), startDate, endDate);  
        mViewRefs.dateSpinner.setAdapter(mViewRefs.dateSpinnerAdapter);
        mViewRefs.dateSpinner.setOnItemSelectedListener(mDateSelectedListener);
        
        mViewRefs.listView = (ListView) getView().findViewById(R.id.episodes_list);
        
        mViewRefs.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // mListAdapter is null while a new day is loading, so clicks during a load are
                // ignored.
                if (mListAdapter != null) {
                    ScheduleEpisode episode = mListAdapter.getItem(index);
                    
                    long timeNow = System.currentTimeMillis();
                    final Date episodeStartTime = episode.getStartDateTime();
                    final Date episodeEndTime = episode.getEndDateTime();
                    // Live episodes are passed with the localized live label instead of their
                    // title. comingUp is true only for episodes that start after now, so only
                    // those pass a start time, and the live branch always passes null. The
                    // listener is called without a null check, so it must be set before the list
                    // can be clicked.
                    boolean comingUp = episodeStartTime.getTime() > timeNow;
                    if (episodeStartTime.getTime() < timeNow && episodeEndTime.getTime() > timeNow) {
                        mOnEpisodeSelectedListener.onEpisodeSelected(episode.getId(), getResources().getString(R.string.live), comingUp ? episodeStartTime : null);
                    }
                    else {
                        mOnEpisodeSelectedListener.onEpisodeSelected(episode.getId(), episode.getTitle(), comingUp ? episodeStartTime : null);
                    }
                    
                    //tracking
                    Context context = getActivity().getApplicationContext();
                    mStatsManager.trackUserAction(context.getString(R.string.radio_simulcast_page, episode.getId()),
                            context.getString(R.string.action_click),
                            context.getString(R.string.click_schedule_episode)); 
                }
                
            }
        });
        
        mViewRefs.scheduleUnavailableText = (TextView) view.findViewById(R.id.schedule_unavailable_text);
        
        // Attaches an adapter that setEpisodes built before this view existed.
        if (episodesAvaiable()) {
            mViewRefs.listView.setAdapter(mListAdapter);
            fadeListIn();
        }
        
        OfflineWarningView offlineWarningView = OfflineWarningView.fromView(view);
        offlineWarningView.setMultiMode(false);
        offlineWarningView.setOnRetryClickListener(mOnRetryClickListener);
        mViewRefs.offlineWarningView = offlineWarningView;
        
        // Runs last because selecting today may start a load that uses listView,
        // scheduleUnavailableText and offlineWarningView, all of which must be assigned first.
        setSpinnerToToday();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets late task callbacks skip view work. Clearing mDate lets the next
        // onViewCreated treat today's selection as new, so it loads that day without tracking a
        // date change.
        mViewRefs = null;
        mListAdapter = null;
        mDate = null;
        Log.d(TAG, "onDestroyView");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the live episode each time the fragment resumes, since which episode is live
        // may have changed in the meantime.
        scrollToNow();
    }

    private void scrollToNow() {
        if (viewCreated() && episodesAvaiable()) {
            int nowIndex = mListAdapter.getNowIndex(); 
            // setSelectionFromTop places the live row 100 pixels below the top of the list, not
            // flush with the edge.
            if (nowIndex != -1)
                mViewRefs.listView.setSelectionFromTop(nowIndex, 100);
        }
    }

    /**
     * Fades the list in and then calls scrollToNow, so a freshly loaded day opens at the live
     * episode when there is one. mViewRefs must be set before this is called.
     */
    public void fadeListIn() {
        FadeInAnim fadeInAnim = new FadeInAnim();
        fadeInAnim.setAnimationListener(new AnimationListenerAdapter() {
        	@Override
        	public void onAnimationEnd(Animation animation) {
                if (mViewRefs != null && mViewRefs.loadingSpinner != null) {
                    {
                    	mViewRefs.loadingSpinner.setVisibility(View.GONE);
                    	mViewRefs.scheduleUnavailableText.setVisibility(View.GONE);
                    }
                }
             }
        });
        mViewRefs.listView.startAnimation(fadeInAnim);
        mViewRefs.listView.setVisibility(View.VISIBLE);
        scrollToNow();
    }
 
    /**
     * mViewRefs must be set; hides the spinner and the list so that only the unavailable text
     * shows.
     */
    public void showScheduleUnavailableTextIn() {
        mViewRefs.loadingSpinner.setVisibility(View.GONE);
        mViewRefs.listView.setVisibility(View.GONE);
        mViewRefs.scheduleUnavailableText.setVisibility(View.VISIBLE);
    }

    public void setStationId(String stationId) {
        // Compares without assuming non-null: null to null counts as unchanged, and null to a
        // value or back counts as a change.
        boolean stationChanged = stationId == null ? mStationId != null : !stationId.equals(mStationId);
        mStationId = stationId;
        if (viewCreated()) {
            // setSpinnerToToday starts a load itself only when it moves the spinner to another
            // date, which replaces mDate. If the same Date object is still held, nothing was
            // loaded, so a changed station needs an explicit load here; this also avoids loading
            // twice.
            Date previousDate = mDate;
            setSpinnerToToday();
            if (stationChanged && mDate != null && mDate == previousDate) {
                startEpisodeLoad(mDate);
            }
        }
    }

    private void setSpinnerToToday() {
        int todayIndex = mViewRefs.dateSpinnerAdapter.findTodayIndex();
        // Acts only when today is in the adapter and is not already selected. The listener is
        // called directly so that mDate updates and the load starts at once. If the spinner later
        // reports the same selection itself, onDateSelected sees an equal date and does nothing.
        if (todayIndex != -1 && mViewRefs.dateSpinner.getSelectedItemPosition() != todayIndex) {
            mViewRefs.dateSpinner.setSelection(todayIndex);
            mDateSelectedListener.onItemSelected(mViewRefs.dateSpinner, null, todayIndex, mViewRefs.dateSpinnerAdapter.getItemId(todayIndex));
        }
    }

    protected void onDateSelected(Date dateSelected) {
        if (mDate == null || !mDate.equals(dateSelected)) {
            
            // No tracking when no date was selected before, as with the first automatic selection
            // after the view is created.
            if (mDate != null) {
                //tracking
                Context context = getActivity().getApplicationContext();
                mStatsManager.trackUserAction(context.getString(R.string.radio_simulcast_page, mStationId),
                        context.getString(R.string.action_click),
                        context.getString(R.string.click_schedule_date));   
            }
            
            mDate = dateSelected;
            startEpisodeLoad(dateSelected);
        }
    }
    
    private void startEpisodeLoad(Date dateSelected) {
        // Nulling the adapter before the task runs makes clicks and scrollToNow do nothing until
        // setEpisodes supplies the new day.
        mListAdapter = null;
        getView().findViewById(R.id.previous_episodes_spinner).setVisibility(View.VISIBLE);
        mViewRefs.listView.startAnimation(new FadeOutAnim(mViewRefs.listView, View.INVISIBLE));
        mViewRefs.scheduleUnavailableText.setVisibility(View.GONE);
        mViewRefs.offlineWarningView.hide();
        
        //get schedule for a particular date task
        BroadcastServicesCompat broadcastServices = mFeedSupportCompat.getModelServices().getBroadcastServices();
        ModelLoaderTask<List<Broadcast>> scheduleTask =
            broadcastServices.createScheduleTask(mStationId, dateSelected);
        scheduleTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Broadcast>>() {
            @Override
            public void onModelLoaded(List<Broadcast> model) {
                onEpisodesLoaded(model);
            }
        });
        
        scheduleTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                onGetScheduleTaskFail();
            }
        });
        
        // the result is only wanted while the station and date it was requested for are still selected
        final String requestedStationId = mStationId;
        final Date requestedDate = dateSelected;
        scheduleTask.setValidityChecker(new ValidityChecker() {
            @Override
            public boolean isValid() {
                // A null activity, meaning the fragment is detached, also rejects the result. The
                // station and date comparisons are null-safe in the same way as in setStationId.
                return getActivity() != null
                        && (requestedStationId == null ? mStationId == null : requestedStationId.equals(mStationId))
                        && (requestedDate == null ? mDate == null : requestedDate.equals(mDate));
            }
        });
        scheduleTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    private void onEpisodesLoaded(List<Broadcast> broadcasts) {
        List<ScheduleEpisode> scheduleEpisodes = convertBroadcastsToEpisodes(broadcasts);
        setEpisodes(scheduleEpisodes);
    }

    private void reloadSchedule() {
        startEpisodeLoad(mDate);
    }

    boolean viewCreated() {
        return mViewRefs != null;
    }
    
    boolean episodesAvaiable() {
        return mListAdapter != null;
    }

    /**
     * Adapters capture the handler when setEpisodes builds them, so reloading the shown date
     * rebuilds the list with the new handler. Before any date is selected, the next selection uses
     * the new handler.
     */
    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
        if (viewCreated() && mDate != null) {
            startEpisodeLoad(mDate);
        }        
    }
    
    /**
     * Produces one episode per broadcast, in the same order. An empty schedule gives an empty
     * list, which setEpisodes turns into the unavailable text.
     */
    private List<ScheduleEpisode> convertBroadcastsToEpisodes(List<Broadcast> broadcasts) {
        List<ScheduleEpisode> episodes = new ArrayList<ScheduleEpisode>(); 
        for (Broadcast broadcast : broadcasts) {
            ScheduleEpisode episode = ScheduleEntryUtils.createScheduleEpisodeFromBroadcast(broadcast);
            episodes.add(episode);
        }
        return episodes;
    }
    
    
    /**
     * Holds the views found in onViewCreated. onDestroyView discards the whole object, and whether
     * it exists is what viewCreated() reports.
     */
    class ViewReferences {
        public ListView listView;
        public ProgressBar loadingSpinner;
        public Spinner dateSpinner;
        public OfflineWarningView offlineWarningView;
        public DateSpinnerAdapter dateSpinnerAdapter;
        public TextView scheduleUnavailableText;
    }
    
}

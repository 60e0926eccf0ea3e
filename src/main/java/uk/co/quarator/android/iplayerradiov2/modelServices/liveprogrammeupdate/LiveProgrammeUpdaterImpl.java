package uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.util.Scheduler;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;

/**
 * <p>
 * The class that controls when now/next data is fetched from the network. 
 * </p>
 * <p>
 * It decides when and how often broadcast data is queried for each station. 
 * </p>
 * <p>
 * Listeners are attached using registerListener(), and thereafter events are fired to the listener.  
 * </p>
 * <p>
 * When a Broadcast's {@link Broadcast#getEndDate()} time is reached
 * {@link OnLiveProgrammeChangedListener#onStationProgrammeChangedAndNetworkRequestDisallowed()} is called back,
 * and the data is reloaded after a random time delay.
 * </p>
 * <p>
 * When the loaded live programme changes 
 * {@link OnLiveProgrammeChangedListener#onStationProgrammeChangedAndNetworkRequestAllowed()} is called back.
 * </p> 
 * <p>
 * To unregister a listener call {@link #unregisterListener(OnLiveProgrammeChangedListener)}.
 * </p>
 *
 */
public final class LiveProgrammeUpdaterImpl implements LiveProgrammeUpdater {

    /**
     * Delays after a programme ends fall in 1000 to 60000 ms: nextInt(59001) gives 0..59000, plus
     * the 1000 start.
     */
    public static final int RANDOM_DELAY_RANGE_START = 1000;
    public static final int RANDOM_DELAY_RANGE = 59001;
    /**
     * End is exclusive, so 60001 is never produced.
     */
    public static final int RANDOM_DELAY_RANGE_END = RANDOM_DELAY_RANGE_START + RANDOM_DELAY_RANGE;

    /**
     * Used when the loaded programme's end date has already passed, so the same programme is
     * polled again after this wait.
     */
    private long retryInterval = 60 * 1000; // 1 minute
    private int maxRetries = 5; 
    private final TaskQueue taskQueue;

    private final Random random = new Random();
    private Scheduler handler;
    private HashMap<StationId, InternalLiveProgrammeUpdater> stationListeners = new HashMap<StationId, InternalLiveProgrammeUpdater>();
    private BroadcastsServices broadcastsServices;

    public LiveProgrammeUpdaterImpl(BroadcastsServices broadcastsServices, Scheduler handler, TaskQueue taskQueue) {
        this.broadcastsServices = broadcastsServices;
        this.handler = handler;
        this.taskQueue = taskQueue;
    }

    /**
     * Limits how often the now/next data is reloaded while the current programme ID doesn't change. After 
     * {@link #setMaxRetries(int)} reloads no more retries occur. Instead the load is attempted next time
     * {@link #registerListener(OnLiveProgrammeChangedListener, StationId)} is called.
     */
    public void setMaxRetries(final int retries){
        maxRetries = retries;
    }

    /**
     * Milliseconds between retries when now/next programme id doesn't change
     */
    public void setRetryInterval(final long milliseconds){
        this.retryInterval = milliseconds;
    }

    /* (non-Javadoc)
     * @see uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater#registerListener(uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener, uk.co.quarator.android.iplayerradiov2.model.ids.StationId)
     */
    @Override
    public void registerListener( final OnLiveProgrammeChangedListener listener,
                                    final StationId stationId) {
        // One updater per station, created on first registration and never removed from the map,
        // even when its last listener leaves.
        InternalLiveProgrammeUpdater internalLiveProgrammeUpdater = stationListeners.get(stationId);
        if ( internalLiveProgrammeUpdater == null ) {
            internalLiveProgrammeUpdater  = new InternalLiveProgrammeUpdater(stationId,broadcastsServices);
            stationListeners.put(stationId, internalLiveProgrammeUpdater);
        }

            internalLiveProgrammeUpdater.add(listener);

    }

    /* (non-Javadoc)
     * @see uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater#unregisterListener(uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener)
     */
    @Override
    public void unregisterListener(OnLiveProgrammeChangedListener listenerToRemove){
        // The listener is removed from every station, since it is not known which one it was
        // registered with.
        for ( InternalLiveProgrammeUpdater listeners : stationListeners.values() ){
            listeners.remove(listenerToRemove);
        }
    }

    private long getRandomWaitDuration(){
        // Random spread keeps many clients from reloading at the same instant when a programme
        // ends.
        return random.nextInt(RANDOM_DELAY_RANGE) + RANDOM_DELAY_RANGE_START;
    }

    /**
     * Holds the listeners and polling state for a single station. A load starts when the first
     * listener joins or the updater is stalled; it stops when all listeners leave.
     */
    private class InternalLiveProgrammeUpdater {

        private final StationId stationId;
        private String currentLiveProgrammeId = null;
        private LinkedList<OnLiveProgrammeChangedListener> listeners = new LinkedList<OnLiveProgrammeChangedListener>();
        private BroadcastsServices broadcastsServices;
        private int retryCount = 0;
        /**
         * Once true, no further load is scheduled until a listener is added again.
         */
        private boolean stalled = false;

        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                doUpdate();
            }
        };

        private Runnable programmeEndedRunnable = new Runnable() {
            @Override
            public void run() {
                onProgrammeEndTimeReached();
            }
        };

        private ModelLoadedListener<NowNext> nowNextOnModelLoadedListener = new ModelLoadedListener<NowNext>(){
            @Override
            public void onModelLoaded(NowNext model) {
                onNowNextLoaded(model);
            }
        };

        public InternalLiveProgrammeUpdater(final StationId stationId, final BroadcastsServices broadcastsServices){
            this.stationId = stationId;
            this.broadcastsServices = broadcastsServices;
        }

        private void doUpdate(){
            loadNowNext();
        }

        /**
         * Listeners hear at once that the programme changed, but are told not to hit the network;
         * the reload follows after a random wait.
         */
        private void onProgrammeEndTimeReached(){
            //programme has ended, force a data refresh.
            notifyListenersOfExactNowChange();
            handler.post(updateRunnable,getRandomWaitDuration());
        }

        private void loadNowNext() {
            final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTask = broadcastsServices.createNowNextTask(stationId);
            nowNextTask.setOnModelLoadedListener(nowNextOnModelLoadedListener);
            nowNextTask.setValidityChecker(ValidityCheck.ALWAYS_VALID);
            // Enqueued at the front so the refresh is not delayed behind other queued work.
            nowNextTask.enqueueAtFront(taskQueue);
        }

        private void onNowNextLoaded(NowNext nowNext) {
            final boolean nowFound = nowNext.hasNow();
            // With no current programme nothing is scheduled; polling resumes only when a listener
            // is added.
            if ( nowFound == false ) {
                //if this is triggered, then the programme wasn't found. We won't schedule any more updates.
                stalled  = true;
            } else {
                Broadcast nowNextProgramme = nowNext.getNowUnchecked();
                checkAndNotifyIfNowChanged(nowNextProgramme);
                // retryCount counts reloads that found the same programme; it is reset to 0
                // whenever the programme id changes, so polling stalls only after maxRetries
                // unchanged loads.
                if ( retryCount < maxRetries ) {
                    postNextUpdate(nowNextProgramme);
                    retryCount++;
                } else {
                    //flag were we only load the feed when listeners attach
                    stalled = true;
                }
            }
        }

        private void checkAndNotifyIfNowChanged(final Broadcast nowNextProgramme) {
            String nowNextProgrammeId = nowNextProgramme.getPid();
            // A null current id never equals the pid, so the first load always counts as a change.
            if ( nowNextProgrammeId.equals(currentLiveProgrammeId) == false ){
                retryCount = 0; // reset the retry count.

                String oldProgrammeId = currentLiveProgrammeId;
                currentLiveProgrammeId = nowNextProgrammeId;

                //if the old programme was null, don't inform listeners.
                //This happens when the first programme is loaded.
                if ( oldProgrammeId != null ) {
                    notifyListenersOfDelayedNowChange();
                }
            }
        }

        private void notifyListenersOfDelayedNowChange() {
            for (OnLiveProgrammeChangedListener listener : listeners) {
                listener.onStationProgrammeChangedAndNetworkRequestAllowed();
            }
        }

        private void notifyListenersOfExactNowChange() {
            for (OnLiveProgrammeChangedListener listener : listeners) {
                listener.onStationProgrammeChangedAndNetworkRequestDisallowed();
            }
        }

        private void postNextUpdate(final Broadcast nowNextProgramme) {
            //is the broadcast still current
            final long timeUntil = getTimeUntil(nowNextProgramme.getEndDate().getTime());
            // A future end time waits exactly until the end; an end in the past or now falls back
            // to the fixed retry interval.
            if ( timeUntil > 0 ) {
                postProgrammeEndedRunnable(timeUntil);
            } else {
                postRetryRunnable();
            }
        }

        private void postRetryRunnable(){
            handler.post(updateRunnable, retryInterval);
        }

        private void postProgrammeEndedRunnable(long delay){
            handler.post(programmeEndedRunnable, delay );
        }

        private long getTimeUntil(long time){
            return (time - System.currentTimeMillis());
        }

        public void add(OnLiveProgrammeChangedListener listener) {
            boolean wasEmpty = listeners.isEmpty();
            // Duplicates are ignored, so each listener is called once per event.
            if ( listeners.contains(listener) == false )
                listeners.add(listener);

            //if flag was set, we need to download enough data to schedule the next update.
            //OR if no-one has ever listened to this listener before.
            if ( wasEmpty || stalled ) {
                stalled = false;
                retryCount = 0;
                loadNowNext();
            }
        }

        public void remove(OnLiveProgrammeChangedListener listener) {
            if ( listeners.contains(listener) ) {
                listeners.remove(listener);
                // Pending runnables are cancelled only when the last listener leaves; a load
                // already queued can still finish and schedule again.
                if ( listeners.isEmpty() ) {
                    handler.cancel(updateRunnable);
                    handler.cancel(programmeEndedRunnable);
                }
            }
        }

    }
}

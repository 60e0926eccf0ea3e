/*
 * Loads what a station is playing now in two steps. First a now-next feed task runs for the
 * station; then, if there is a current broadcast, the nested ProgrammeLoader loads the programme
 * for its episode pid. The callback receives that programme paired with the broadcast, or
 * NowPlayingItem.EMPTY when nothing is on now. Errors from either step reach the same callback's
 * onError.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.Flag;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.FlagHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class NowPlayingLoader implements ModelViewController.ModelLoader<NowPlayingItem, StationId> {

    private final BroadcastsServices broadcastsServices;
    private final TaskQueue taskExecutor;
    /**
     * Hands out the flag that each load's validity check reads; cancel resets it.
     */
    private FlagHolder scope = new FlagHolder();

    private ProgrammeLoader programmeLoader;

    public NowPlayingLoader(Dependencies taskExecutor) {
        this.broadcastsServices = taskExecutor.getModelServices().getBroadcastsServices();
        this.taskExecutor = taskExecutor.getConfigProvider();
        // The nested programme load has its own cancel scope, so cancel() on this loader also
        // cancels it.
        this.programmeLoader = new ProgrammeLoader(taskExecutor);
    }

    @Override
    public void load(StationId stationId, final ModelViewController.ModelLoader.LoadCallback<NowPlayingItem> callback) {

        final Flag flag = scope.flag();
        // This TaskQueue is the feed task type from the dataaccess package, not the task queue
        // type imported for taskExecutor.
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTask = broadcastsServices.createNowNextTask(stationId);
        nowNextTask.setOnModelLoadedListener(new ModelLoadedListener() {
            @Override
            public void onModelLoaded(Object model) {
                handleNowNext((NowNext)model);
            }

            public void handleNowNext(NowNext nowNext) {
                // With no current broadcast, the callback gets EMPTY at once and no programme load
                // is started.
                if(nowNext.hasNow()) {
                    final Broadcast nowUnchecked = nowNext.getNowUnchecked();
                    // The programme is looked up by the broadcast's episode pid, and the broadcast
                    // is kept alongside it in the result.
                    ProgrammeId pid = new ProgrammeId(nowUnchecked.getEpisodePid());
                    programmeLoader.load(pid, new ModelViewController.ModelLoader.LoadCallback<Programme>() {
                        @Override
                        public void onLoaded(Programme value) {
                            callback.onLoaded(new NowPlayingItem(value, nowUnchecked));
                        }

                        @Override
                        public void onError(Exception value) {
                            callback.onError(value);
                        }
                    });

                }else{
                    callback.onLoaded(NowPlayingItem.EMPTY);
                }
            }
        });

        // Reads the flag taken when this load started, so each load is judged by its own flag.
        nowNextTask.setValidityChecker(new ValidityCheck() {
            @Override
            public boolean isValid() {
                return flag.isActive();
            }
        });

        nowNextTask.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(BaseDataException throwable) {
                callback.onError(throwable);
            }
        });

        // Placed at the front of the queue, ahead of tasks already waiting.
        nowNextTask.enqueueAtFront(taskExecutor);
    }

    @Override
    public void cancel() {
        // Both scopes are reset, because a programme load started from a now-next result belongs
        // to the nested loader's scope, not this one.
        scope.reset();
        programmeLoader.cancel();
    }
}

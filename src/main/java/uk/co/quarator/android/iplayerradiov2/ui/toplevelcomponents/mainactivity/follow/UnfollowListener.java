/*
 * Reports a successful unfollow of one TlecId as an analytics action, loading programme details
 * first when the stored ones lack brand or series ids. The listener is registered on the follows
 * observable, handles only its first notification and then removes itself. On a successful REMOVE
 * of its id, the stored parameters are used if they hold both brand_id and series_id. Otherwise a
 * programme task loads the programme for the TlecId, and its finish callback sends the action with
 * the loaded details. The action type comes from a string resource.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.follow;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable.FollowsListener;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class UnfollowListener implements FollowsListener {
    private final Dependencies serviceProvider;
    private final Context appContext;
    private final FollowsObservable registry;
    private final TlecAnalytics params;
    private final TlecId tlecId;

    /**
     * Public, unlike the follow listener's constructor; register wraps it and adds the instance to
     * the observable.
     */
    public UnfollowListener(Context context, Dependencies serviceProvider, FollowsObservable registry, TlecId tlecId, ProgrammeId pid, String displayTitle,
                            StationId stationId, boolean isBrand, boolean isSeries) {
        this.serviceProvider = serviceProvider;
        appContext = context.getApplicationContext();
        this.registry = registry;
        this.params = new TlecAnalytics(tlecId, pid, stationId, displayTitle, isBrand, isSeries);
        this.tlecId = tlecId;
    }

    public static void register(Context appContext, Dependencies serviceProvider, FollowsObservable registry, TlecId tlecId, ProgrammeId pid, String displayTitle,
                                StationId stationId, boolean isBrand, boolean isSeries) {
        registry.addListener(new UnfollowListener(appContext, serviceProvider, registry, tlecId, pid, displayTitle, stationId, isBrand, isSeries));
    }

    @Override
    public void onFollowChanged(TlecId tlecId, ListChange op, ListChangeResult result) {
        if (op == ListChange.REMOVE && result == ListChangeResult.SUCCESS && tlecId.equals(this.tlecId)) {
            StatsReporter asr = StatsReporter.getInstance(appContext);

            // Both keys exist only when isBrand and isSeries were both true; toParams builds a
            // fresh map on each of its three calls here.
            if (params.toParams().containsKey("series_id") && params.toParams().containsKey("brand_id")) {
                asr.trackAction(null, getRemoveActionType(), getFollowingLabel(), params.toParams());
            } else {
                // Brand/series details are incomplete, so load the programme before reporting
                loadProgrammeAndRecord(tlecId);
            }
        }

        // Runs after either branch, so listening ends before the asynchronous load finishes; the
        // load reports on its own.
        registry.removeListener(this);
    }

    /**
     * Loads the programme for tlecId and reports with its details. All handlers are attached
     * before start() is called.
     */
    private void loadProgrammeAndRecord(final TlecId tlecId) {
        ServiceTask<Programme> loadProgrammeTask = serviceProvider.getModelServices().getProgrammeServices().createProgrammeTask(tlecId, serviceProvider.getConfigProvider());
        // The condition compares the listener's id with the id being loaded; onFollowChanged has
        // already checked that these two are equal.
        loadProgrammeTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return UnfollowListener.this.tlecId.equals(tlecId);
            }
        });
        loadProgrammeTask.whenFinished(new ServiceTask.WhenFinished() {
            @Override
            public void whenFinished(Object result) {
                // The untyped result is cast back to the task's Programme type.
                record((Programme) result);
            }

            public void record(Programme programme) {
                // Keeps the listener's tlecId but takes the episode, station, title and the brand
                // and series flags from the loaded programme.
                TlecAnalytics tlecAnalytics = new TlecAnalytics(tlecId,
                        programme.getId(),
                        programme.getStationId(),
                        programme.getDisplayTitle(),
                        programme.isBrand(),
                        programme.isSeries());

                StatsReporter.getInstance(appContext).trackAction(null,
                        getRemoveActionType(),
                        getFollowingLabel(),
                        tlecAnalytics.toParams());
            }
        });
        // A failed load is dropped, so no remove action is reported for it.
        loadProgrammeTask.onException(new ServiceTask.OnException() {

            @Override
            public void onException(Exception ex) {
                // Do nothing
            }
        });
        loadProgrammeTask.start();
    }

    private String getFollowingLabel() {
        return appContext.getString(R.string.action_name_following);
    }

    /**
     * Read from a string resource, unlike the literal in FollowListener.
     */
    private String getRemoveActionType() {
        return appContext.getString(R.string.action_type_remove);
    }

}

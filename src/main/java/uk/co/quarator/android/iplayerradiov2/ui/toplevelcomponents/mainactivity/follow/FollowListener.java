/*
 * Reports a successful follow of one TlecId as a one-shot analytics action. register adds a new
 * listener to the follows observable. Its first notification is checked for a successful ADD of
 * the same TlecId; a match sends an "add" action labelled with the following string and the stored
 * parameters. The listener removes itself after that first notification, whether or not it
 * matched.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.follow;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable.FollowsListener;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public final class FollowListener implements FollowsListener {
    private final Context appContext;
    private final FollowsObservable registry;
    private final TlecAnalytics params;
    private final TlecId tlecId;

    public static void register(Context context,
                                FollowsObservable registry,
                                TlecId tlecId,
                                ProgrammeId programmeId,
                                String displayTitle,
                                StationId stationId,
                                boolean isBrand,
                                boolean isSeries) {
        registry.addListener(new FollowListener(context, registry, tlecId, programmeId, displayTitle, stationId, isBrand, isSeries));
    }

    private FollowListener(Context context,
                           FollowsObservable registry,
                           TlecId tlecId,
                           ProgrammeId programmeId,
                           String displayTitle,
                           StationId stationId,
                           boolean isBrand,
                           boolean isSeries) {
        // Application context only, so no shorter-lived context is kept while waiting for the
        // notification.
        appContext = context.getApplicationContext();
        this.registry = registry;
        // Analytics parameters are fixed here, at registration, from the values passed to
        // register.
        this.params = new TlecAnalytics(tlecId, programmeId, stationId, displayTitle, isBrand, isSeries);
        this.tlecId = tlecId;
    }

    @Override
    public void onFollowChanged(TlecId tlecId, ListChange op, ListChangeResult result) {
        // All three must hold: an ADD, a SUCCESS result and the same id; removals and other ids
        // are ignored.
        if (op == ListChange.ADD && result == ListChangeResult.SUCCESS && tlecId.equals(this.tlecId)) {
            StatsReporter.getInstance(appContext).trackAction(
                    null,
                    getActionType(),
                    getFollowingLabel(),
                    params.toParams());
        }

        // Unconditional, so even an ignored notification ends listening.
        registry.removeListener(this);
    }

    private String getFollowingLabel() {
        return appContext.getString(R.string.action_name_following);
    }

    /**
     * A literal, whereas UnfollowListener reads its action type from a string resource.
     */
    private String getActionType() {
        return "add";
    }
}

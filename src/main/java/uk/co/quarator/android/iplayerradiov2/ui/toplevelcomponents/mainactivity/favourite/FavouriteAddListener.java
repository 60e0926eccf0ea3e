/*
 * Reports a successful add of one programme to favourites as a one-shot analytics action. register
 * builds a listener holding the programme's analytics parameters and adds it to the favourites
 * observable. The first change notification it receives is checked for a successful ADD of the
 * same programme id; a match sends an "add" action with the favourite label. The listener removes
 * itself after that first notification, whether or not it matched.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.favourite;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable.FavouriteProgrammeListener;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperationResult;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class FavouriteAddListener implements FavouriteProgrammeListener {
    private final Context appContext;
    private final FavouriteProgrammeObservable registry;
    private final ProgrammeAnalytics params;
    private final ProgrammeId programmeId;

    public static void register(Context context,
                                FavouriteProgrammeObservable registry,
                                ProgrammeId programmeId,
                                String title,
                                StationId stationId,
                                Programme.Type type){
        registry.addListener(new FavouriteAddListener(context, registry, programmeId, title, stationId, type));
    }

    private FavouriteAddListener(Context context,
                                 FavouriteProgrammeObservable registry,
                                 ProgrammeId programmeId,
                                 String title,
                                 StationId stationId,
                                 Programme.Type type) {
        // Keeps the application context, not the one passed in, so the listener holds no reference
        // to a shorter-lived context such as an activity.
        appContext = context.getApplicationContext();
        this.registry = registry;
        // Parameters are captured at registration, from the values passed to register.
        this.params = new ProgrammeAnalytics(programmeId, stationId, title, type);
        this.programmeId = programmeId;
    }

    @Override
    public void onFavouriteChanged(ProgrammeId programmeId, ListOperation op, ListOperationResult result) {
        if (op == ListOperation.ADD && result == ListOperationResult.SUCCESS && programmeId.equals(this.programmeId)) {
            StatsReporter.getInstance(appContext).trackAction(
                    null,
                    "add",
                    appContext.getString(R.string.action_name_favourite),
                    params.toParams());
        }

        // Runs on every notification, so an unrelated change or a failed add also ends listening
        // without reporting.
        registry.removeListener(this);
    }
}

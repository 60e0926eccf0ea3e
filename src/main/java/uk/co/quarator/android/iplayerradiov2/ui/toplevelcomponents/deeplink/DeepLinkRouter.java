/*
 * Resolves a deep-link id to a screen by trying it first as a programme and then as a collection,
 * and hands the result to a DeepLinkNavigator. Each lookup is an asynchronous ServiceTask from the
 * ContentLoader. The router attaches success and failure callbacks to each task, passes it the
 * shared condition through doWhile, and starts it last. A programme is shown only after its
 * station also loads, and it is routed by kind to a clip, episode or brand screen. Outside the
 * programme lookup, a DetailedDataException means not found and any other exception means a
 * general error.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.deeplink;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.DeepLinkId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

final class DeepLinkRouter {

    private static final String TAG = DeepLinkRouter.class.getCanonicalName();

    private final DeepLinkNavigator navigator;
    private final ServiceTask.Condition condition;
    private final ContentLoader contentLoader;

    DeepLinkRouter(final ServiceTask.Condition condition, final DeepLinkNavigator navigator, ContentLoader contentLoader) {
        this.contentLoader = contentLoader;
        this.condition = condition;
        this.navigator = navigator;
    }

    /**
     * Entry point, returning nothing. It builds a ProgrammeId from the deep-link id and starts the
     * programme lookup. Every outcome reaches the user through the navigator, from callbacks that
     * run after the task ends.
     */
    public void open(final DeepLinkId deepLinkId) {
        ProgrammeId id = new ProgrammeId(deepLinkId);
        contentLoader.loadProgramme(id)
                .whenFinished(new ServiceTask.WhenFinished<Programme>() {
                    @Override
                    public void whenFinished(Programme result) {
                        onProgrammeLoaded(result);
                    }

                    public void onProgrammeLoaded(Programme episodeOrClip) {
                        openProgramme(episodeOrClip);
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        // no programme with this id: try it as a collection
                        if (ex instanceof DetailedDataException) {
                            openCollection(deepLinkId);
                        } else {
                            // Any failure other than DetailedDataException ends routing here with
                            // a general error, and no collection lookup is tried.
                            navigator.showError();
                        }
                    }
                })
                .doWhile(condition)
                .start();
    }

    /**
     * Second and last attempt for a deep link. A failure here goes to handleCollectionError, so
     * nothing else is tried after this.
     */
    private void openCollection(final DeepLinkId deepLinkId) {
        final CollectionId collectionId = new CollectionId(deepLinkId);

        contentLoader.loadCollection(collectionId)
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        handleCollectionError(ex, collectionId);
                    }
                })
                .doWhile(condition)
                .whenFinished(new ServiceTask.WhenFinished<Collection>() {
                    @Override
                    public void whenFinished(Collection result) {
                        onCollectionLoaded(result);
                    }

                    public void onCollectionLoaded(Collection collection) {
                        // A null collection result leads to no navigator call at all, so neither a
                        // collection nor an error is shown.
                        if (collection != null) {
                            showCollection(collection.collectionId);
                        }
                    }
                })
                .start();
    }

    /**
     * Receives the loaded programme. A programme without a station id is reported as not found,
     * and no further loading happens.
     */
    private void openProgramme(final Programme programme) {
        if (programme.hasStationId()) {
            final StationId stationId = programme.getStationId();
            // The Station value itself is never read. showProgramme runs only if this load
            // succeeds, and a failure goes to handleStationError instead.
            contentLoader.loadStation(stationId)
                    .onException(new ServiceTask.OnException() {
                        @Override
                        public void onException(Exception ex) {
                            handleStationError(ex, stationId);
                        }
                    })
                    .whenFinished(new ServiceTask.WhenFinished<Station>() {
                        @Override
                        public void whenFinished(Station result) {
                            onStationLoaded(result);
                        }

                        public void onStationLoaded(Station station) {
                            showProgramme(programme);
                        }
                    })
                    .doWhile(condition)
                    .start();
        } else {
            navigator.showNotFound2();
        }
    }

    /**
     * Same shape as handleCollectionError. DetailedDataException means the id has no data and maps
     * to not found, and anything else maps to showError; each branch writes a debug log first.
     */
    private void handleStationError(Exception ex, StationId stationId) {
        if (ex instanceof DetailedDataException) {
            Logger.debug(TAG, stationId.toString() + " not found");
            navigator.showNotFound2();
        } else {
            Logger.debug(TAG, "Error getting station info");
            navigator.showError();
        }
    }

    private void handleCollectionError(Exception ex, CollectionId collectionId) {
        if (ex instanceof DetailedDataException) {
            Logger.debug(TAG, collectionId.toString() + " not found");
            navigator.showNotFound2();
        } else {
            Logger.debug(TAG, "Error getting collection info");
            navigator.showError();
        }
    }

    private void showCollection(CollectionId id) {
        navigator.showCollection(id);
    }

    /**
     * Checks the kind in a fixed order: clip, then episode, then brand or series. The first match
     * wins, and a programme that matches none is shown as not found.
     */
    private void showProgramme(Programme programme) {
        if (programme.isClip()) {
            navigator.showClip(programme.getId());
        } else if (programme.isEpisode()) {
            navigator.showEpisode(programme.getId());
        } else if (programme.isBrandOrSeries()) {
            navigator.showBrand(programme.getId());
        } else {
            navigator.showNotFound2();
        }
    }

    /**
     * Receives each outcome of routing. Every path through open calls at most one of these
     * methods.
     */
    interface DeepLinkNavigator {
        void showBrand(ProgrammeId programmeId);
        void showEpisode(ProgrammeId programmeId);
        void showClip(ProgrammeId programmeId);
        void showCollection(CollectionId collectionId);
        void showError();
        void showNotFound2();
    }

    /**
     * Supplies the three asynchronous lookups. Each one returns a ServiceTask that the router
     * configures with callbacks and then starts itself.
     */
    interface ContentLoader {
        ServiceTask<Station> loadStation(StationId stationId);
        ServiceTask<Programme> loadProgramme(ProgrammeId programmeId);
        ServiceTask<Collection> loadCollection(CollectionId collectionId);
    }
}

/*
 * Implements StationsServices on top of a FeedManager. Every single-station lookup goes through
 * the full stations list. A station task is a StationsListTask wrapped by a converter that picks
 * the station by id, and the image-URL task wraps that again to attach the image URIs. Background
 * variants wrap their feed-level task in a ServiceTaskAdapter bound to the caller's queue.
 * UI-thread variants call the feed's prepareRequest and getModel directly, with storageHint forced
 * to 1.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationImageUrl;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.basefeeds.Densities;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.StationWithImageUrl;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class StationsServicesImpl implements StationsServices {

    private final FeedManager feedManager;

    public StationsServicesImpl(final FeedManager feedManager) {
        this.feedManager = feedManager;
    }

    @Override
    public ServiceTask<Station> createStationTask(final StationId id, final TaskQueue tasks) {
        // Each call builds its own StationsListTask and wrapper, so tasks share no loader state.
        return new ServiceTaskAdapter<Station>(createStationTask(id), tasks);
    }

    @Override
    public ServiceTask<StationWithImageUrl> createStationWithImageUrlTask(final StationImageType imageType, final StationId stationId, final TaskQueue tasks) {
        // Chain of tasks: StationsListTask, then StationStationsListModelLoaderTaskWrapper picking
        // the station, then StationImageUrlModelLoaderTaskWrapper adding the URIs. The station id
        // is passed as a string for building the URLs.
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationWithImageUrl> stationImageModelTask = new StationImageUrlModelLoaderTaskWrapper(createStationTask(stationId), stationId.stringValue(), imageType, feedManager);
        return new ServiceTaskAdapter<StationWithImageUrl>(stationImageModelTask, tasks);
    }

    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Station> createStationTask(final StationId stationId) {
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationsList> stationsTask = createStationsTask();
        return new StationStationsListModelLoaderTaskWrapper(stationsTask, stationId);
    }

    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationsList> createStationsTask() {
        return new StationsListTask(feedManager);
    }

    @Override
    public ServiceTask<StationsList> createStationsTask(final TaskQueue tasks) {
        return new ServiceTaskAdapter<StationsList>(createStationsTask(), tasks);
    }

    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createStationImageTask(final StationImageType stationImageType, final StationId id) {
        return new StationUIImageTask(feedManager, id.stringValue(), stationImageType);
    }

    @Override
    public ServiceTask<BitmapHolder> createStationImageTask(final StationImageType stationImageType, StationId id, final TaskQueue tasks) {
        return new ServiceTaskAdapter<BitmapHolder>(createStationImageTask(stationImageType, id), tasks);
    }

    @Override
    public BitmapHolder getStationImageOnUiThread(final StationImageType stationImageType, final StationId stationID) throws BaseDataException {
        // dpiToLoad is left at the sentinel, so the image uses the nearest supported density.
        final ModelFeed feed = feedManager.getFeed(StationUIBitmapFeed.class);
        StationUIBitmapFeed.Params params = new StationUIBitmapFeed.Params();
        params.imageType = stationImageType;
        params.stationName = stationID.stringValue();

        return (BitmapHolder) getModelOnUiThread(feed, params);
    }

    @Override
    public Station getStationOnUiThread(final StationId stationId) throws ReasonDataException {
        // Both a data failure and a missing station become ReasonDataException. Callers can tell
        // the two apart only by the wrapped cause.
        try {
            return getStationsOnUiThread().getStation(stationId);
        } catch (BaseDataException e) {
            throw new ReasonDataException(e);
        } catch (StationsList.StationNotFoundException e) {
            throw new ReasonDataException(e);
        }
    }

    @Override
    public StationsList getStationsOnUiThread() throws BaseDataException {
        final StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
        ModelFeed.FeedParams params = new ModelFeed.FeedParams();
        return (StationsList) getModelOnUiThread(feed, params);
    }

    private Object getModelOnUiThread(final ModelFeed feed, final ModelFeed.FeedParams params) throws BaseDataException {
        // Overwrites any storageHint the caller set, so every UI-thread fetch uses 1.
        params.storageHint = 1;
        // Runs synchronously on the calling thread. The raw ModelFeed type is why the result comes
        // back as Object and callers cast it.
        FeedRequest request = feed.prepareRequest(params);
        return feed.getModel(request);
    }

    public static class StationStationsListModelLoaderTaskWrapper extends ConvertedModelLoaderTask<Station, StationsList> {

        private final StationId stationId;

        public StationStationsListModelLoaderTaskWrapper(final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationsList> stationsTask, final StationId stationId) {
            super(stationsTask);
            this.stationId = stationId;
        }

        /**
         * A station missing from the list becomes a DetailedDataException built with no message or
         * cause.
         */
        @Override
        protected Station convert(StationsList model) throws DetailedDataException {
            try {
                return model.getStation(stationId);
            } catch (StationsList.StationNotFoundException e) {
                throw new DetailedDataException();
            }
        }
    }

    public static class StationImageUrlModelLoaderTaskWrapper extends ConvertedModelLoaderTask<StationWithImageUrl, Station> {

        /**
         * Not final, because convert replaces it with the shared local-radio id for local
         * stations.
         */
        private String stationId;
        private final StationImageType stationImageType;
        private final FeedManager feedManager;

        public static final String BBC_LOCAL_RADIO = "bbc_local_radio";

        public StationImageUrlModelLoaderTaskWrapper(final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Station> stationTask, final String stationId, final StationImageType stationImageType, FeedManager feedManager) {
            super(stationTask);
            this.stationId = stationId;
            this.stationImageType = stationImageType;
            this.feedManager = feedManager;
        }

        @Override
        protected StationWithImageUrl convert(Station model) {

            // Local stations all use the shared local radio images
            if(model.getStationType() == StationType.Local) {
                // The replaced id is used for both the image URI and the second URI built below.
                stationId = BBC_LOCAL_RADIO;
            }

            StationImageUrl stationImagesUrlBuilder = feedManager.getFeedContext().getConfig().getStationImagesUrlBuilder();
            // The density always comes from the feed context, because this path has no dpi
            // parameter.
            String density = Densities.getDensityString(feedManager.getFeedContext().getNearestSupportedDensity());
            String construct = stationImagesUrlBuilder.forStationImage(stationImageType, density, stationId, feedManager.getFeedContext());
            Uri url = Uri.parse(construct);

            // A second URI built by a separate URL builder through its signed method, using the
            // same station id.
            Uri tvUrl = Uri.parse(feedManager.getFeedContext().getConfig().getTvStationImagesUrlBulder().forStationSigned(stationId, feedManager.getFeedContext()));

            // The original Station model is returned unchanged, paired with both URIs.
            return new StationWithImageUrl(model, url, tvUrl);
        }
    }
}

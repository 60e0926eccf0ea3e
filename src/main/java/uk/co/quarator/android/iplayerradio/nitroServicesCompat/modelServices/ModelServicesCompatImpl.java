/*
 * Builds every broadcast, programme, promotion, search, most-popular and tracklist service once,
 * at construction, and then hands out those same instances for the object's lifetime. Every
 * service receives the one FeedManager passed in, so feed access and any state the manager keeps
 * are shared across all of them. A caller asking twice for a service gets the identical object,
 * not a fresh one.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices;

import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompatImpl;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular.MostPopularServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular.MostPopularServicesCompatImpl;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompatImpl;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.PromotionServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.PromotionServicesCompatImpl;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.SearchServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.SearchServicesCompatImpl;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.tracklist.TrackListServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.tracklist.TrackListServicesCompatImpl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;

/**
 * A concrete implementation of ModelServicesCompat.
 * <p>
 * This implementation creates the various *Services objects that make up this set of services
 * when it is constructed, all sharing the same {@link FeedManager}.
 */
public class ModelServicesCompatImpl implements ModelServicesCompat {

    /**
     * Kept only so the constructor can pass the same manager to each service; no getter exposes
     * it.
     */
    private final FeedManager mFeedManager;
    /**
     * All six service fields are final and assigned in the constructor with new, so the getters
     * below never return null.
     */
    private final ProgrammeServicesCompat mProgrammeServices;
    private final SearchServicesCompat mSearchServices;
    private final BroadcastServicesCompat mBroadcastServicesCompat;
    private final PromotionServicesCompat mPromotionServices;
    private final MostPopularServicesCompat mMostPopularServiceCompat;
    private final TrackListServicesCompat mTrackListServicesCompat;

    /**
     * Creates all six implementations eagerly, so any cost or exception from a service constructor
     * surfaces here rather than on first use. A null feedManager is not checked here and is passed
     * straight to each of them.
     */
    public ModelServicesCompatImpl(FeedManager feedManager) {
        mFeedManager = feedManager;
        mProgrammeServices = new ProgrammeServicesCompatImpl(mFeedManager);
        mSearchServices = new SearchServicesCompatImpl(mFeedManager);
        mBroadcastServicesCompat = new BroadcastServicesCompatImpl(mFeedManager);
        mPromotionServices = new PromotionServicesCompatImpl(mFeedManager);
        mMostPopularServiceCompat = new MostPopularServicesCompatImpl(mFeedManager);
        mTrackListServicesCompat = new TrackListServicesCompatImpl(mFeedManager);
    }

    /**
     * Each getter returns the instance built in the constructor, so callers that hold on to a
     * service and callers that ask again share one object.
     */
    @Override
    public ProgrammeServicesCompat getProgrammeServices() {
        return mProgrammeServices;
    }

    @Override
    public PromotionServicesCompat getPromotionServices() {
        return mPromotionServices;
    }

    @Override
    public SearchServicesCompat getSearchServices() {
        return mSearchServices;
    }

    @Override
    public BroadcastServicesCompat getBroadcastServices() {
        return mBroadcastServicesCompat;
    }

	@Override
    public MostPopularServicesCompat getMostPopularServices() {
	    return mMostPopularServiceCompat;
    }

	@Override
    public TrackListServicesCompat getTracklistServices() {
	    return mTrackListServicesCompat;
    }


}

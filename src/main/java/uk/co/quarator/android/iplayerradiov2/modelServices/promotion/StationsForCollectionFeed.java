/*
 * Feed that finds which station groups in the navigation promotions document feature a given
 * collection. `prepareRequest` builds the same configured URL whatever the collection. `getModel`
 * fetches and parses that document through `NavigationPromotionListTransformer`, then scans every
 * group's promotions for the collection's id. Each matching group becomes a `StationId` unless it
 * is the highlights group. An empty result is raised as an error instead of being returned.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class StationsForCollectionFeed extends AbstractModelFeed<List<StationId>>{

    private final CollectionId collectionId;
    private final NavigationPromotionListTransformer navigationPromotionListTransformer;
    private FeedContext feedContext;

    public StationsForCollectionFeed(FeedContext feedContext, CollectionId collectionId) {
        super(feedContext);
        this.feedContext = feedContext;

        this.collectionId = collectionId;

        CachableProvider<String> stringProvider = ProviderFactory.stringProvider(feedContext, true, null);
        navigationPromotionListTransformer = new NavigationPromotionListTransformer(stringProvider);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
        // Only `storageHint` is taken from the params.
        return prepareRequest(params.storageHint);
    }

    public FeedRequest prepareRequest(int storageHint) throws UnavailableDataException {
        // The URL does not depend on `collectionId`; all filtering for the collection happens in
        // `getModel`.
        String url = feedContext.getConfig().getNavigationPromotionsUrlBuilder().buildConfigPathUrl(feedContext);
        return createRequest(url, storageHint);
    }

    @Override
    public List<StationId> getModel(FeedRequest request) throws BaseDataException {
        NavigationPromotionList navigationPromotionList = navigationPromotionListTransformer.getCachable(request).value;

        List<StationId> stationList = new ArrayList<StationId>();
        // Null `groups` and null entries are skipped, but each group's `promotions` array is
        // iterated directly.
        if(navigationPromotionList.groups!=null){
            for(NavigationPromotionList.Group group:navigationPromotionList.groups){
                if(group != null){
                    for(NavigationPromotionList.Group.JsonPromotion promotion:group.promotions){
                        // For example, if collection "A" is promoted in group "X" and in the
                        // highlights group, the result is [X]. A group is added once for each
                        // matching promotion, so two matches inside "X" give [X, X].
                        if (promotion.id.equals(collectionId.stringValue())) {
                            if(isStationId(group)){
                                stationList.add(new StationId(group.id));
                            }
                        }
                    }
                }
            }
        }

        // No matching station is reported as `DetailedDataException`, so callers never receive an
        // empty list.
        if(stationList.isEmpty()) {
            throw new DetailedDataException("no stations found for collection "+collectionId);
        }

        return stationList;
    }

    /**
     * Treats every group other than `HIGHLIGHTS_GROUP_ID` as a station.
     */
    private boolean isStationId(NavigationPromotionList.Group group){
        GroupId groupId = new GroupId(group.id);
        return !groupId.equals(GroupId.HIGHLIGHTS_GROUP_ID);
    }
}

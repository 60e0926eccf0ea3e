/*
 * Fetches the navigation promotions document and keeps the promotions of the one group this feed
 * was built for. prepareRequest builds the request from a configured URL, and getModel takes that
 * request. In getModel, the transformer reads the raw text through a cachable string provider and
 * parses it into a NavigationPromotionList. Each promotion's type string then picks the kind of id
 * it gets.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.collections.NavigationPromotion;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PromotionId;

/**
 * The promotions of one group (a station, or the highlights) in the navigation promotions feed,
 * in feed order.
 */
public final class NavigationPromotionsFeed extends AbstractModelFeed<List<NavigationPromotion>> {

    /**
     * Type strings from the feed that createId matches; any other type, or null, gives a plain
     * PromotionId.
     */
    private static final String TYPE_COLLECTION = "collection";
    private static final String TYPE_BRAND = "brand";

    private final GroupId groupId;
    private final NavigationPromotionListTransformer navigationPromotionListTransformer;
    private final FeedContext feedContext;

    public NavigationPromotionsFeed(FeedContext feedContext, GroupId groupId) {
        super(feedContext);
        this.feedContext = feedContext;
        this.groupId = groupId;
        CachableProvider<String> stringProvider = ProviderFactory.stringProvider(feedContext, true, null);
        navigationPromotionListTransformer = new NavigationPromotionListTransformer(stringProvider);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
        // The URL comes only from configuration; params supply just the storage hint.
        String url = feedContext.getConfig().getNavigationPromotionsUrlBuilder().buildConfigPathUrl(feedContext);
        return createRequest(url, params.storageHint);
    }

    @Override
    public List<NavigationPromotion> getModel(FeedRequest request) throws BaseDataException {
        // getCachable returns a wrapper, and only its value is used here.
        NavigationPromotionList navigationPromotionList = navigationPromotionListTransformer.getCachable(request).value;
        List<NavigationPromotion> promotions = new ArrayList<NavigationPromotion>();
        // A document without groups yields an empty list, never null.
        if (navigationPromotionList.groups == null) {
            return promotions;
        }
        for (NavigationPromotionList.Group group : navigationPromotionList.groups) {
            // Null groups, groups without promotions and groups with another id are skipped; if
            // several groups share the id, their promotions are appended in document order.
            if (group != null && group.promotions != null && groupId.equals(new GroupId(group.id))) {
                for (NavigationPromotionList.Group.JsonPromotion promotion : group.promotions) {
                    promotions.add(new NavigationPromotion(createId(promotion), promotion.title));
                }
            }
        }
        return promotions;
    }

    /**
     * e.g. type "brand" with id "b1" gives a BrandId for "b1"; matching is case-sensitive, so
     * "Brand" gives a plain PromotionId.
     */
    private static PromotionId createId(NavigationPromotionList.Group.JsonPromotion promotion) {
        if (TYPE_COLLECTION.equals(promotion.type)) {
            return new CollectionId(promotion.id);
        }
        if (TYPE_BRAND.equals(promotion.type)) {
            return new BrandId(promotion.id);
        }
        return new PromotionId(promotion.id);
    }
}

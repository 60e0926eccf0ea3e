/*
 * Reports a collection page view to the shared StatsReporter. trackCollectionPage fills a
 * parameter map with the collection id, a fixed page type and the station, builds the page name
 * from the station, title and id, and sends both in one trackPage call.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.collection;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory.Link;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public class CollectionAnalytics {

	private StatsReporter analytics;

	public CollectionAnalytics(Context context) {
		analytics = StatsReporter.getInstance(context);
	}

	public void trackCollectionPage(Collection collection, StationId stationId, Link referrer) {

		StringMap params = new StringMap();
        params.put("collection_id", collection.collectionId.stringValue());
        params.put("page_type", "collection");
        params.put("event_master_brand", stationId.stringValue());

        // The deep-link source is added only when a referrer exists and has a title, and the
        // referrer's URL is the value recorded.
        if (referrer != null && referrer.getTitle() != null) {
            params.put("deeplink_from", referrer.getUrl());
        }

		// For station "s1", title "Jazz" and id "c9", this gives
		// "radio.s1.Jazz_c9.collection.page", with the title inserted unchanged.
		String page = String.format("radio.%s.%s.collection.page", stationId.stringValue(), (collection.title + "_" + collection.collectionId.stringValue()));

		analytics.trackPage(page, params);
	}

}

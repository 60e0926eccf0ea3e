/*
 * Reports one collection page view to StatsReporter once the page is visible and the collection
 * has loaded, in either order. onVisible and onCollectionLoaded each record their half of that
 * state, and each calls sendPageView when the other half is already there. sendPageView sends the
 * master-brand form of the event when a source name was given, and the highlights form otherwise.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public class CollectionAnalyticsTracker {

    private StatsReporter analyticsClient;

    /**
     * visible is set by onVisible. loaded is set once an event has been sent, and it stops
     * onCollectionLoaded from sending again.
     */
    private boolean visible;
    private boolean loaded;

    /**
     * Both stay empty until a collection loads, and onVisible treats an empty id or title as not
     * loaded yet.
     */
    private String collectionId = "";
    private String collectionTitle = "";

    private final String sourceName;

    public CollectionAnalyticsTracker(Context context, String sourceName) {
        this.sourceName = sourceName;
        analyticsClient = StatsReporter.getInstance(context);
    }

    public void sendHighlightsEvent() {
        StringMap analyticsLabels = new StringMap();
        analyticsLabels.put("collection_id", collectionId);
        analyticsLabels.put("page_type", "collection");
        // Title "Jazz" and id "c1" give "radio.highlights.Jazz.c1.collection.page".
        String pageName = String.format("radio.highlights.%s.%s.collection.page", collectionTitle, collectionId);
        analyticsClient.trackPage(pageName, analyticsLabels);
    }

    public void sendMasterBrandEvent(String initiator) {
        StringMap analyticsLabels = new StringMap();
        analyticsLabels.put("collection_id", collectionId);
        analyticsLabels.put("page_type", "collection");
        analyticsLabels.put("event_master_brand", initiator);
        String pageName = String.format("radio.%s.%s.%s.collection.page", initiator, collectionTitle, collectionId);
        analyticsClient.trackPage(pageName, analyticsLabels);

    }

    public void onVisible() {
        visible = true;
        if (!collectionId.isEmpty() && !collectionTitle.isEmpty()) {
            sendPageView();
        }
    }

    public void onCollectionLoaded(Collection collection) {
        collectionId = collection.collectionId.stringValue();
        collectionTitle = collection.title;
        if (readyToSend()) {
            sendPageView();
        }
    }

    private void sendPageView() {
        loaded = true;
        if (sourceName != null && !sourceName.isEmpty()) {
            sendMasterBrandEvent(sourceName);
        } else {
            sendHighlightsEvent();
        }
    }

    private boolean readyToSend() {
        return visible && !loaded;
    }
}

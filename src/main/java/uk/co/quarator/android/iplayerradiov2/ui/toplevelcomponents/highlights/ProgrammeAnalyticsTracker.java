/*
 * Reports one brand page view for a programme once the page is visible and the programme has
 * loaded, in either order. As in the collection tracker, it sends the master-brand form when a
 * source name is given. The highlights form also adds the URL of the supplied link as the
 * deeplink_from label.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public class ProgrammeAnalyticsTracker {

    private StatsReporter analyticsClient;

    private boolean pageVisible;
    /**
     * This is set once an event has been sent, and readyToSend checks it so that onProgrammeLoaded
     * sends at most once. onVisible checks only that the id and title are non-empty.
     */
    private boolean highlightsSent;

    private String brandId = "";
    private String brandTitle = "";

    private final String sourceName;
    private final LinkFactory.Link deeplinkProvider;


    public ProgrammeAnalyticsTracker(Context context, String sourceName, LinkFactory.Link link) {
        this.sourceName = sourceName;
        this.deeplinkProvider = link;
        analyticsClient = StatsReporter.getInstance(context);
    }

    public void sendHighlightsEvent() {
        StringMap analyticsLabels = new StringMap();
        analyticsLabels.put("brand_id", brandId);
        analyticsLabels.put("page_type", "brand");
        // deeplinkProvider must be non-null on this path, but the master-brand event never reads
        // it.
        analyticsLabels.put("deeplink_from", deeplinkProvider.getUrl());
        String pageName = String.format("radio.highlights.%s.%s.brand.page", brandTitle, brandId);
        analyticsClient.trackPage(pageName, analyticsLabels);
    }

    public void sendMasterBrandEvent(String initiator) {
        StringMap analyticsLabels = new StringMap();
        analyticsLabels.put("brand_id", brandId);
        analyticsLabels.put("page_type", "brand");
        analyticsLabels.put("event_master_brand", initiator);
        // Initiator "radio4", title "News" and id "b1" give "radio.radio4.News.b1.brand.page".
        String pageName = String.format("radio.%s.%s.%s.brand.page", initiator, brandTitle, brandId);
        analyticsClient.trackPage(pageName, analyticsLabels);

    }

    public void onVisible() {
        pageVisible = true;
        if (!brandId.isEmpty() && !brandTitle.isEmpty()) {
            sendPageView();
        }
    }

    public void onProgrammeLoaded(Programme programmeItem) {
        brandId = programmeItem.getId().stringValue();
        // Both values come from the loaded programme, and its id becomes the brand_id label.
        brandTitle = programmeItem.getDisplayTitle();
        if (readyToSend()) {
            sendPageView();
        }
    }

    private void sendPageView() {
        highlightsSent = true;
        if (sourceName != null && !sourceName.isEmpty()) {
            sendMasterBrandEvent(sourceName);
        } else {
            sendHighlightsEvent();
        }
    }

    private boolean readyToSend() {
        return pageVisible && !highlightsSent;
    }
}

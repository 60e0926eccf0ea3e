/*
 * Reports search-screen analytics. The constructor takes a StatsReporter from a SearchScheduler
 * built around the given fragment. It then registers three message handlers on that fragment, and
 * each handler turns a search, selection or help message into one trackAction call under the same
 * page name. Page views are reported only when trackPageView is called, which the owning fragment
 * does from outside. Messages sent before construction finishes have no handler here and are not
 * reported.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.search;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenHelpMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.ItemSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchStateMsg;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class SearchAnalyticsTracker {

    private static final String PAGENAME = "radio.search.page";
    private static final String ACTION_CLICK = "click";

    private final StatsReporter statsReporter;
    private final BaseFragment analyticsTracker;

    public SearchAnalyticsTracker(BaseFragment analyticsTracker) {
        this.analyticsTracker = analyticsTracker;

        // The SearchScheduler is used only to reach the reporter and is not kept afterwards.
        SearchScheduler searchScheduler = new SearchScheduler(analyticsTracker);
        this.statsReporter = searchScheduler.getStatsReporter();

        // Handlers are registered during construction, so tracking starts as soon as the object
        // exists and needs no separate start call.
        registerMessageHandlers();
    }

    public void trackPageView() {
        statsReporter.trackPage(PAGENAME);
    }

    private void registerMessageHandlers() {

        // Each search state change is reported as a "load" action. The query is sent twice, under
        // two different keys.
        analyticsTracker.registerHandler(SearchStateMsg.class, new MessageBus.Handler2<SearchStateMsg>() {
            @Override
            public void handle(SearchStateMsg msg) {
                StringMap params = new StringMap();
                params.put("search_term", msg.getQuery());
                params.put("ns_search_term", msg.getQuery());
                params.put("search_results_count", msg.getSelectedIndexText());
                statsReporter.trackAction(PAGENAME, "load", "search-result", params);
            }
        });

        // A selection always sends its position. Brand, episode and podcast ids are added only
        // when the message has them, so a message with none of them reports just the position.
        analyticsTracker.registerHandler(ItemSelectedMsg.class, new MessageBus.Handler2<ItemSelectedMsg>() {
            @Override
            public void handle(ItemSelectedMsg msg) {
                StringMap params = new StringMap();
                params.put("search_result_position", msg.getPositionText());
                if (msg.hasGroupPid()) {
                    params.put("brand_id", msg.getGroupPid());
                }
                if (msg.hasPid()) {
                    params.put("episode_id", msg.getPid());
                }
                if (msg.hasPodcastId()) {
                    params.put("podcast_id", msg.getPodcastId());
                }
                statsReporter.trackAction(PAGENAME, ACTION_CLICK, "search-result", params);
            }
        });

        // An OpenHelpMessage is reported as a click labelled "recent-search", with no parameters.
        analyticsTracker.registerHandler(OpenHelpMessage.class, new MessageBus.Handler2<OpenHelpMessage>() {
            @Override
            public void handle(OpenHelpMessage msg) {
                statsReporter.trackAction(PAGENAME, ACTION_CLICK, "recent-search");
            }
        });
    }
}

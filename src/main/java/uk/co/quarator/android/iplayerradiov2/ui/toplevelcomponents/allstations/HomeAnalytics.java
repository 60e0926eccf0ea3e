/*
 * Records home-screen analytics: a page view that may carry deep-link details, clicks on links in
 * notes, and station clicks that arrive as messages on the fragment's bus. Handlers are registered
 * once in the constructor, so each instance adds its own set of subscriptions to the fragment.
 * Every event is tagged with the home page name read from resources, and each action also carries
 * the "click" action.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationsViewController.ShowSelectedStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationsViewController.ShowStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationsViewController.StationUnavailableMessage;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class HomeAnalytics {
    private final BaseFragment fragment;
	private final StatsReporter analytics;
	private final String homePageName;
	private final String clickAction;

	public HomeAnalytics(BaseFragment fragment) {
		this.fragment = fragment;
		// The reporter comes from a SearchScheduler built over the fragment rather than from a
		// static lookup.
		analytics = new SearchScheduler(fragment).getStatsReporter();
		// This runs before homePageName and clickAction are assigned. The handlers read those
		// fields only when a message is handled, not at registration.
		registerMessageHandlers();
		homePageName = fragment.getString(R.string.home_page);
		clickAction = "click";
	}

	public void trackDeepLink(LinkFactory.Link deepLinkInfo) {
		// Properties are added only when the link supplies them, so an empty link yields a page
		// view with an empty map.
		StringMap optional = new StringMap();
		if (deepLinkInfo.isValid()) {
			optional.put("deeplink_from", deepLinkInfo.getUrl());
		}
        if (deepLinkInfo.hasTitle()) {
            optional.put("invalid_link_url", deepLinkInfo.getTitle());
        }
		analytics.trackPage(homePageName, optional);
	}

	private void registerMessageHandlers() {
		// Dial selections, carousel selections and unavailable-station messages each become a
		// click action. Its label comes from resources, or is the literal "play" for the
		// unavailable case.
		fragment.registerHandler(ShowSelectedStationMessage.class, new MessageBus.Handler2<ShowSelectedStationMessage>() {

			@Override
			public void handle(ShowSelectedStationMessage m) {
				analytics.trackAction(homePageName, clickAction, fragment.getString(R.string.dial_stats));
			}
		});

		fragment.registerHandler(ShowStationMessage.class, new MessageBus.Handler2<ShowStationMessage>() {

			@Override
			public void handle(ShowStationMessage m) {
				analytics.trackAction(homePageName, clickAction, fragment.getString(R.string.carousel_stats));
			}
		});

		fragment.registerHandler(StationUnavailableMessage.class, new MessageBus.Handler2<StationUnavailableMessage>() {

			@Override
			public void handle(StationUnavailableMessage m) {
				analytics.trackAction(homePageName, clickAction, "play");
			}
		});
	}

	public void trackLink(String link) {
		// The clicked text is sent as the single property "link_url".
		StringMap optional = new StringMap("link_url", link);
		analytics.trackAction(homePageName, clickAction, "link", optional);
	}
}

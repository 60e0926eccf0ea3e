/*
 * Routes messages that reach the host fragment to navigation calls on a top-level view controller.
 * The constructor stores both collaborators and then registers one handler per message class on
 * the host. Each handler makes a single controller call. Where the target needs an argument, the
 * handler passes along one or two fields read from the message. The mapping is fixed once
 * construction ends, and it is keyed only by message class. To see where a message leads, read its
 * handler below rather than its class name.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus.Handler2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.MessageTypes.*;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation.TopLevelController;

/**
 * Holds no state of its own beyond the two collaborators, and exposes nothing after construction.
 * Its whole effect is the set of handlers it leaves registered on the host.
 */
class MessageRouter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "k";
	
	/**
	 * Fragment whose message handling receives the registrations. It is used only during
	 * registration.
	 */
	private BaseFragment host;
	/**
	 * Navigation target for every handler. The field is read each time a message is handled, not
	 * captured once when the handler is registered.
	 */
	private TopLevelController viewController;

	/**
	 * Both fields must be assigned before registration. `host` is dereferenced immediately, and
	 * `viewController` is read by handlers that may fire as soon as they are registered.
	 */
	MessageRouter(BaseFragment host, TopLevelController viewController) {
		this.host = host;
		this.viewController = viewController;
		
		registerMessageHandlers();
	}
	
	/**
	 * Registers one anonymous handler per message class. Each handler ignores the message except
	 * where a field is forwarded, so adding a route means adding one more registerHandler call
	 * here.
	 */
	private void registerMessageHandlers() {
		host.registerHandler(DeleteMessage.class, new Handler2<DeleteMessage>() {
			@Override
			public void handle(DeleteMessage message) {
				viewController.goHome();
			}
		});
		
		host.registerHandler(DownloadMessage.class, new Handler2<DownloadMessage>() {
			@Override
			public void handle(DownloadMessage message) {
				viewController.goHighlights();
			}
		});

		host.registerHandler(ShowLessMessage.class, new Handler2<ShowLessMessage>() {
			@Override
			public void handle(ShowLessMessage message) {
				viewController.goMyRadio();
			}
		});
		
		host.registerHandler(ShareOptionsMessage.class, new Handler2<ShareOptionsMessage>() {
			@Override
			public void handle(ShareOptionsMessage message) {
				viewController.goSchedule();
			}
		});
		
		host.registerHandler(ShowAllMessage.class, new Handler2<ShowAllMessage>() {
			@Override
			public void handle(ShowAllMessage message) {
				viewController.goInfo();
			}
		});
		
		host.registerHandler(ScrollPositionMessage.class, new Handler2<ScrollPositionMessage>() {
			@Override
			public void handle(ScrollPositionMessage message) {
				// Forwards the message's position unchanged. Any range checking is left to the
				// controller.
				viewController.truncateTo(message.position);
			}
		});
		
		host.registerHandler(PageNumberMessage.class, new Handler2<PageNumberMessage>() {
			@Override
			public void handle(PageNumberMessage message) {
				// Passes the page number straight through as the argument to popEntries.
				viewController.popEntries(message.pageNumber);
			}
		});
		
		host.registerHandler(ShowSearchMessage.class, new Handler2<ShowSearchMessage>() {
			@Override
			public void handle(ShowSearchMessage message) {
				viewController.goDownloadSettings();
			}
		});
		
		host.registerHandler(FavouriteMessage.class, new Handler2<FavouriteMessage>() {
			@Override
			public void handle(FavouriteMessage message) {
				viewController.goPgSetup();
			}
		});
		
		host.registerHandler(StationOpenMessage.class, new Handler2<StationOpenMessage>() {
			@Override
			public void handle(StationOpenMessage message) {
				// Both the StationOpenMessage and StationSelectMessage handlers carry a station.
				// This handler calls showStation, while the one below calls goStationWithUp.
				viewController.showStation(message.station);
			}
		});
		
		host.registerHandler(StationSelectMessage.class, new Handler2<StationSelectMessage>() {
			@Override
			public void handle(StationSelectMessage message) {
				viewController.goStationWithUp(message.station);
			}
		});
		
		host.registerHandler(ProgrammeSelectMessage.class, new Handler2<ProgrammeSelectMessage>() {
			@Override
			public void handle(ProgrammeSelectMessage message) {
				// Only the programme id is taken from the message.
				viewController.openProgramme(message.programmeId);
			}
		});
		
		host.registerHandler(TopLevelIdMessage.class, new Handler2<TopLevelIdMessage>() {
			@Override
			public void handle(TopLevelIdMessage message) {
				// Forwards the message's identifier field unchanged.
				viewController.showTopLevelProgramme(message.identifier);
			}
		});
		
		host.registerHandler(EpisodeListMessage.class, new Handler2<EpisodeListMessage>() {
			@Override
			public void handle(EpisodeListMessage message) {
				viewController.goSearch();
			}
		});
		
		host.registerHandler(TitleSubtitleMessage.class, new Handler2<TitleSubtitleMessage>() {
			@Override
			public void handle(TitleSubtitleMessage message) {
				// Passes both title and subtitle in that order.
				viewController.goCategories(message.title, message.subtitle);
			}
		});
		
		host.registerHandler(SortMessage.class, new Handler2<SortMessage>() {
			@Override
			public void handle(SortMessage message) {
				viewController.goSettings();
			}
		});
		
		host.registerHandler(ForwardMessage.class, new Handler2<ForwardMessage>() {
			@Override
			public void handle(ForwardMessage message) {
				viewController.goClockInterstitial();
			}
		});
		
		host.registerHandler(BackMessage.class, new Handler2<BackMessage>() {
			@Override
			public void handle(BackMessage message) {
				viewController.goAlarmSettings();
			}
		});
		
		host.registerHandler(ReloadPageMessage.class, new Handler2<ReloadPageMessage>() {
			@Override
			public void handle(ReloadPageMessage message) {
				viewController.goSleepTimer();
			}
		});
		
		host.registerHandler(SignInMessage.class, new Handler2<SignInMessage>() {
			@Override
			public void handle(SignInMessage message) {
				viewController.goBack();
			}
		});
		
		host.registerHandler(SearchMessage.class, new Handler2<SearchMessage>() {
			@Override
			public void handle(SearchMessage message) {
				viewController.openDownloads();
			}
		});
		
		host.registerHandler(CollectionMessage.class, new Handler2<CollectionMessage>() {
			@Override
			public void handle(CollectionMessage message) {
				// The only handler here that forwards a collection id. It is passed unchanged.
				viewController.openCollection(message.collectionId);
			}
		});
	}
}

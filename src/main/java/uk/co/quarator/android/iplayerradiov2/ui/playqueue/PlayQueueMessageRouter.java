/*
 * Forwards navigation messages raised inside the play queue to a MessageHandler. route first sends
 * a ClosePlayQueueMessage. It then tests the message against a fixed list of types with instanceof
 * and forwards it when one matches. Anything else, including null, produces only the close
 * message. The casts narrow only the static type, so send passes on the same object it was given.
 */
package uk.co.quarator.android.iplayerradiov2.ui.playqueue;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.ViewAllStationClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CollectionSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClosePlayQueueMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FeaturedHighlightsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HighlightsMostPopularMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.MyRadioSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsBrandMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsCollectionMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationFeaturedSelectedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SubcategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewStationMostPopularMsg;

public class PlayQueueMessageRouter {

	/**
	 * Receives every message this router emits; set once in the constructor.
	 */
	private MessageHandler messageHandler;

	public PlayQueueMessageRouter(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * The handler always sees the close request before the destination message. For example, a
	 * CategorySelectedMsg produces two handle calls: first ClosePlayQueueMessage, then the
	 * category message itself.
	 */
	public void route(SerializableMessage messageToRoute) {
		send(new ClosePlayQueueMessage());

		// Branches are tested from top to bottom and the first match wins. A message that is an
		// instance of several listed types, for example through subclassing, is therefore sent
		// once, under the earliest branch. Every branch calls the same send method, so supporting
		// a new type needs only one more branch here.
		if (messageToRoute instanceof DownloadsSelectedMsg) {
			send((DownloadsSelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof ViewAllEpisodesMsg) {
			send((ViewAllEpisodesMsg) messageToRoute);
		}
		else if (messageToRoute instanceof ViewAllClipsMsg) {
			send((ViewAllClipsMsg) messageToRoute);
		}
		else if (messageToRoute instanceof FeaturedHighlightsSelectedMsg) {
			send((FeaturedHighlightsSelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof MyRadioSelectedMsg) {
			send((MyRadioSelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof FavouritesSelectedMsg) {
			send((FavouritesSelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof ViewStationMostPopularMsg) {
			send((ViewStationMostPopularMsg) messageToRoute);
		}
		else if (messageToRoute instanceof PodcastSeriesSelectedMsg) {
			send((PodcastSeriesSelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof ShowHighlightsCollectionMsg) {
			send((ShowHighlightsCollectionMsg) messageToRoute);
		}
		else if (messageToRoute instanceof ShowHighlightsBrandMsg) {
			send((ShowHighlightsBrandMsg) messageToRoute);
		}
		else if (messageToRoute instanceof ViewAllStationClipsMsg) {
			send((ViewAllStationClipsMsg) messageToRoute);
		}
		else if (messageToRoute instanceof StationFeaturedSelectedMessage) {
			send((StationFeaturedSelectedMessage) messageToRoute);
		}
		else if (messageToRoute instanceof HighlightsMostPopularMessage) {
			send((HighlightsMostPopularMessage) messageToRoute);
		}
		else if (messageToRoute instanceof CategorySelectedMsg) {
			send((CategorySelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof SubcategorySelectedMsg) {
			send((SubcategorySelectedMsg) messageToRoute);
		}
		else if (messageToRoute instanceof CollectionSelectedMsg) {
			send((CollectionSelectedMsg) messageToRoute);
		}
	}

	/**
	 * This is the only place messages reach the handler, and each route call makes one or two
	 * calls here.
	 */
	private void send(BaseMessage message) {
		messageHandler.handle(message);
	}
}

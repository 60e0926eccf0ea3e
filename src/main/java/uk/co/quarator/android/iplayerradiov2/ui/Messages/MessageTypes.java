/*
 * Groups many small message types as static nested classes of one holder, so callers import a
 * single class. Each extends BaseMessage directly; some carry an identifier, a number or text, and
 * the rest have no fields and are recognised only by class. Unlike most standalone messages here,
 * their fields are public and not final, so any receiver can reassign them after construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class MessageTypes {

	/**
	 * collectionId is kept exactly as passed, with no null check.
	 */
	public static class CollectionMessage extends BaseMessage {
		public CollectionId collectionId;
		public CollectionMessage(CollectionId collectionId) {
			this.collectionId = collectionId;
		}
	}

	public static class DeleteMessage extends BaseMessage { }
	public static class DownloadMessage extends BaseMessage { }
	public static class ShowAllMessage extends BaseMessage { }
	public static class ShowLessMessage extends BaseMessage { }
	public static class ReloadPageMessage extends BaseMessage { }
	public static class EpisodeListMessage extends BaseMessage { }
	public static class BackMessage extends BaseMessage { }
	public static class ForwardMessage extends BaseMessage { }
	/**
	 * No constructor sets position, so it stays 0 until a sender assigns the field after creating
	 * the message.
	 */
	public static class ScrollPositionMessage extends BaseMessage { public int position; }
	public static class PageNumberMessage extends BaseMessage { public int pageNumber; public PageNumberMessage(int pageNumber) { this.pageNumber = pageNumber; } }
	public static class SortMessage extends BaseMessage { }
	public static class FavouriteMessage extends BaseMessage { }
	public static class SearchMessage extends BaseMessage { }
	public static class ShowSearchMessage extends BaseMessage { }
	public static class SignInMessage extends BaseMessage { }

	/**
	 * StationOpenMessage and StationSelectMessage hold the same kind of StationId field, so only
	 * the class tells a receiver which one was sent.
	 */
	public static class StationOpenMessage extends BaseMessage {
		public StationId station;
		public StationOpenMessage(StationId station) { this.station = station; }
	}

	public static class StationSelectMessage extends BaseMessage {
		public StationId station;
		public StationSelectMessage(StationId station) { this.station = station; }
	}

	public static class ProgrammeSelectMessage extends BaseMessage {
		public ProgrammeId programmeId;
		public ProgrammeSelectMessage(ProgrammeId programmeId) { this.programmeId = programmeId; }
	}

	public static class ShareOptionsMessage extends BaseMessage { }

	public static class TopLevelIdMessage extends BaseMessage {
		public TopLevelProgrammeIdentifier identifier;
		public TopLevelIdMessage(TopLevelProgrammeIdentifier identifier) { this.identifier = identifier; }
	}

	/**
	 * title and subtitle are stored as given; null is accepted and passed through unchanged.
	 */
	public static class TitleSubtitleMessage extends BaseMessage {
		public String title;
		public String subtitle;
		public TitleSubtitleMessage(String title, String subtitle) { this.title = title; this.subtitle = subtitle; }
	}
}

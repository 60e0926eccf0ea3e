/*
 * Connects message classes posted through a fragment to navigation and playback calls on the
 * object resolved by ListenerLookup. bind creates one binder per fragment and resolves the stats
 * reporter and that object from the fragment's activity. It then registers one handler per message
 * type, and each handler captures the binder. Messages that open full-screen pages also start page
 * timing, and ClearSearchMessage ends it. String fields such as labels, subtitles, ids and titles
 * become ProgrammeId values for programme calls and are passed through unchanged for podcast
 * calls.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import uk.co.quarator.android.iplayerradiov2.analytics.PlayerAnalytics;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.lookup.ListenerLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus.Handler2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.PlayAllMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SeriesTitleMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LiveStationMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LiveChannelMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueLabelMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NotificationMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueNameMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueTitleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueStateMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueDescriptionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueSubtitleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueUrlMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClearSearchMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LivePlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LiveStopRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.OnDemandPlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PodcastPlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.IdPlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.NamedPlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.TextPlayQueueType;

public final class MessageBinder {

	/**
	 * True between a startTiming and the next stopTiming; it keeps a second storePage from
	 * overwriting startTime.
	 */
	private boolean timing;
	/**
	 * Value returned by storePage, handed back to restorePage when timing stops.
	 */
	private long startTime;
	private StatsReporter stopwatch;
	private PlayerAnalytics navigator;
	
	/**
	 * Runs whether or not timing was started: it always clears the flag and passes the last stored
	 * startTime to restorePage.
	 */
	private void stopTiming() {
		timing = false;
		stopwatch.restorePage(startTime);
	}
	
	/**
	 * Only the first call in a run stores a page. For example, opening a series and then a
	 * programme keeps the series start time until timing stops.
	 */
	private void startTiming() {
		if (!timing) {
			timing = true;
			startTime = stopwatch.storePage();
		}
	}
	
	/**
	 * The fragment must already have an activity, since both lookups go through getActivity(). The
	 * binder lives only as long as the registered handlers hold it.
	 */
	public static void bind(BaseFragment fragment) {
		final MessageBinder binder = new MessageBinder();
		binder.stopwatch = StatsReporter.getInstance(fragment.getActivity().getApplicationContext());
		binder.navigator = ListenerLookup.resolveListener(fragment.getActivity());
		// The three full-screen handlers (series, notification, text) each start timing before
		// navigating; only ClearSearchMessage stops it.
		fragment.registerHandler(SeriesTitleMsg.class, new Handler2<SeriesTitleMsg>() {
			
			@Override
			public void handle(SeriesTitleMsg message) {
				binder.startTiming();
				binder.navigator.showFullScreen(message.getTitle());
			}
		});
		fragment.registerHandler(NotificationMsg.class, new Handler2<NotificationMsg>() {
			
			@Override
			public void handle(NotificationMsg message) {
				binder.startTiming();
				// The notification text is taken as a programme id.
				ProgrammeId programmeId = new ProgrammeId(message.getText());
				binder.navigator.showProgrammeFullScreen(programmeId);
			}
		});
		fragment.registerHandler(TextMessage.class, new Handler2<TextMessage>() {
			
			@Override
			public void handle(TextMessage message) {
				binder.startTiming();
				// The text is passed unchanged to showPodcastFullScreen.
				binder.navigator.showPodcastFullScreen(message.getText());
			}
		});
		fragment.registerHandler(ClearSearchMessage.class, new Handler2<ClearSearchMessage>() {
			
			@Override
			public void handle(ClearSearchMessage message) {
				binder.stopTiming();
			}
		});
		// Station messages pause and channel messages play, each with the queue type and the id
		// exactly as carried.
		fragment.registerHandler(LiveStationMsg.class, new Handler2<LiveStationMsg>() {
			
			@Override
			public void handle(LiveStationMsg message) {
				binder.navigator.pausePodcast(message.getQueueType(), message.getStationId());
			}
		});
		fragment.registerHandler(LiveChannelMsg.class, new Handler2<LiveChannelMsg>() {
			
			@Override
			public void handle(LiveChannelMsg message) {
				binder.navigator.playPodcast(message.getQueueType(), message.getChannelId());
			}
		});
		fragment.registerHandler(PlayQueueLabelMsg.class, new Handler2<PlayQueueLabelMsg>() {
			
			@Override
			public void handle(PlayQueueLabelMsg message) {
				String label = message.getLabel();
				// PLAY and PAUSE map to the programme play and pause calls; any other target is
				// ignored.
				switch (message.getTarget()) {
					case PLAY: {
						binder.navigator.playProgramme(message.getQueueType(), new ProgrammeId(label));
						break;
					}
					case PAUSE: {
						binder.navigator.pauseProgramme(message.getQueueType(), new ProgrammeId(label));
						break;
					}
					default: {
						break;
					}
				}
			}
		});
		fragment.registerHandler(PlayQueueStateMessage.class, new Handler2<PlayQueueStateMessage>() {
			
			@Override
			public void handle(PlayQueueStateMessage message) {
				String label = message.getLabel();
				// The same mapping for podcast episodes, with the label passed as a plain string.
				switch (message.getState()) {
					case PLAY: {
						binder.navigator.playPodcastEpisode(message.getQueueType(), label);
						break;
					}
					case PAUSE: {
						binder.navigator.pausePodcastEpisode(message.getQueueType(), label);
						break;
					}
					default: {
						break;
					}
				}
			}
		});
		fragment.registerHandler(OnDemandPlayRequest.class, new Handler2<OnDemandPlayRequest>() {
			
			@Override
			public void handle(OnDemandPlayRequest request) {
				ProgrammeId programmeId = request.getProgrammeId();
				// The same mapping for on-demand requests, using the NoTitle variants with the
				// request's own ProgrammeId.
				switch (request.getAction()) {
					case PLAY: {
						binder.navigator.playProgrammeNoTitle(request.getQueueType(), programmeId);
						break;
					}
					case PAUSE: {
						binder.navigator.pauseProgrammeNoTitle(request.getQueueType(), programmeId);
						break;
					}
					default: {
						break;
					}
				}
			}
		});
		fragment.registerHandler(PodcastPlayRequest.class, new Handler2<PodcastPlayRequest>() {
			
			@Override
			public void handle(PodcastPlayRequest request) {
				// Podcast requests carry only a queue type, so play and pause go through sendPlay
				// and sendPause.
				switch (request.getAction()) {
					case PLAY: {
						binder.navigator.sendPlay(request.getQueueType());
						break;
					}
					case PAUSE: {
						binder.navigator.sendPause(request.getQueueType());
						break;
					}
					default: {
						break;
					}
				}
			}
		});
		// Live play and stop both use the NoTitle send calls, with stop mapped to
		// sendPauseNoTitle.
		fragment.registerHandler(LivePlayRequest.class, new Handler2<LivePlayRequest>() {
			
			@Override
			public void handle(LivePlayRequest request) {
				binder.navigator.sendPlayNoTitle(request.getQueueType());
			}
		});
		fragment.registerHandler(LiveStopRequest.class, new Handler2<LiveStopRequest>() {
			
			@Override
			public void handle(LiveStopRequest request) {
				binder.navigator.sendPauseNoTitle(request.getQueueType());
			}
		});
		// Skip and next or previous messages come in programme and podcast pairs: programme
		// variants wrap the string in a ProgrammeId, podcast variants pass it as is.
		fragment.registerHandler(PlayQueueSubtitleMessage.class, new Handler2<PlayQueueSubtitleMessage>() {
			
			@Override
			public void handle(PlayQueueSubtitleMessage message) {
				binder.navigator.skipForwardProgramme(message.getQueueType(), new ProgrammeId(message.getSubtitle()));
			}
		});
		// IdPlayQueueType maps to skipping backward over a programme.
		fragment.registerHandler(IdPlayQueueType.class, new Handler2<IdPlayQueueType>() {
			
			@Override
			public void handle(IdPlayQueueType message) {
				binder.navigator.skipBackwardProgramme(message.getQueueType(), new ProgrammeId(message.getId()));
			}
		});
		fragment.registerHandler(PlayQueueUrlMessage.class, new Handler2<PlayQueueUrlMessage>() {
			
			@Override
			public void handle(PlayQueueUrlMessage message) {
				binder.navigator.skipForwardPodcast(message.getQueueType(), message.getUrl());
			}
		});
		// NamedPlayQueueType maps to skipping backward in a podcast.
		fragment.registerHandler(NamedPlayQueueType.class, new Handler2<NamedPlayQueueType>() {
			
			@Override
			public void handle(NamedPlayQueueType message) {
				binder.navigator.skipBackwardPodcast(message.getQueueType(), message.getName());
			}
		});
		// Title and text messages step to the next and previous programme items.
		fragment.registerHandler(PlayQueueTitleMessage.class, new Handler2<PlayQueueTitleMessage>() {
			
			@Override
			public void handle(PlayQueueTitleMessage message) {
				binder.navigator.nextItemProgramme(message.getQueueType(), new ProgrammeId(message.getTitle()));
			}
		});
		fragment.registerHandler(TextPlayQueueType.class, new Handler2<TextPlayQueueType>() {
			
			@Override
			public void handle(TextPlayQueueType message) {
				binder.navigator.previousItemProgramme(message.getQueueType(), new ProgrammeId(message.getText()));
			}
		});
		// Name and description messages step to the next and previous podcast items.
		fragment.registerHandler(PlayQueueNameMessage.class, new Handler2<PlayQueueNameMessage>() {
			
			@Override
			public void handle(PlayQueueNameMessage message) {
				binder.navigator.nextItemPodcast(message.getQueueType(), message.getName());
			}
		});
		fragment.registerHandler(PlayQueueDescriptionMessage.class, new Handler2<PlayQueueDescriptionMessage>() {
			
			@Override
			public void handle(PlayQueueDescriptionMessage message) {
				binder.navigator.previousItemPodcast(message.getQueueType(), message.getDescription());
			}
		});
		fragment.registerHandler(PlayAllMessage.class, new Handler2<PlayAllMessage>() {
			
			@Override
			public void handle(PlayAllMessage message) {
				// Resumes play for the queue type the message names.
				binder.navigator.resumePlay(message.getQueueType());
			}
		});
		fragment.registerHandler(PlayableMessage.class, new Handler2<PlayableMessage>() {
			
			@Override
			public void handle(PlayableMessage message) {
				// Passes the enabled flag together with the playable to autoplayPlayable.
				binder.navigator.autoplayPlayable(message.isEnabled(), message.getPlayable());
			}
		});
	}
	
}

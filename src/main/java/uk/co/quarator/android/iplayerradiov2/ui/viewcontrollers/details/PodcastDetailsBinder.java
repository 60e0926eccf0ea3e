/*
 * Fills a synopsis view from a podcast episode and turns the view's read-more expand and dismiss
 * into messages. bind writes the series and episode titles, the description, an optional publish
 * date and the duration. It then installs a listener whose callbacks post a ProgrammeRowMsg to the
 * shared MessageHandler; unbind has nothing to release.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public final class PodcastDetailsBinder implements ModelViewController.ModelListener<PodcastEpisode> {

	private ScreenInfo displayHelper;
	private final MessageHandler messageHandler;

	public PodcastDetailsBinder(final ScreenInfo displayHelper, final MessageHandler messageHandler) {
		super();
		this.displayHelper = displayHelper;
		this.messageHandler = messageHandler;
	}
	
	@Override
	public void bind(final SynopsisView synopsisView, final PodcastEpisode episode) {
		synopsisView.setH1(episode.getSeriesTitle());
		synopsisView.setH2(episode.getEpisodeTitle());
		synopsisView.setSynopsis(episode.getDescription());
		synopsisView.setExpandableSynopsis(episode, displayHelper);

		// The publish date is set only when the episode reports one; otherwise setPublishedDate is
		// not called.
		if(episode.hasPubDate()) {
			synopsisView.setPublishedDate(episode.getPubDate());
		}
		synopsisView.setDuration(episode.getDurationInMillis());
		// Both callbacks read the episode captured at this bind, so a later bind with another
		// episode installs a new listener rather than changing this one.
		synopsisView.setReadMoreListener(new SynopsisView.ReadMoreListener() {
			@Override
			public void onReadMoreClicked() {
				// The episode's string id is wrapped in a ProgrammeId so the same row message type
				// carries both podcast and programme rows.
				postMessage(ProgrammeRowMsg.ofSelected(episode.getSeriesTitle(), episode.getEpisodeTitle(), new ProgrammeId(episode.getId())));
			}

			@Override
			public void onReadMoreDismissed() {
				postMessage(ProgrammeRowMsg.ofUnselected(episode.getSeriesTitle(), episode.getEpisodeTitle(), new ProgrammeId(episode.getId())));
			}
		});
	}

	private void postMessage(BaseMessage message) {
		messageHandler.handle(message);
	}

	@Override
	public void unbind() {
		
	}

}

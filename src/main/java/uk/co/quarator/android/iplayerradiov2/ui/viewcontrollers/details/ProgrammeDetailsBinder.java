/*
 * Fills a synopsis view from a now-playing item with the broadcast timing, the programme's titles
 * and an expandable synopsis. It also adds a read-more listener that posts ProgrammeRowMsg
 * selected and unselected messages. An EMPTY item skips all of that and only shows read more;
 * unbind has nothing to release.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying.NowPlayingItem;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public class ProgrammeDetailsBinder implements ModelViewController.ModelListener<NowPlayingItem> {

	private ScreenInfo displayHelper;
	private MessageHandler messageHandler;

	public ProgrammeDetailsBinder(final ScreenInfo displayHelper, final MessageHandler messageHandler) {
		super();
		this.displayHelper = displayHelper;
		this.messageHandler = messageHandler;
	}
	
	@Override
	public void bind(final SynopsisView view, NowPlayingItem item) {
		// Compared by identity with the EMPTY constant, so only that exact instance takes the else
		// branch; any other item must carry a broadcast and a programme.
		if(!(item == NowPlayingItem.EMPTY)){
			// The start and end dates are passed as their getTime values so the view can show
			// duration and progress.
			view.setDurationAndProgress(item.broadcast.getStartDate().getTime(), item.broadcast.getEndDate().getTime());
			final Programme programme = item.programme;
			view.setH1(programme.getDisplayTitle());
			view.setH2(programme.getDisplaySubtitle());
			view.setExpandableSynopsis(programme, displayHelper);
			view.setReadMoreListener(new SynopsisView.ReadMoreListener() {
				@Override
				public void onReadMoreClicked() {
					// The message carries the display title, subtitle and id of the programme
					// captured at this bind.
					postMessage(ProgrammeRowMsg.ofSelected(programme.getDisplayTitle(), programme.getDisplaySubtitle(), programme.getId()));
				}

				@Override
				public void onReadMoreDismissed() {
					postMessage(ProgrammeRowMsg.ofUnselected(programme.getDisplayTitle(), programme.getDisplaySubtitle(), programme.getId()));
				}
			});
		} else {
			// For the empty item only showReadMore is called; no text or listener is set here.
			view.showReadMore();
		}
	}

	private void postMessage(BaseMessage message) {
		messageHandler.handle(message);
	}

	@Override
	public void unbind() {
		
	}

	
}

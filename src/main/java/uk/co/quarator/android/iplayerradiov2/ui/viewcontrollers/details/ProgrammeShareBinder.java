/*
 * Adds a share button to a programme's synopsis view. bind gives the ShareController the programme
 * and its station id, then calls onViewInflated with an empty EventTarget, all before any button
 * exists. The button is inflated later through a factory, and a click asks the controller to
 * share. unbind tells the controller its view is gone.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.share.ShareController;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ViewFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.EventTarget;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class ProgrammeShareBinder implements ModelViewController.ModelListener<Programme> {

	/**
	 * Package-private, created once and reused for every bind.
	 */
	ShareController shareController;
	
	public ProgrammeShareBinder(final Dependencies dependencies, final MessageHandler messageHandler) {
		shareController = new ShareController(dependencies, messageHandler);
	}

	@Override
	public void bind(SynopsisView view, Programme model) {
		shareController.setProgramme(model);
		shareController.setStationId(model.getStationId());
		// An anonymous EventTarget with no overrides, handed over at bind time rather than when
		// the button is inflated.
		EventTarget eventTarget = new EventTarget() { };
		shareController.onViewInflated(eventTarget);
		view.setSynopsisAction(new ViewFactory() {

			@Override
			public View createView(Context context, ViewGroup viewGroup) {
				View shareButton = LayoutInflater.from(context).inflate(R.layout.share_button_with_text, viewGroup, false);
				// Each inflated button gets its own listener, and all of them call the same
				// controller, which was last given a programme in bind.
				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareController.onShareProgrammeRequested();
					}
				});
				return shareButton;
			}
		});
	}

	@Override
	public void unbind() {
		shareController.onViewDestroyed();
	}

}

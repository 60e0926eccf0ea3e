/*
 * Binds the panel view to the message bus. Each interaction callback on the view posts one
 * PacActionMessage whose action names the gesture, except the end of a volume interaction. The
 * public methods let other code query or change the panel only while a view is bound. A collapse
 * requested while no view is bound is remembered and carried out on the next bindView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacInteractionListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacView;

public final class PacController extends BaseViewController {

	private final MessageHandler messageBus;
	/**
	 * Set only by collapse when no view is bound. bindView consumes it once and clears it.
	 */
	boolean pendingCollapse; // flag to perform pending action when in a position to do so.

	@Override
	public void onViewInflated(final Object view) {
		bindView((PacView) view);
	}

	public PacController(final Dependencies dependencies, final MessageHandler messageBus) {
		super(dependencies);
		this.messageBus = messageBus;
	}

	public void bindView(final PacView view) {
		super.onViewInflated(view);

		// The deferred hide runs before the new interaction listener is set on the view.
		if (pendingCollapse) {
			view.hidePac();
			pendingCollapse = false;
		}

		// A new listener is set at each bind. The two chevron callbacks post different actions: a
		// click opens and a touch closes.
		view.setPacInteractionListener(new PacInteractionListener() {

			@Override
			public void onChevronClicked() {
				messageBus.handle(new PacActionMessage(PacActionMessage.PacAction.OPEN_PAC_CHEVRON));
			}

			@Override
			public void onChevronTouched() {
				messageBus.handle(new PacActionMessage(PacActionMessage.PacAction.CLOSE_PAC_CHEVRON));
			}

			@Override
			public void onBarClicked() {
				messageBus.handle(new PacActionMessage(PacActionMessage.PacAction.OPEN_PAC_CLICKED));
			}

			// The end of a volume interaction posts no message.
			@Override
			public void onVolumeInteractionEnded() {
			}

			@Override
			public void onReleasedMovingDown() {
				messageBus.handle(new PacActionMessage(PacActionMessage.PacAction.CLOSE_PAC_DRAG));
			}

			@Override
			public void onDrawerDragged() {
				messageBus.handle(new PacActionMessage(PacActionMessage.PacAction.CLOSE_PAC_TOP_BAR_CLICKED));
			}

		});

	}

	/**
	 * Without a view this reports false, and no state is kept for it.
	 */
	public boolean isExpanded() {
		if (hasView()) {
			return ((PacView) getView()).isPacVisible();
		}

		return false;
	}

	/**
	 * Does nothing without a view; unlike collapse, the request is not deferred.
	 */
	public void expand() {
		if (hasView()) {
			((PacView) getView()).hidePac();
		}
	}

	public void collapse() {
		if (hasView()) {
			((PacView) getView()).hidePac();
		} else {
			pendingCollapse = true;
		}
	}

	/**
	 * Also does nothing without a view, and is not deferred.
	 */
	public void dismiss() {
		if (hasView()) {
			((PacView) getView()).expandPac();
		}
	}

}

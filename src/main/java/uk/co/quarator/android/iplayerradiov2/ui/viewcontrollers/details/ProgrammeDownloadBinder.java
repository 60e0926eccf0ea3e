/*
 * Places a download button in a programme's synopsis view and relays download events to one
 * ProgrammeDownloadController built with a bitrate provider. bind hands the view a factory, so
 * inflation waits until the view asks for it. Each inflated button is bound to the shared
 * controller and then given the programme. The remaining public methods forward download callbacks
 * by programme id, and unbind tells the controller its view was destroyed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ViewFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.ProgrammeDownloadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button.DownloadButtonAreaViewImpl;

public class ProgrammeDownloadBinder implements ModelViewController.ModelListener<Programme> {

	/**
	 * One controller per binder, shared by every button its factories create.
	 */
	private final ProgrammeDownloadController downloadPresenter;
	public ProgrammeDownloadBinder(Dependencies dependencies, MessageHandler messageHandler, BitrateProvider bitrateProvider) {
		// The bitrate provider goes only to the controller; this class does not use it otherwise.
		downloadPresenter = new ProgrammeDownloadController(dependencies, messageHandler, bitrateProvider);
	}

	@Override
	public void bind(SynopsisView view, final Programme programme) {
		view.setSynopsisAction(new ViewFactory() {
			@Override
			public View createView(Context context, ViewGroup viewGroup) {
				// attachToRoot is false, so the caller adds the view; the layout root must be a
				// DownloadButtonAreaViewImpl or the cast throws ClassCastException.
				DownloadButtonAreaViewImpl downloadButton = (DownloadButtonAreaViewImpl) LayoutInflater.from(context).inflate(R.layout.download_button, viewGroup, false);
				// The button is bound before the programme is set, so setProgramme is called on a
				// controller that already holds this button.
				downloadPresenter.bindView(downloadButton);
				downloadPresenter.setProgramme(programme);
				return downloadButton;
			}
		});
	}

	public void onDownloadStarted(String programmeId) {
		downloadPresenter.onDownloadStarted(programmeId);
	}

	public void onDownloadStateChanged(String programmeId, DownloadEvent downloadEvent) {
		// Forwarded under a different name, to the controller's onDownloadStatusChanged.
		downloadPresenter.onDownloadStatusChanged(programmeId, downloadEvent);
	}

	/**
	 * Unlike the podcast binder, progress here arrives with the whole queue item, and the float is
	 * passed through untouched.
	 */
	public void updateDownloadProgress(final DownloadQueueItem downloadQueueItem, final float size) {
		downloadPresenter.onDownloadProgress(downloadQueueItem, size);
	}

	public void onDownloadCompleted(String programmeId) {
		downloadPresenter.onDownloadCompleted(programmeId);
	}

	public void onDownloadStopped(String programmeId) {
		downloadPresenter.onDownloadStopped(programmeId);
	}

	public void onDownloadAdded(String programmeId) {
		downloadPresenter.onDownloadAdded(programmeId);
	}

	public void onDownloadDeleted(String programmeId) {
		downloadPresenter.onDownloadDeleted(programmeId);
	}

	@Override
	public void unbind() {
		// Releases the controller's view; the callbacks above still reach the controller
		// afterwards.
		downloadPresenter.onViewDestroyed();
	}

}

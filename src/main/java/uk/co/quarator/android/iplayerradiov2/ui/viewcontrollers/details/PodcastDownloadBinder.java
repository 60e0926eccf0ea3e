/*
 * Places a download button in a podcast episode's synopsis view and relays download events to one
 * PodcastDownloadController per binder. bind hands the view a factory rather than a view, so the
 * button is inflated only when the view asks for it. Each inflation binds the new button to the
 * controller and then gives it the episode. The remaining public methods forward download
 * callbacks by id unchanged, and unbind tells the controller its view is gone.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ViewFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.PodcastDownloadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button.DownloadButtonAreaViewImpl;

public class PodcastDownloadBinder implements ModelViewController.ModelListener<PodcastEpisode> {

	/**
	 * Created once in the constructor and shared by every button this binder's factories inflate.
	 */
	private final PodcastDownloadController downloadPresenter;

	public PodcastDownloadBinder(Dependencies dependencies, MessageHandler messageHandler) {
		downloadPresenter = new PodcastDownloadController(dependencies, messageHandler);
	}
	
	@Override
	public void bind(SynopsisView view, final PodcastEpisode episode) {
		view.setSynopsisAction(new ViewFactory() {

			@Override
			public View createView(Context context, ViewGroup viewGroup) {
				// attachToRoot is false, so the parent only supplies layout parameters and the
				// caller adds the view; the layout's root must be a DownloadButtonAreaViewImpl or
				// the cast throws ClassCastException.
				DownloadButtonAreaViewImpl downloadButton = (DownloadButtonAreaViewImpl) LayoutInflater.from(context).inflate(R.layout.download_button, viewGroup, false);
				// bindView runs before setEpisode, so when setEpisode is called the controller
				// already holds this button.
				downloadPresenter.bindView(downloadButton);
				downloadPresenter.setEpisode(episode);
				return downloadButton;
			}
		});
	}

	@Override
	public void unbind() {
		// After this the controller has no live view, but download callbacks still reach it
		// through the methods below.
		downloadPresenter.onViewDestroyed();
	}

	public void onDownloadStarted(String episodeId) {
		downloadPresenter.onDownloadStarted(episodeId);
	}
	
	public void onDownloadCompleted(String episodeId) {
		downloadPresenter.onDownloadCompleted(episodeId);
	}

	/**
	 * Forwarded under a different name: this reaches the controller's onDownloadStatusChanged with
	 * the same id and event.
	 */
	public void onDownloadStateChanged(String programmeId, DownloadEvent event) {
		downloadPresenter.onDownloadStatusChanged(programmeId, event);
	}

	public void onDownloadStopped(String programmeId) {
		downloadPresenter.onDownloadStopped(programmeId);
	}

	/**
	 * Progress is passed on as given, with no range check here.
	 */
	public void updateDownloadProgress(String programmeId, final float progress) {
		downloadPresenter.onDownloadProgress(programmeId, progress);
	}

	public void onDownloadAdded(String episodeId) {
		downloadPresenter.onDownloadAdded(episodeId);
	}

	public void onDownloadDeleted(String episodeId) {
		downloadPresenter.onDownloadDeleted(episodeId);
	}
}

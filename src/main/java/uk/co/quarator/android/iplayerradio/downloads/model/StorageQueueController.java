/*
 * Wraps the download library's default queue controller and exposes its storage check under a
 * public name.
 */
package uk.co.quarator.android.iplayerradio.downloads.model;

import android.content.Context;

import co.uk.miraria.downloader.queue.DownloadQueue;
import co.uk.miraria.downloader.queue.controller.DefaultDownloadQueueController;

/**
 * The download library's queue controller that watches the storage space, under the name the app
 * knows it by.
 */
public class StorageQueueController extends DefaultDownloadQueueController {

	public StorageQueueController(Context context, DownloadQueue downloadQueue) {
		// Hands the context and queue straight to the library controller, which keeps them.
		super(context, downloadQueue);
	}

	/**
	 * @return whether there is space for the download that runs or waits to run next
	 */
	public boolean isSufficientStorage() {
		// Gives back the inherited environment check as it is.
		return isEnvironmentValid();
	}
}

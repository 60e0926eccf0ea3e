/*
 * Supplies the downloader library's default queue factory with this app's file target, queue
 * controller and error handler, leaving every other part to DefaultDownloadQueueFactory. The queue
 * wrapper passes this class to DownloadQueueClient.connect, which is how these implementations
 * reach the shared download queue.
 */
package uk.co.quarator.android.iplayerradio.downloads.model;

import android.content.Context;

import co.uk.miraria.downloader.error.DownloadErrorHandler;
import co.uk.miraria.downloader.queue.DefaultDownloadQueueFactory;
import co.uk.miraria.downloader.queue.DownloadQueue;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.target.DownloadTarget;
import co.uk.miraria.downloader.task.DownloadTaskController;

public class DownloadQueueFactoryWrapper extends DefaultDownloadQueueFactory{
	
	private static final String TAG = DownloadQueueFactoryWrapper.class.getName();
	
	
	@Override
	protected DownloadTarget createTarget(Context context) {
		return new BBCiPlayerRadioFileTarget(context);
	}
	
	@Override
	public DownloadQueueController createController(Context context,
			DownloadQueue queue) {
		return new BBCiPlayerRadioDownloadQueueController(context, queue);
	}
		
	@Override
	protected DownloadErrorHandler createErrorHandler(Context context,DownloadQueueController queueController, DownloadTaskController taskController) {
		// The error handler receives the queue and task controllers supplied by the factory, which
		// it needs to restart downloads after a retry.
		return new BBCiPlayerRadioDownloadErrorHandler(queueController, taskController);
	}
	
}

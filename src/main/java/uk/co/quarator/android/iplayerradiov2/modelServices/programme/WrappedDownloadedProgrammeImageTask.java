/*
 * Gets a bitmap for a downloaded programme by trying the programme's network image first and
 * falling back to the image file stored with its download. The constructor creates the programme
 * task and wires its outcomes. A loaded programme leads to a network image task built from its
 * image template URL. A failed programme load, or a failed network image, leads to a local image
 * task for the completed download's image path. All follow-on tasks go on the same queue and use
 * the condition given to doWhile, and every success goes to the one whenFinished handler.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * Manages a pipeline of tasks to obtain an image for a downloaded programme
 */
public final class WrappedDownloadedProgrammeImageTask implements ServiceTask<BitmapHolder> {
	
	private final TaskQueue queue;
	private final WrappedDownloadedProgrammeImageTaskProvider taskProvider;
	private final ServiceTask<Programme> initialProgrammeTask;
	/**
	 * Called on both the network and the local path without a null check, so it must be set before
	 * start.
	 */
	private WhenFinished<BitmapHolder> whenFinished;
	private OnException onException;
	/**
	 * Stored so that each follow-on task gets the same condition; it is read when those tasks are
	 * built, not when doWhile is called.
	 */
	private Condition validity;
	
	
	/**
	 * Creates a new WrappedDownloadedProgrammeImageTask
	 * 
	 * @param taskProvider - the dependencies needed to create ServiceTasks
	 * @param programmeId - the identity of the programme
	 * @param queue - the queue in which all associated tasks will be added
	 */
	public WrappedDownloadedProgrammeImageTask(
			WrappedDownloadedProgrammeImageTaskProvider taskProvider, 
			final ProgrammeId programmeId, 
			TaskQueue queue) {
		this.taskProvider = taskProvider;
		this.queue = queue;
		
		// Created in the constructor so that doWhile can be forwarded to it before start; its
		// handlers below begin the rest of the pipeline.
		initialProgrammeTask = this.taskProvider.createProgrammeTask(programmeId, queue);
		
		initialProgrammeTask.whenFinished(new WhenFinished<Programme>() {
			@Override
			public void whenFinished(Programme programme) {
				loadNetworkImage(programme);
			}
		}).onException(new OnException() {
			@Override
			public void onException(Exception exception) {
				// A failed programme lookup skips the network image and goes straight to the
				// download's image, using the id given to the constructor.
				returnBitmapOfDownloadedProgramme(programmeId);
			}
		});
	}

	
	private void loadNetworkImage(final Programme programme) {
		// The provider returns a feed task here, so it is wrapped in an adapter that runs it on
		// the shared queue with the ServiceTask callbacks.
		new ServiceTaskAdapter<BitmapHolder>(
				taskProvider.createProgrammeImageTask(programme.getImageTemplateUrl()), queue)
		.whenFinished(new WhenFinished<BitmapHolder>() {
			@Override
			public void whenFinished(BitmapHolder bitmapHolder) {
				WrappedDownloadedProgrammeImageTask.this.whenFinished.whenFinished(bitmapHolder);
			}
		}).doWhile(validity)
		.onException(new OnException() {
			@Override
			public void onException(Exception exception) {
				// A network image failure is not passed to the caller; it falls back to the local
				// image, using the loaded programme's id.
				returnBitmapOfDownloadedProgramme(programme.getId());
			}
		}).start();
	}
	
	
	private void returnBitmapOfDownloadedProgramme(ProgrammeId programmeId) {
		try {
			// Throws DetailedDataException when no completed download exists for the id; the catch
			// below passes it to the caller's handler if one is set.
			DownloadItemReader download = taskProvider.getCompletedOnDemandDownloadForProgramme(programmeId);
			
			taskProvider.createLocalImageTask(download.getImagePath(), queue)
			.whenFinished(new WhenFinished<BitmapHolder>() {
				@Override
				public void whenFinished(BitmapHolder bitmapHolder) {
					WrappedDownloadedProgrammeImageTask.this.whenFinished.whenFinished(bitmapHolder);
				}
			}).onException(new OnException() {
				@Override
				public void onException(Exception exception) {
					if (onException != null) {onException.onException(exception);}
				}
			}).doWhile(validity).start();
		} catch (DetailedDataException e) {
			if (onException != null) {onException.onException(e);}
		}
	}
	

	@Override
	public ServiceTask<BitmapHolder> whenFinished(WhenFinished<BitmapHolder> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}


	/**
	 * The handler is kept for the local fallback; a lookup failure goes to that fallback, whose
	 * failure reaches the caller.
	 */
	@Override
	public ServiceTask<BitmapHolder> onException(OnException onException) {
		this.onException = onException;
		return this;
	};
	

	@Override
	public ServiceTask<BitmapHolder> doWhile(Condition validity) {
		this.validity = validity;
		// Forwarded at once because the programme task already exists; the follow-on tasks take
		// the stored field when they are built.
		initialProgrammeTask.doWhile(validity);
		return this;
	}
	

	@Override
	public void start() {
		// Only the first stage starts here; the network or local image task is started from inside
		// its callbacks.
		initialProgrammeTask.start();
	}
	
	
	/**
	 * Describes the contract for an object that provides the dependencies needed to create ServiceTasks
	 */
	interface WrappedDownloadedProgrammeImageTaskProvider {
		ServiceTask<Programme> createProgrammeTask(ProgrammeId id, TaskQueue queue);
		DownloadItemReader getCompletedOnDemandDownloadForProgramme(ProgrammeId programmeId) throws DetailedDataException;
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createProgrammeImageTask(String imageTemplateUrl);
		ServiceTask<BitmapHolder> createLocalImageTask(String path, TaskQueue queue);
	}
}

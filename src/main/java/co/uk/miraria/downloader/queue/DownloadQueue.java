package co.uk.miraria.downloader.queue;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.data.store.AsyncDownloadDataStore;
import co.uk.miraria.downloader.data.store.DownloadDataStore;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.error.DownloadErrorHandler;
import co.uk.miraria.downloader.initializer.DefaultDownloadInitializer;
import co.uk.miraria.downloader.initializer.DownloadInitializer;
import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.queue.provider.DownloadQueueContentProvider;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;
import co.uk.miraria.downloader.queue.store.DownloadQueueStore;
import co.uk.miraria.downloader.source.DownloadSource;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.target.DownloadTarget;
import co.uk.miraria.downloader.task.DownloadTask;
import co.uk.miraria.downloader.task.DownloadTaskListener;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;
import co.uk.miraria.downloader.test.TestHelper;
import co.uk.miraria.downloader.util.CollectionIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Represents a queue of downloads that are downloaded simultaniously.
 * Downloads inside the same queue depend on events between each other.
 * Different queues are completely independent of one another.
 * 
 */
public class DownloadQueue {

	private static final String TAG = "DownloadQueue";

	public static final String ID = "_id";
	public static final String QUEUE_ID = "queue_id";
	public static final String FACTORY = "factory";
	public static final String STATE = "state";
	public static final String METADATA = "metadata";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.co.uk.miraria.downloader.queue";
	private static Uri CONTENT_URI;
	/**
	 * The URI is built once from the first context passed in and is then reused for all later
	 * calls.
	 */
	public static final Uri getContentUri(Context context) {
		if (CONTENT_URI == null) {
			String authority = DownloadQueueContentProvider.getAuthority(context);
			CONTENT_URI = Uri.parse("content://" + authority + "/queues");
		}
		return CONTENT_URI;
	}

	/**
	 * The default number of downloads that are downloaded in parallel.
	 */
	private static final int DEFAULT_SLOTS = 1;

	/**
	 * A lock for the queue contents.
	 */
	private final Object queueLock = new Object();

	/**
	 * The context this DownloadQueue is running in.
	 * Used for initializing DownloadTarget.
	 */
	private Context context;

	/**
	 * The id of the queue in the content provider.
	 */
	private long id;

	/**
	 * The id of the queue.
	 */
	private final String queueId;

	/**
	 * The controller for this download queue.
	 */
	private DownloadQueueController downloadQueueController;

	/**
	 * The factory that creates the different parts of each download task.
	 */
	private final DownloadQueueFactory downloadQueueFactory;

	/**
	 * The amount of downloads to be downloaded in parallel.
	 */
	private int slots;

	/**
	 * A flag that determines wether new downloads are scheduled to replace
	 * stopped downlods.
	 */
	private boolean suspended;

	/**
	 * The state of the DownloadQueue.
	 * Can be started or stopped.
	 */
	private DownloadQueueState state;

	/**
	 * The metadata associated with this queue.
	 * It is used to customise appearance and functionality.
	 */
	private Metadata metadata;

	/**
	 * Store for saving downloads to local storage.
	 */
	private final DownloadDataStore downloadStore;

	/**
	 * Store for saving queue properties to local storage.
	 */
	private final DownloadQueueStore downloadQueueStore;


	/**
	 * Downloader initializer used to initialize download tasks.
	 */
	private final DownloadInitializer downloaderIntitializer;

	/**
	 * A collection of download tasks.
	 */
	private final Vector<DownloadTask> downloadTasks;

	/**
	 * An index of download tasks by media id.
	 */
	private final HashMap<String, DownloadTask> mediaIdDownloadTaskMap;

	/**
	 * The androud uri that this queue is represented with.
	 */
	private Uri contentUri;

	/**
	 * A lock for the listeners.
	 */
	private final Object listenerLock = new Object();

	/**
	 * A collection of DownloadQueueListeners that receive queue events.
	 */
	private final ArrayList<DownloadQueueListener> listeners;

	/**
	 * An index listeners by media id.
	 */
	private final HashMap<String, DownloadQueueListener> mediaIdListenerMap;

	/**
	 * A listener that posts events on a queue to local and remote listeners.
	 */
	private final DownloadTaskListener taskListener = new DownloadTaskListener() {

		/**
		 * Post state changes to local and remote listeners.
		 */
		@Override
		public void onDownloadStateChanged(DownloadTask downloadTask, DownloadData download) {
			// Every task callback takes the same queueLock that is passed to each DownloadTask.
			// Store writes, scheduling and notifications from different tasks therefore never
			// interleave with the public queue operations.
			synchronized (queueLock) {
				downloadStore.updateDownloadState(download);
				switch (download.getState()) {
					case COMPLETED:
						downloadStore.updateDownloadTimeCompleted(download);
						// schedule directly when fast download finishes
						if (isStarted()) {
							schedule();
						}
						notifyDownloadStateChanged(download);
						break;
					case ERROR:
						DownloadError downloadError = download.getError();
						// if the error is recoverable, don't schedule another download
						if (downloadError.getSeverity() == DownloadError.Severity.UNRECOVERABLE) {
							// schedule a new download if an unrecoverable error occurs
							if (isStarted()) {
								schedule();
							}
						}
						notifyDownloadStateChanged(download);
						break;
					case REMOVED:
						// The task is taken out of the list and the index before positions are
						// reapplied. Otherwise the removed download would still be counted and the
						// remaining positions would keep a gap.
						removeDownloadTask(downloadTask);
						downloadStore.deleteDownload(download);
						// sync the position of the other downloads
						applyPositions();
						// schedule directly when a task is removed
						if (isStarted()) {
							schedule();
						}
						notifyDownloadStateChanged(download);
						notifyDownloadRemoved(download);
						break;
					default:
						notifyDownloadStateChanged(download);
						break;
				}
			}
		}

		/**
		 * Post state changes to local and remote listeners.
		 */
		@Override
		public void onDownloadAssetStateChanged(DownloadTask downloadTask, DownloadData download, DownloadAssetData downloadAsset) {
			synchronized (queueLock) {
				downloadStore.updateDownloadAssetState(downloadAsset);
				downloadStore.updateDownloadAssetError(downloadAsset);
				notifyDownloadAssetStateChanged(download, downloadAsset);
			}
		}

		/**
		 * Post download changes to local and remote listeners.
		 */
		@Override
		public void onDownloadUpdated(DownloadTask downloadTask, DownloadData download) {
			synchronized (queueLock) {
				downloadStore.updateDownload(download);
				notifyDownloadUpdated(download);
			}
		}

		/**
		 * Post download changes to local and remote listeners.
		 */
		@Override
		public void onDownloadAssetUpdated(DownloadTask downloadTask, DownloadData download, DownloadAssetData downloadAsset) {
			synchronized (queueLock) {
				downloadStore.updateDownloadAsset(downloadAsset);
				notifyDownloadUpdated(download);
			}
		}

		/**
		 * Post download progress to local and remote listeners.
		 */
		@Override
		public void onDownloadProgress(DownloadTask downloadTask, DownloadData download) {
			synchronized (queueLock) {
				notifyDownloadProgress(download);
			}
		}

		// This callback does not take queueLock, unlike the others; only listenerLock is held
		// while notifying.
		@Override
		public void onDownloadSpeedAverage(DownloadTask transferTask, DownloadData download, DownloadSpeedAverage speedAverage) {
			notifyDownloadSpeedAverage(download, speedAverage);
		}
	};

	/**
	 * Constructs a download queue with a given id and default properties.
	 * 
	 * @param queueId the queue id
	 * @param downloadQueueFactory the factory for creating the download task parts
	 * @param context the context to initialize download targets ith
	 */
	public DownloadQueue(String queueId, DownloadQueueFactory downloadQueueFactory, Context context) {
		this.context = context;
		this.queueId = queueId;
		this.downloadQueueFactory = downloadQueueFactory;

		// use the default number of slots
		this.slots = DEFAULT_SLOTS;

		// use an asynchronous store for saving downloads unless testing
		if (!TestHelper.isTesting()) {
			this.downloadStore = new AsyncDownloadDataStore(context);
		} else {
			this.downloadStore = new DownloadDataStore(context);
		}
		this.downloadQueueStore = new DownloadQueueStore(context);

		this.downloaderIntitializer = new DefaultDownloadInitializer();

		this.downloadTasks = new Vector<DownloadTask>();
		this.mediaIdDownloadTaskMap = new HashMap<String, DownloadTask>();

		this.listeners = new ArrayList<DownloadQueueListener>();
		this.mediaIdListenerMap = new HashMap<String, DownloadQueueListener>();

		// by default the queue will be stopped
		this.state = DownloadQueueState.STOPPED;

		// create default metadata
		this.metadata = new Metadata();

		// initialize the store with restored downloads
		this.buildDownloadTasks();
	}

	/**
	 * Creates download tasks for all the downloads that have been queued before.
	 */
	private void buildDownloadTasks() {
		// clear previous parts before reading queue
		clearDownloadTasks();

		// load previous queue
		if (LogHelper.isLoggable(Log.DEBUG)) {
			Log.d(TAG, queueId + ": querying downloads: queue id: " + queueId);
		}
		List<DownloadData> downloads = downloadStore.queryDownloads(this.queueId);
		if (LogHelper.isLoggable(Log.DEBUG)) {
			Log.d(TAG, queueId + ": received " + downloads.size() + " downloads");
		}
		for (int i = 0; i < downloads.size(); i++) {
			DownloadData download = downloads.get(i);
			DownloadSource downloadSource = downloadQueueFactory.createSource(context);
			DownloadTarget downloadTarget = downloadQueueFactory.createTarget(context);
			// Restored tasks share queueLock and taskListener with tasks added later, so their
			// events are handled the same way.
			DownloadTask downloadTask = new DownloadTask(download, downloadSource, downloadTarget, this.queueLock, this.taskListener);
			// getController() is usually still null here, because this runs from the constructor
			// before setController() can be called. The error handlers of restored tasks get
			// whatever value it holds at this moment.
			DownloadErrorHandler errorHandler = downloadQueueFactory.createErrorHandler(context, getController(), downloadTask);
			downloadTask.setErrorHandler(errorHandler);

			// initialize and sanitize the download
			boolean initialized = downloaderIntitializer.initializeDownload(download, downloadTarget);
			boolean sanitized = downloaderIntitializer.sanitizeDownload(download, downloadTarget);

			// sync positions
			if (download.getPosition() != i) {
				download.setPosition(i);
				sanitized = true;
			}

			// The store is written only when something changed, to avoid a write for every
			// restored download.
			if (initialized || sanitized) {
				downloadStore.updateDownload(download);
			}

			// add download to index
			addDownloadTask(downloadTask, download.getPosition());
		}
	}

	/**
	 * Returns the queue id that is stored in Android's content provider.
	 * 
	 * @return the id of this queue
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * Sets the queue id that is stored in Android's content provider.
	 * 
	 * @param id the id of this queue
	 */
	protected void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the state of the queue.
	 * 
	 * @return the queue state
	 */
	public DownloadQueueState getState() {
		return this.state;
	}

	/**
	 * Returns whether the queue is started.
	 * 
	 *  @return true if the queue is started, false otherwise
	 */
	public boolean isStarted() {
		return this.state == DownloadQueueState.STARTED;
	}

	/**
	 * Sets the state of the queue.
	 * 
	 * @param state the new queue state
	 */
	protected void setState(DownloadQueueState state) {
		this.state = state;
	}

	/**
	 * Sets the metadata for this queue.
	 * 
	 * @param metadata the metadata
	 */
	protected void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * Returns the metadata for this queue.
	 * 
	 * @return the metadata
	 */
	public Metadata getMetadata() {
		return this.metadata;
	}

	/**
	 * Returns the id of this queue.
	 * 
	 * @return the queue id
	 */
	public String getQueueId() {
		return this.queueId;
	}

	/**
	 * Returns the controller that manages this download queue.
	 * 
	 * @return the queue's controller
	 */
	public DownloadQueueController getController() {
		return this.downloadQueueController;
	}

	/**
	 * Sets the controller that manages this download queue.
	 * 
	 * @param downloadQueueController the controller that manages the queue
	 */
	public void setController(DownloadQueueController downloadQueueController) {
		this.downloadQueueController = downloadQueueController;
	}

	/**
	 * Returns the factory that this queue uses to create download task parts.
	 * 
	 * @return the download queue factory
	 */
	public DownloadQueueFactory getFactory() {
		return this.downloadQueueFactory;
	}

	/**
	 * Returns the classname of the factory for this queue.
	 * 
	 * @return the factory class name
	 */
	public String getFactoryClassName() {
		return this.downloadQueueFactory.getClass().getName();
	}

	/**
	 * Gets the android URI used to identify the queue.
	 * 
	 * @return the android URI
	 */
	public Uri getContentUri() {
		// The id field is never set to -1 in this class, and a long field starts at 0. So this
		// check only triggers if setId(-1) was called. An unset id gives a URI ending in "/0".
		if (this.id == -1) {
			throw new IllegalStateException("id is not set");
		}

		// generate URI from queue id
		if (this.contentUri == null) {
			this.contentUri = Uri.withAppendedPath(DownloadQueue.getContentUri(context), Long.toString(id));
		}

		return contentUri;
	}

	/**
	 * Sets the android URI used to identify the queue.
	 * The queue id is derived from the URI.
	 * 
	 * @param contentUriString the android URI
	 */
	public void setContentUri(String contentUriString) {
		setContentUri(Uri.parse(contentUriString));
	}

	/**
	 * Sets the android URI used to identify the queue.
	 * The queue id is derived from the URI.
	 * 
	 * @param contentUri the android URI
	 */
	public void setContentUri(Uri contentUri) {
		try {
			// CONTENT_URI has the form: content://<authority>/<dir>/<id>
			// the id is the second element of the path segments
			String idString = contentUri.getPathSegments().get(1);
			this.id = Long.parseLong(idString);
			this.contentUri = contentUri;
		} catch (Exception ex) {
			// Every failure is reported as IllegalArgumentException. The id and URI are left
			// unchanged, because both are assigned only after parsing succeeds.
			throw new IllegalArgumentException("id could not be read from content uri : " + contentUri);
		}
	}

	/**
	 * Registers a listeners to receive download queue events.
	 * 
	 * @param listener the download queue listener
	 */
	public void addListener(DownloadQueueListener listener) {
		synchronized (this.listenerLock) {
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}

	/**
	 * Unregisters a listener to receive download queue events.
	 * 
	 * @param listener the download queue listener
	 */
	public void removeListener(DownloadQueueListener listener) {
		synchronized (this.listenerLock) {
			// remove the listener
			if (this.listeners.contains(listener)) {
				this.listeners.remove(listener);
			}
		}
	}


	/**
	 * Sets a listener for receiving events of a download.
	 */
	public void setListener(String mediaId, DownloadQueueListener listener) {
		synchronized (this.listenerLock) {
			this.mediaIdListenerMap.put(mediaId, listener);
		}
	}

	/**
	 * Starts the download queue.
	 * Starting the queue will schedule previously stopped downloads to
	 * the slots that are currently free.
	 */
	public void start() {
		// schedule() runs before the state becomes STARTED, because schedule() does not check the
		// started state itself. Calling start() on a queue that is already started just
		// reschedules.
		synchronized (this.queueLock) {
			schedule();
			if (!isStarted()) {
				this.state = DownloadQueueState.STARTED;
				this.downloadQueueStore.updateDownloadQueue(this);
	
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, queueId + ": download queue started");
				}
			}
		}
	}

	/**
	 * Stops the download queue.
	 * Stopping the queue will stop all running transfers that have been scheduled.
	 */
	public void stop() {
		synchronized (this.queueLock) {
			// Stopping a queue that is already stopped does nothing and does not write to the
			// store.
			if (isStarted()) {
				// Every task is told to stop, including completed or removed ones. Whether that
				// does anything is up to DownloadTask.
				for (DownloadTask downloadTask : downloadTasks) {
					downloadTask.stop();
				}
				this.state = DownloadQueueState.STOPPED;
				this.downloadQueueStore.updateDownloadQueue(this);
	
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, queueId + ": download queue stopped");
				}
			}
		}
	}

	/**
	 * Resumes the download queue.
	 * Downloads that have been stopped previously will be scheduled again
	 */
	public void resume() {
		synchronized (this.queueLock) {
			// Resuming only acts on a suspended queue. Suspension is separate from the
			// started/stopped state and is not saved in the queue store.
			if (this.suspended) {
				this.suspended = false;

				// only schedule when the download queue is started
				if (isStarted()) {
					schedule();
				}
	
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, queueId + ": download queue resumed");
				}
			}
		}
	}
	
	/**
	 * Suspends the download queue.
	 * Suspending the queue will stop all running transfers that have been scheduled.
	 */
	public void suspend() {
		synchronized (this.queueLock) {
			if (!this.suspended) {
				this.suspended = true;
	
				// Suspend stops the tasks but leaves the queue state STARTED. After resume() the
				// same tasks are rescheduled by schedule().
				for (DownloadTask downloadTask : downloadTasks) {
					downloadTask.stop();
				}
				
				if (LogHelper.isLoggable(Log.DEBUG)) {
					Log.d(TAG, "download queue suspended");
				}
			}
		}
	}

	/**
	 * Updates the queue metadata.
	 * 
	 * @param metadata the queue metadata
	 */
	public void updateMetadata(Metadata metadata) {
		synchronized (this.queueLock) {
			// extend existing metadata
			this.metadata.extend(metadata);
			this.downloadQueueStore.updateDownloadQueue(this);

			// notify listeners
			notifyMetadataUpdated();
		}
	}

	/**
	 * Adds a download to the end of the queue.
	 * 
	 * @param downloadData the download to add
	 */
	public void addDownload(DownloadData downloadData) {
		// queue download at tail
		addDownload(downloadData, size());
	}

	/**
	 * Adds a download to the queue at a given position.
	 * 
	 * @param downloadData the download to add
	 * @param position the position where the download will be added
	 */
	public void addDownload(DownloadData downloadData, int position) {
		synchronized (this.queueLock) {
			// check it the download was added before
			if (hasDownloadTask(downloadData)) {
				if (LogHelper.isLoggable(Log.ERROR)) {
					Log.e(TAG, queueId + ": download is already added: " + downloadData.getMediaId());
				}
			} else {
				DownloadSource downloadSource = downloadQueueFactory.createSource(context);
				DownloadTarget downloadTarget = downloadQueueFactory.createTarget(context);

				//add download to queue
				downloadData.setQueueId(this.queueId);
				// The position is given to the data before it is stored. addDownloadTask then
				// places it at the same list index, and later downloads are renumbered after that.
				downloadData.setPosition(position);

				// initialize the download
				downloaderIntitializer.initializeDownload(downloadData, downloadTarget);
				downloaderIntitializer.sanitizeDownload(downloadData, downloadTarget);
				// save to store
				this.downloadStore.insertDownload(downloadData);

				// notify listeners
				notifyDownloadAdded(downloadData);

				DownloadTask downloadTask = new DownloadTask(downloadData, downloadSource, downloadTarget, this.queueLock, this.taskListener);
				DownloadErrorHandler errorHandler = downloadQueueFactory.createErrorHandler(context, getController(), downloadTask);
				downloadTask.setErrorHandler(errorHandler);

				// The position must be between 0 and size(); otherwise Vector.add throws after the
				// download has already been stored and announced.
				addDownloadTask(downloadTask, position);

				// sync the position of the other downloads when not added at the tail
				if (position != downloadTasks.size() - 1) {
					applyPositions();
				}

				if (isStarted()) {
					schedule();
				}

				if (LogHelper.isLoggable(Log.INFO)) {
					Log.i(TAG, queueId + ": download added: " + downloadData.getMediaId());
				}
			}
		}
	}

	/**
	 * Update an asset of a queued download.
	 * The asset to modify is provided by the update descriptor.
	 * The new asset is initialized after which it has the same state as the
	 * previous asset.
	 * 
	 * @param mediaId the media id of the download to modify
	 * @param downloadAssetUpdateDescriptor the asset descriptor
	 */
	public void updateDownloadAsset(String mediaId, DownloadAssetDescriptor downloadAssetUpdateDescriptor) {
		synchronized (this.queueLock) {
			// retrieve the download
			DownloadTask downloadTask = mediaIdDownloadTaskMap.get(mediaId);

			if (downloadTask == null) {
				if (LogHelper.isLoggable(Log.ERROR)) {
					Log.e(TAG, queueId + ": download to update is not queued : " + mediaId);
				}
			} else {
				DownloadData download = downloadTask.getDownload();

				// retrieve the asset
				DownloadAssetData downloadAsset = download.getAssetById(downloadAssetUpdateDescriptor.getAssetId());
				if (downloadAsset == null) {
					if (LogHelper.isLoggable(Log.ERROR)) {
						Log.e(TAG, id + ": download asset to update is missing : " + mediaId + " : " + downloadAssetUpdateDescriptor.getAssetId());
					}
				} else if (download.getCurrentBytes() != 0 || download.getState() != DownloadState.STOPPED) {
					Log.w(TAG, id + ": download asset not updated because the download was already started : " + download.getMediaId());
				} else {
					// remove the asset
					download.removeAsset(downloadAsset);

					// create a new asset based on the descriptor
					DownloadAssetData downloadAssetUpdate = new DownloadAssetData(downloadAssetUpdateDescriptor);
					// The new asset reuses the stored ids of the old one, so the store update
					// overwrites the existing row instead of adding a new one.
					downloadAssetUpdate.setId(downloadAsset.getId());
					downloadAssetUpdate.setDownloadId(downloadAsset.getDownloadId());
					// keep the metadata of the previous asset
					downloadAssetUpdate.setMetadata(downloadAsset.getMetadata());
					download.addAsset(downloadAssetUpdate);

					// initialize the new asset
					DownloadTarget downloadTarget = downloadTask.getDownloadTarget();
					// Initialization runs again because the new asset has not yet been prepared
					// against the task's target.
					downloaderIntitializer.initializeDownload(download, downloadTarget);
					downloaderIntitializer.sanitizeDownload(download, downloadTarget);

					// update the modified download
					downloadStore.updateDownload(download);

					// notify listeners
					notifyDownloadUpdated(download);

					if (isStarted()) {
						schedule();
					}
				}

			}
		}
	}

	/**
	 * Updates the download's metadata.
	 * 
	 * @param mediaId the media id of the download to update
	 * @param downloadUpdateMetadata the updated metadata
	 */
	public void updateDownloadMetadata(String mediaId, Metadata downloadUpdateMetadata) {
		synchronized (this.queueLock) {
			// retrieve the download
			DownloadData download = getDownload(mediaId);
			if (download == null) {
				if (LogHelper.isLoggable(Log.ERROR)) {
					Log.e(TAG, queueId + ": download to update is not queued : " + mediaId);
				}
			} else {
				// extend existing metadata with new metadata
				Metadata downloadMetadata = download.getMetadata();
				downloadMetadata.extend(downloadUpdateMetadata);

				// update the modified download
				downloadStore.updateDownload(download);

				// notify listeners
				notifyDownloadUpdated(download);
			}
		}
	}

	/**
	 * Updates the metadata of the download's asset.
	 * 
	 * @param mediaId the media id of the download to update
	 * @param assetId the asset id of the asset of the download to update
	 * @param downloadAssetUpdateMetadata the updated metadata
	 */
	public void updateDownloadAssetMetadata(String mediaId, String assetId, Metadata downloadAssetUpdateMetadata) {
		synchronized (this.queueLock) {
			// retrieve the download
			DownloadData download = getDownload(mediaId);
			if (download == null) {
				if (LogHelper.isLoggable(Log.ERROR)) {
					Log.e(TAG, queueId + ": download to update is not queued : " + mediaId);
				}
			} else {
				// retrieve the asset
				DownloadAssetData downloadAsset = download.getAssetById(assetId);
				if (downloadAsset == null) {
					if (LogHelper.isLoggable(Log.ERROR)) {
						Log.e(TAG, queueId + ": download asset to update is missing : " + mediaId + " : " + assetId);
					}
				} else {
					// extend existing metadata with new metadata
					Metadata downloadAssetMetadata = downloadAsset.getMetadata();
					downloadAssetMetadata.extend(downloadAssetUpdateMetadata);

					// update the modified download
					downloadStore.updateDownload(download);

					// notify listeners
					notifyDownloadUpdated(download);
				}
			}
		}
	}

	/**
	 * Removes a download from the queue.
	 * 
	 * @param mediaId the media id of the download to remove
	 */
	public void removeDownload(String mediaId) {
		synchronized (this.queueLock) {
			DownloadTask downloadTask = mediaIdDownloadTaskMap.get(mediaId);
			if (downloadTask != null) {
				// Removal is only requested from the task here. The index, the store and the
				// positions are cleaned up when the task reports REMOVED to taskListener.
				downloadTask.remove();

				if (LogHelper.isLoggable(Log.INFO)) {
					Log.i(TAG, queueId + ": download removed: " + mediaId);
				}
			} else if (LogHelper.isLoggable(Log.ERROR)) {
				Log.e(TAG, queueId + ": download to remove is not queued : " + mediaId);
			}
		}
	}

	/**
	 * Moves a download to a specified position.
	 * 
	 * @param mediaId the media id of the download to move
	 * @param toIndex the target position of the download
	 */
	public void moveDownload(String mediaId, int toIndex) {
		synchronized (this.queueLock) {
			DownloadTask downloadTask = mediaIdDownloadTaskMap.get(mediaId);
			if (downloadTask != null) {
				// toIndex counts positions after the task has been taken out. It must be between 0
				// and size()-1; otherwise insertElementAt throws with the task already removed
				// from the list, while it is still in the media id index.
				downloadTasks.remove(downloadTask);
				downloadTasks.insertElementAt(downloadTask, toIndex);

				// sync the position of the other downloads
				applyPositions();

				// notify that the download has moved
				this.notifyDownloadMoved(downloadTask.getDownload());

				if (isStarted()) {
					// Moving can change which downloads fall inside the slots, so schedule() may
					// start the moved download and stop one that was pushed back.
					schedule();
				}

				if (LogHelper.isLoggable(Log.INFO)) {
					Log.i(TAG, queueId + ": download moved: " + mediaId + " to: " + toIndex);
				}
			} else if (LogHelper.isLoggable(Log.ERROR)) {
				Log.e(TAG, queueId + ": download to remove is not queued : " + mediaId);
			}
		}
	}

	/**
	 * Schedules the downloads into the available slots in queue order.
	 */
	private void schedule() {
		synchronized (this.queueLock) {
			// While suspended nothing is started or stopped here. That is why resume() has to call
			// schedule() again itself.
			if (!suspended) {
				// determine how many slots are free to use
				int freeSlots = this.slots;
	
				// iterate over downloads in the queue
				for (int i = 0; i < downloadTasks.size(); i++) {
					DownloadTask downloadTask = downloadTasks.get(i);
					DownloadData download = downloadTask.getDownload();
					DownloadState state = download.getState();
					DownloadError error = download.getError();
	
					// start stopped downloads while slots are free; running downloads
					// and recoverable errors occupy a slot
					if (state == DownloadState.STOPPED || state == DownloadState.STOP_PENDING) {
						if (freeSlots > 0) {
							// schedule a download
							startDownloadTask(downloadTask);
							--freeSlots;
						}
					} else if (state == DownloadState.STARTED || state == DownloadState.START_PENDING || (state == DownloadState.ERROR && error.getSeverity() == DownloadError.Severity.RECOVERABLE)) {
						if (freeSlots == 0) {
							// free an ongoing transfer
							stopDownloadTask(downloadTask);
						} else {
							// use a slot if one is available
							--freeSlots;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts a download task after initializing for the current state of storage.
	 * 
	 * @param downloadTask the DownloadTask to start
	 */
	private void startDownloadTask(DownloadTask downloadTask) {
		DownloadData download = downloadTask.getDownload();
		DownloadTarget downloadTarget = downloadTask.getDownloadTarget();

		// initialize the download
		boolean initialized = downloaderIntitializer.initializeDownload(download, downloadTarget);
		// sanitize to fix conflicts with the current state of the filesystem
		boolean sanitized = downloaderIntitializer.sanitizeDownload(download, downloadTarget);

		// Listeners are only told about the update if initializing or sanitizing actually changed
		// the download.
		if (initialized || sanitized) {
			downloadStore.updateDownload(download);
			// notify listeners
			notifyDownloadUpdated(download);
		}

		// tell the transfer to start
		downloadTask.start();
	}
	
	/**
	 * Tells a download task to stop
	 * 
	 * @param downloadTask the DownloadTask to stop
	 */
	private void stopDownloadTask(DownloadTask downloadTask) {
		// tell the transfer to stop
		downloadTask.stop();
	}

	/**
	 * Adds a download task at a specified position to the index.
	 * 
	 * @param downloadTask the download task to add
	 * @param position the position where to add the download task
	 */
	private void addDownloadTask(DownloadTask downloadTask, int position) {
		DownloadData download = downloadTask.getDownload();
		mediaIdDownloadTaskMap.put(download.getMediaId(), downloadTask);
		// The list and the media id index must always change together. Every method that looks up
		// by media id assumes the task is also in downloadTasks.
		downloadTasks.add(position, downloadTask);
	}

	/**
	 * Checks whether a download task is present in the queue.
	 * 
	 * @param download the download to check
	 * @return true of it is present, false otherwise
	 */
	private boolean hasDownloadTask(DownloadData download) {
		// Two downloads with the same media id count as the same download, whatever their other
		// fields.
		return mediaIdDownloadTaskMap.containsKey(download.getMediaId());
	}

	/**
	 * Removes a download task from the index.
	 * 
	 * @param downloadTask the download task to remove
	 */
	private void removeDownloadTask(DownloadTask downloadTask) {
		DownloadData download = downloadTask.getDownload();
		mediaIdDownloadTaskMap.remove(download.getMediaId());
		downloadTasks.remove(downloadTask);
	}

	/**
	 * Removes all download tasks from the index.
	 */
	private void clearDownloadTasks() {
		this.mediaIdDownloadTaskMap.clear();
		this.downloadTasks.clear();
	}

	/**
	 * Apply the consecutive position numbers to the downloads in the queue.
	 */
	private void applyPositions() {
		int position = 0;
		for (DownloadTask downloadTask : downloadTasks) {
			DownloadData download = downloadTask.getDownload();
			download.setPosition(position);
			downloadStore.updateDownloadPosition(download);
			++position;
		}
	}

	/**
	 * Returns the download with a particular media id.
	 * 
	 * @param mediaId the media id id of the download to retrieve
	 * @return the download
	 */
	public DownloadData getDownload(String mediaId) {
		synchronized (this.queueLock) {
			DownloadData download = null;
			DownloadTask downloadTask = mediaIdDownloadTaskMap.get(mediaId);
			if (downloadTask != null) {
				download = downloadTask.getDownload();
			}
			return download;
		}
	}

	/**
	 * Returns the download at a particular position.
	 * 
	 * @param position the position of the download to retrieve
	 * @return the download
	 */
	public DownloadData getDownload(int position) {
		synchronized (this.queueLock) {
			// An out-of-range position throws ArrayIndexOutOfBoundsException from Vector instead
			// of returning null.
			DownloadTask downloadTask = downloadTasks.get(position);
			return downloadTask.getDownload();
		}
	}

	/**
	 * Returns the speed average of transfer at a particular position.
	 * 
	 * @param position the position of the download to retrieve the speed average for
	 * @return the speed average
	 */
	public DownloadSpeedAverage getSpeedAverage(int position) {
		synchronized (this.queueLock) {
			DownloadTask downloadTask = downloadTasks.get(position);
			return downloadTask.getSpeedAverage();
		}
	}

	/**
	 * Return the number of downloads in the queue.
	 * 
	 * @return the size of the queue
	 */
	public int size() {
		synchronized (this.queueLock) {
			return downloadTasks.size();
		}
	}

	/**
	 * Returns whether any download is not stopped or finished.
	 * 
	 * @return true if a download is active, false otherwise
	 */
	public boolean isActive() {
		boolean active = false;
		synchronized (this.queueLock) {
			for (DownloadTask downloadTask : downloadTasks) {
				DownloadData download = downloadTask.getDownload();
				DownloadState state = download.getState();
				// A recoverable error counts as active because it still holds a slot in
				// schedule(). An unrecoverable one does not count.
				if (state == DownloadState.ERROR) {
					DownloadError error = download.getError();
					if (error.getSeverity() == DownloadError.Severity.RECOVERABLE) {
						active = true;
						break;
					}
				} else if (state != DownloadState.STOPPED && state != DownloadState.REMOVED && state != DownloadState.COMPLETED) {
					active = true;
					break;
				}
			}
		}
		return active;
	}

	/**
	 * Returns whether any download is not finished or removed.
	 * 
	 * @return true if pending download exists, false otherwise
	 */
	public boolean isPending() {
		boolean pending = false;
		synchronized (this.queueLock) {
			for (DownloadTask downloadTask : downloadTasks) {
				DownloadData download = downloadTask.getDownload();
				DownloadState state = download.getState();

				// check if a pending state is caused by an error
				// pending means that it will be started in the future
				if (state == DownloadState.ERROR) {
					DownloadError error = download.getError();
					if (error.getSeverity() == DownloadError.Severity.RECOVERABLE) {
						pending = true;
						break;
					}
				} else if (state != DownloadState.REMOVED && state != DownloadState.COMPLETED) {
					pending = true;
					break;
				}
			}
		}
		return pending;
	}

	/**
	 * Creates an iterator over all the listeners that listen to events for
	 * a particular media id.
	 * 
	 * @param mediaId the media id to listen for
	 * @return the listener iterator
	 */
	private Iterator<DownloadQueueListener> createListenerIterator(String mediaId) {
		// The iterator covers the shared listeners and the one set for this media id. Metadata
		// events pass null as the media id.
		return new CollectionIterator<String, DownloadQueueListener>(this.listeners, this.mediaIdListenerMap, mediaId);
	}

	/**
	 * Notifies the listeners that the metadata changed.
	 */
	private void notifyMetadataUpdated() {
		// iterate over the listeners
		synchronized (this.listenerLock) {
			// The listenerLock is held while listeners run. A listener that tries to add or remove
			// listeners from another thread has to wait until notification is done.
			Iterator<DownloadQueueListener> iterator = createListenerIterator(null);
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onMetadataUpdated(getMetadata());
			}
		}
	}

	/**
	 * Notifies the listeners that a download has been added.
	 * 
	 * @param download the download that was added
	 */
	private void notifyDownloadAdded(DownloadData download) {
		// iterate over the listeners for whom the download is relevant
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadAdded(download);
			}
		}
	}

	/**
	 * Notifies the listeners that a download has changed.
	 * 
	 * @param download the download that changed
	 */
	private void notifyDownloadUpdated(DownloadData download) {
		// iterate over the listeners for whom the download is relevant
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadUpdated(download);
			}
		}
	}

	/**
	 * Notifies the listeners that a download has been moved.
	 * 
	 * @param download the download that has been moved
	 */
	private void notifyDownloadMoved(DownloadData download) {
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadMoved(download);
			}
		}
	}

	/**
	 * Notifies the listeners that a download has been removed.
	 * 
	 * @param download the download that has been removed
	 */
	private void notifyDownloadRemoved(DownloadData download) {
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadRemoved(download);
			}
		}
	}

	/**
	 * Notifies the listeners that a download state has changed.
	 * 
	 * @param download the download whose state changed
	 */
	private void notifyDownloadStateChanged(DownloadData download) {
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadStateChanged(download);
			}
		}
	}

	/**
	 * Notifies the listeners that a downloadAsset state has changed.
	 * 
	 * @param download the download to which the download asset belongs
	 * @param downloadAsset the download asset whose state changed
	 */
	private void notifyDownloadAssetStateChanged(DownloadData download, DownloadAssetData downloadAsset) {
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadAssetStateChanged(download, downloadAsset);
			}
		}
	}

	/**
	 * Notifies the listeners that a download progress has changed.
	 * 
	 * @param download the download whose progress changed
	 */
	private void notifyDownloadProgress(DownloadData download) {
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadProgress(download);
			}
		}
	}

	/**
	 * Notifies the listeners that a download speed average has changed.
	 * 
	 * @param download the download whose speed average changed
	 * @param speedAverage the speed average
	 */
	private void notifyDownloadSpeedAverage(DownloadData download, DownloadSpeedAverage speedAverage) {
		synchronized (this.listenerLock) {
			Iterator<DownloadQueueListener> iterator = createListenerIterator(download.getMediaId());
			while (iterator.hasNext()) {
				DownloadQueueListener listener = iterator.next();
				listener.onDownloadSpeedAverage(download, speedAverage);
			}
		}
	}
}

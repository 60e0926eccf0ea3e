package co.uk.miraria.downloader.queue.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.dto.DownloadAssetDTO;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.DefaultDownloadQueueFactory;
import co.uk.miraria.downloader.queue.DownloadQueueFactory;
import co.uk.miraria.downloader.queue.DownloadQueueService;
import co.uk.miraria.downloader.queue.controller.IDownloadQueueController;
import co.uk.miraria.downloader.queue.controller.IDownloadQueueControllerListener;
import co.uk.miraria.downloader.queue.iterator.DownloadIterator;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.util.CollectionIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A client to interact with the DownloadQueueService. It receives download information 
 * and is able to manage this queue.
 */
public abstract class DownloadQueueClient implements Iterable<Download> {
	
	private static final String TAG = "DownloadQueueClient";
	
	private final Context context;
	private IDownloadQueueController	queueController;
	// contains all download listeners
	private ArrayList<DownloadQueueClientListener> listeners;
	// contains mediaId -> DownloadQueueClientListener
	private HashMap<String, DownloadQueueClientListener> mediaIdListenerMap;
	private IDownloadQueueControllerListener			queueControllerListener;
	// connection to the DownloadQueueService
	private final ServiceConnection						serviceConnection;
	// contains downloads
	private Vector<Download> downloads;
	// contains mediaId -> Download
	private HashMap<String, DownloadDTO> mediaIdDownloadMap;
	private boolean connected;
	private boolean bound;
	private Metadata metadata;
	// synchronizes access to the listeners
	private Object listenerLock = new Object();
	
	public DownloadQueueClient(Context context) {
		this.context = context;
		
		listeners = new ArrayList<DownloadQueueClientListener>();
		mediaIdListenerMap = new HashMap<String, DownloadQueueClientListener>();
		downloads = new Vector<Download>();
		mediaIdDownloadMap = new HashMap<String, DownloadDTO>();
		
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.v(TAG, "service disconnected");
				// disconnect
				connected = false;
				// notify disconnected
				notifyServiceAvailable(false);
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Every step below depends on the controller, so it is bound first. The snapshot
				// is loaded before the queue listener is registered, which keeps the initial list
				// from being mixed with incremental add and move events.
				queueController = IDownloadQueueController.Stub.asInterface(binder);
				// reload the list of downloads
				try {
					List<DownloadDTO> downloads = queueController.getDownloads();
					setDownloads(downloads);
					metadata = queueController.getMetadata();
					// add queue listener
					queueController.addListener(queueControllerListener);
					// set connected
					connected = true;
					// notify connected
					onConnected();
					// Listeners hear about the service only after the download list and metadata
					// are loaded, so they can read them straight away.
					notifyServiceAvailable(true);
					// notify environment
					boolean networkAvailable = queueController.isNetworkAvailable();
					notifyNetworkAvailable(networkAvailable);
					
					boolean storageAvailable = queueController.isStorageAvailable();
					notifyStorageAvailable(storageAvailable);
					
					if (LogHelper.isLoggable( Log.DEBUG)) {
						Log.d(TAG, "service connected");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		
		queueControllerListener = new IDownloadQueueControllerListener.Stub() {
			
			@Override
			public void onDownloadAdded(DownloadDTO download, int index) {
				add(download, index);
				notifyDownloadsChanged(download.getMediaId());
			}
			@Override
			public void onDownloadUpdated(DownloadDTO download) {
				update(download);
				notifyDownloadsChanged(download.getMediaId());
			}
			@Override
			public void onDownloadMoved(String mediaId, int index) throws RemoteException {
				move(mediaId, index);
				notifyDownloadsChanged(mediaId);
			}
			@Override
			public void onDownloadRemoved(String mediaId) throws RemoteException {
				remove(mediaId);
				notifyDownloadsChanged(mediaId);
			}
			@Override
			public void onDownloadStateChanged(String mediaId, String value) throws RemoteException {
				// Casting back to DownloadDTO works because the map only ever holds DownloadDTO
				// instances. A mediaId the client has never seen gives null here.
				DownloadDTO download = (DownloadDTO) getDownload(mediaId);
				if (download == null) {
					return;
				}
				// A plain state change also resets the error to NONE, so a download that leaves
				// ERROR no longer reports its old error.
				download.setState(DownloadState.valueOf(value));
				download.setError(DownloadError.NONE);
				notifyDownloadStateChanged(download);
			}
			@Override
			public void onDownloadProgress(String mediaId, long value) throws RemoteException {
				// Progress and speed update the cached DownloadDTO in place and notify no
				// listener. Callers read the new values by polling getDownload().
				DownloadDTO download = (DownloadDTO) getDownload(mediaId);
				if (download == null) {
					return;
				}
				download.setCurrentBytes(value);
			}
			@Override
			public void onDownloadSpeedAverage(String mediaId, long bps) throws RemoteException {
				DownloadDTO download = (DownloadDTO) getDownload(mediaId);
				download.setBytesPerSecond(bps);
			}
			@Override
			public void onDownloadError(String mediaId, String value, String severity) throws RemoteException {
				DownloadDTO download = (DownloadDTO) getDownload(mediaId);
				if (download == null) {
					return;
				}
				// The type and severity strings must match enum constant names, or valueOf throws.
				DownloadError downloadError = new DownloadError(DownloadError.Type.valueOf(value), DownloadError.Severity.valueOf(severity));
				download.setState(DownloadState.ERROR);
				download.setError(downloadError);
				notifyDownloadStateChanged(download);
			}
			@Override
			public void onDownloadCompleted(String mediaId, long value) {
				DownloadDTO download = (DownloadDTO) getDownload(mediaId);
				if (download == null) {
					return;
				}
				download.setState(DownloadState.COMPLETED);
				download.setTimeCompleted(value);
				notifyDownloadStateChanged(download);
			}
			@Override
			public void onDownloadAssetStateChanged(String mediaId, String url, String value) throws RemoteException {
				DownloadDTO download = (DownloadDTO) getDownload(mediaId);
				if (download == null) {
					return;
				}
				// Returns null when no asset of this download has the given url.
				DownloadAssetDTO asset = getDownloadAsset(download, url);
				asset.setState(DownloadState.valueOf(value));
				notifyDownloadAssetStateChanged(download, asset);
			}
			@Override
			public void onNetworkChanged(boolean isAvailable) throws RemoteException {
				notifyNetworkAvailable(isAvailable);
			}
			@Override
			public void onStorageChanged(boolean isAvailable) throws RemoteException {
				notifyStorageAvailable(isAvailable);
			}
			@Override
			public void onEnvironmentValid(boolean ready) throws RemoteException {
				notifyEnvironmentChangedInternal(ready);
			}
			@Override
			public void onMetadataUpdated(Metadata data) throws RemoteException {
				metadata = data;
				// Retains the latest queue metadata so getMetadata() reflects it without another
				// remote call.
				notifyMetadataUpdated(data);
			}
		};
	}
	
	/**
	 * Sets the downloads. This replaces all downloads that were already known.
	 * @param downloads
	 */
	private void setDownloads(List<DownloadDTO> downloads) {
		clearDownloads();
		
		// Each index equals the current list size, so every add() appends and the server's order
		// is kept.
		for (int i = 0; i < downloads.size(); i++) {
			DownloadDTO download = downloads.get(i);
			add(download, i);
		}
	}
	
	/**
	 * Not synchronized itself. It is only called from setDownloads during connection, before the
	 * queue listener is registered.
	 */
	private void clearDownloads() {
		mediaIdDownloadMap.clear();
		downloads.clear();
	}
	
	private void add(DownloadDTO download, int index) {
		synchronized (this) {
			// The map and the vector must always hold the same DTO objects. update, move and
			// remove find the vector entry through the map instance.
			mediaIdDownloadMap.put(download.getMediaId(), download);
			downloads.add(index, download);
		}
	}

	private void update(DownloadDTO updatedDownload) {
		synchronized (this) {
			DownloadDTO download = mediaIdDownloadMap.get(updatedDownload.getMediaId());
			// Looks up the old instance's position, then swaps in the new object at the same index
			// in both collections so the order is unchanged.
			int index = downloads.indexOf(download);
			mediaIdDownloadMap.put(download.getMediaId(), updatedDownload);
			downloads.set(index, updatedDownload);
		}
	}
	
	private void move(String mediaId, int index) {
		synchronized (this) {
			DownloadDTO download = mediaIdDownloadMap.get(mediaId);
			// The index is applied after removal. Moving the first of three items to index 2 makes
			// it last.
			downloads.remove(download);
			downloads.add(index, download);
		}
	}
	
	private void remove(String mediaId) {
		synchronized (this) {
			// The instance removed from the map is then removed from the vector by equality. An
			// unknown mediaId removes nothing from either.
			Download download = mediaIdDownloadMap.remove(mediaId);
			downloads.remove(download);
		}
	}
	
	/**
	 * Connect the client to the service using the default DownloadQueueFactory.
	 */
	public final void connect(String downloadQueueId) {
		connect(downloadQueueId, DefaultDownloadQueueFactory.class);
	}
	
	/**
	 * Connects the client to the DownloadQueueService in your android manifest, this binds the client to the service.
	 * You will need to observe the DownloadQueueClientListener to verify if a connection has been established.
	 * 
	 * @param downloadQueueId
	 * @param factory
	 */
	public final void connect(String downloadQueueId, Class<? extends DownloadQueueFactory> factory) {
		// Guards against binding twice. connected only becomes true in onServiceConnected, so a
		// second connect() before that callback still binds again.
		if (connected == false) {
			// create an intent to the DownloadQueueService
			Intent intent = DownloadQueueService.getIntent(context, downloadQueueId, factory);
			// bindService returns false when the service cannot be resolved. No listener is told
			// in that case; the failure is only logged.
			bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			if (false == bound) {
				// notify we could not connect. keep in mind the DownloadQueueService has to be
				// registered in the manifest
				if (LogHelper.isLoggable( Log.ERROR)) {
					Log.e(TAG, "could not connect to service, please check if the DownloadQueueService and all other components are correctly registered in the manifest");
				}
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is already connected, please disconnect first");
			}
		}
	}
	
	public final boolean isConnected() {
		return connected;
	}
	
	public final void disconnect() {
		if (connected) {
			try {
				// Queue-wide and per-media listeners are all dropped on disconnect, so they must
				// be registered again after reconnecting.
				queueController.removeListener(queueControllerListener);
				
				listeners.clear();
				mediaIdListenerMap.clear();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Android does not call onServiceDisconnected after an explicit unbind, so connected
			// is cleared here and no onServiceAvailable(false) is sent.
			context.unbindService(serviceConnection);
			bound = false;
			
			connected = false;
			
			if (LogHelper.isLoggable( Log.DEBUG)) {
				Log.d(TAG, "service disconnected");
			}
		} else {
			if (bound) {
				context.unbindService(serviceConnection);
				bound = false;
			}
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	/**
	 * Add a base listener that will receive ALL event notifications.
	 * @param listener
	 */
	public final void addListener(DownloadQueueClientListener listener) {
		synchronized (listenerLock) {
			// Duplicates are ignored, so each listener receives each event only once.
			if (listeners.contains(listener) == false) {
				// add to list
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * Remember to remove the listeners to prevent memory leaks.
	 * @param listener
	 */
	public final void removeListener(DownloadQueueClientListener listener) {
		synchronized (listenerLock) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}
	
	/**
	 * Set a listener to the download class specified by the mediaId.
	 * This saves you from "filtering" all calls, and can be removed by
	 * setting null
	 * @param mediaId
	 * @param listener
	 */
	public final void setListener(String mediaId, DownloadQueueClientListener listener) {
		synchronized (listenerLock) {
			// Keeps one listener per mediaId. Setting a new one replaces the previous listener for
			// that mediaId.
			mediaIdListenerMap.put(mediaId, listener);
		}
	}
	
	/**
	 * Adds a download to the queue.
	 * @param input
	 */
	public final void addDownload(DownloadDescriptor input) {
		if (connected) {
			try {
				queueController.addDownload(input);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	/**
	 * Starts the download queue.
	 */
	public final void start() {
		if (connected) {
			try {
				queueController.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	/**
	 * Stops the download queue.
	 */
	public final void stop() {
		if (connected) {
			try {
				queueController.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	public final void updateMetadata(Metadata metadata) {
		if (connected) {
			try {
				queueController.updateMetadata(metadata);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	/**
	 * Update an asset of a download.
	 * @param mediaId
	 * @param downloadAssetUpdateDescriptor
	 */
	public final void updateDownload(String mediaId, DownloadAssetDescriptor downloadAssetUpdateDescriptor) {
		if (connected) {
			try {
				queueController.updateDownloadAsset(mediaId, downloadAssetUpdateDescriptor);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	/**
	 * Update a download with new metadata.
	 * @param mediaId
	 * @param metadata
	 */
	public final void updateDownload(String mediaId, Metadata metadata) {
		if (connected) {
			try {
				queueController.updateDownloadMetadata(mediaId, metadata);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	/**
	 * Updates a specific downloadAsset with metadata.
	 * @param mediaId
	 * @param url
	 * @param metadata
	 */
	public final void updateDownload(String mediaId, String url, Metadata metadata) {
		if (connected) {
			try {
				queueController.updateDownloadAssetMetadata(mediaId, url, metadata);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	public final void moveDownload(String mediaId, int position) {
		if (connected) {
			try {
				queueController.moveDownload(mediaId, position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	public final void removeDownload(String mediaId) {
		if (connected) {
			try {
				queueController.removeDownload(mediaId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}

	@Override
	public final DownloadIterator<Download> iterator() {
		// Walks the live downloads vector, which binder callbacks may change during iteration.
		return new DownloadIterator<Download>(downloads);
	}
	
	/**
	 * Returns true if there are any downloads with that state
	 * @param state
	 * @return
	 */
	public final boolean hasDownloads(DownloadState state) {
		// check each download
		for (int i = 0; i < downloads.size(); i++) {
			Download download = downloads.get(i);
			// state must be non-null because equals is called on it.
			if (state.equals(download.getState())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Get a download by mediaId
	 * @param mediaId
	 * @return
	 */
	public final Download getDownload(String mediaId) {
		// Returns null for a mediaId the client does not know, including any time before the first
		// connection.
		return mediaIdDownloadMap.get(mediaId);
	}
	
	private DownloadAssetDTO getDownloadAsset(DownloadDTO download, String url) {
		for (int i = 0; i < download.getAssetCount(); i++) {
			DownloadAssetDTO asset = (DownloadAssetDTO) download.getAsset(i);
			if (url.equals(asset.getUrl())) {
				return asset;
			}
		}
		return null;
	}

	/**
	 * Returns the state the downloadqueue is in
	 * @return
	 */
	public final DownloadQueueState getState() {
		DownloadQueueState state;
		if (connected) {
			try {
				String value = queueController.getState();
				// The string from the service must match a DownloadQueueState constant name, or
				// valueOf throws.
				state = DownloadQueueState.valueOf(value);
			} catch (RemoteException e) {
				e.printStackTrace();
				// When the remote call fails, or the client is not connected, the result is
				// STOPPED, so callers cannot tell a stopped queue from an unreachable one.
				state = DownloadQueueState.STOPPED;
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
			state = DownloadQueueState.STOPPED;
		}
		return state;
	}
	
	/**
	 * Returns true if the network is available
	 * @return
	 */
	public final boolean isNetworkAvailable() {
		if (connected) {
			try {
				return queueController.isNetworkAvailable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
		// Returns false both when disconnected and after a remote failure.
		return false;
	}
	
	/**
	 * Returns true if the storage is available
	 * @return
	 */
	public final boolean isStorageAvailable() {
		if (connected) {
			try {
				return queueController.isStorageAvailable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
		return false;
	}
	
	/**
	 * Check if the environment is valid. This queries the storage
	 * availability of the controller.
	 * @return
	 */
	public final boolean isEnvironmentValid() {
		if (connected) {
			try {
				// Reports storage availability only. The network is not taken into account here.
				return queueController.isStorageAvailable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the client is connected to the service.
	 * @return
	 */
	public final boolean isServiceAvailable() {
		return connected;
	}
	
	public final Metadata getMetadata() {
		return metadata;
	}
	
	/**
	 * This call will notify the controller that the network state 
	 * and or the storage have changed.
	 */
	public void notifyEnvironmentChanged() {
		if (connected) {
			try {
				queueController.notifyEnvironmentChanged();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (LogHelper.isLoggable( Log.ERROR)) {
				Log.e(TAG, "client is not connected, please connect first");
			}
		}
	}
	
	private Iterator<DownloadQueueClientListener> createListenerIterator(String mediaId) {
		// Combines the general listeners with the one set for mediaId. Queue-wide events pass
		// null.
		return new CollectionIterator<String, DownloadQueueClientListener>(listeners, mediaIdListenerMap, mediaId);
	}
	
	// notifies all listeners of a set of downloads changed
	private void notifyDownloadsChanged(String mediaId) {
		// Listeners are called while listenerLock is held, so a listener that blocks also blocks
		// addListener, removeListener and setListener on other threads.
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(mediaId); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onDownloadsChanged();
			}
		}
	}
	
	// notifies all listeners of a downloadstate changed
	private void notifyDownloadStateChanged(DownloadDTO download) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(download.getMediaId()); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onDownloadStateChanged(download);
			}
		}
	}
	
	// notifies all listeners of a downloadAssetstate changed
	private void notifyDownloadAssetStateChanged(DownloadDTO download, DownloadAssetDTO asset) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(download.getMediaId()); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onDownloadAssetStateChanged(download, asset);
			}
		}
	}
	
	// notifies all listeners of the network availability
	private void notifyNetworkAvailable(boolean available) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(null); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onNetworkAvailable(available);
			}
		}
	}
	
	// notifies all listeners of the storage availability
	private void notifyStorageAvailable(boolean available) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(null); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onStorageAvailable(available);
			}
		}
	}
	
	// notifies all listeners of the service availability
	private void notifyServiceAvailable(boolean available) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(null); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onServiceAvailable(available);
			}
		}
	}
	
	// notifies all listeners whether the environment is valid
	private void notifyEnvironmentChangedInternal(boolean ready) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(null); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onEnvironmentValid(ready);
			}
		}
	}
	
	// notifies all listeners that the metadata was updated
	private void notifyMetadataUpdated(Metadata metadata) {
		synchronized (listenerLock) {
			for (Iterator<DownloadQueueClientListener> it = createListenerIterator(null); it.hasNext(); ) {
				DownloadQueueClientListener listener = it.next();
				listener.onMetadataUpdated(metadata);
			}
		}
	}
	
	/**
	 * Called when the client has connected to the service.
	 */
	public abstract void onConnected();
}

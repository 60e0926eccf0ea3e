/*
 * Keeps an ordered mirror of a DownloadQueue as DownloadDTO objects and rebroadcasts each change
 * to listeners registered through an IDownloadQueueController binder. Commands from the binder or
 * from subclasses go straight to the DownloadQueue and do not touch the mirror. The mirror changes
 * only when the queue reports back through notifyListener. That listener updates the DTOs, calls
 * the matching abstract hook, then broadcasts to the remote listeners. The vector and the mediaId
 * map hold the same DTO objects and change together under the controller's own monitor, while
 * broadcasts and listener registration run under listenerLock. onChange re-reads the network,
 * storage and environment checks, broadcasts each result, and resumes the queue only when all
 * three hold.
 */
package co.uk.miraria.downloader.queue.controller;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.dto.DownloadAssetDTO;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.DownloadQueue;
import co.uk.miraria.downloader.queue.DownloadQueueListener;
import co.uk.miraria.downloader.queue.iterator.DownloadIterator;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Subclasses decide network and storage availability and receive a hook after each change to the
 * mirror; iteration walks the mirrored downloads in queue order.
 */
public abstract class DownloadQueueController implements Iterable<Download>
{
    private static final String TAG = "DownloadQueueController";

    /**
     * Mirrored downloads in the order the queue reports; add and move place entries at the
     * positions carried by the queue's callbacks.
     */
    private Vector<DownloadDTO>      downloads;
    /**
     * Maps mediaId to the same DTO object that sits in downloads, so callbacks can find and mutate
     * an entry without scanning the vector; the two must always change together.
     */
    private HashMap<String, DownloadDTO> mediaIdDownloadMap;

    /**
     * Serializes broadcasts and listener registration, because RemoteCallbackList allows only one
     * beginBroadcast/finishBroadcast pair at a time. Broadcasts can start from the queue's
     * callbacks and from onChange, which the binder can also trigger.
     */
    private final Object                       listenerLock = new Object();
    /**
     * RemoteCallbackList drops callbacks whose hosting process has died, so dead clients stop
     * being included in later broadcasts.
     */
    private final   RemoteCallbackList<IDownloadQueueControllerListener> listeners;

    /**
     * Stub returned by getBinder. Each call delegates to the controller, so remote callers get the
     * same behaviour as local ones and can reach the private listener registration methods.
     */
    private final IDownloadQueueController.Stub binder = new IDownloadQueueController.Stub()
    {
        @Override
        public void stop() throws RemoteException
        {
            DownloadQueueController.this.stop();
        }

        @Override
        public void start() throws RemoteException
        {
            DownloadQueueController.this.start();
        }

        @Override
        public void updateMetadata(Metadata metadata) throws RemoteException
        {
            DownloadQueueController.this.updateMetadata(metadata);
        }

        @Override
        public void addDownload(DownloadDescriptor descriptor) throws RemoteException
        {
            DownloadQueueController.this.addDownload(descriptor);
        }

        @Override
        public void updateDownloadAsset(String mediaId, DownloadAssetDescriptor assetUpdateDescriptor) throws RemoteException
        {
            DownloadQueueController.this.updateDownloadAsset(mediaId, assetUpdateDescriptor);
        }

        @Override
        public void updateDownloadMetadata(String mediaId, Metadata metadata) throws RemoteException
        {
            DownloadQueueController.this.updateDownloadMetadata(mediaId, metadata);
        }

        @Override
        public void updateDownloadAssetMetadata(String mediaId, String assetId, Metadata metadata) throws RemoteException
        {
            DownloadQueueController.this.updateDownloadAssetMetadata(mediaId, assetId, metadata);
        }

        @Override
        public void removeDownload(String mediaId) throws RemoteException
        {
            DownloadQueueController.this.removeDownload(mediaId);
        }

        @Override
        public void moveDownload(String mediaId, int position) throws RemoteException
        {
            DownloadQueueController.this.moveDownload(mediaId, position);
        }

        @Override
        public void addListener(IDownloadQueueControllerListener listener) throws RemoteException
        {
            DownloadQueueController.this.addListener(listener);
        }

        @Override
        public void removeListener(IDownloadQueueControllerListener listener) throws RemoteException
        {
            DownloadQueueController.this.removeListener(listener);
        }

        @Override
        public boolean isStorageAvailable() throws RemoteException
        {
            return DownloadQueueController.this.isStorageAvailable();
        }

        @Override
        public boolean isNetworkAvailable() throws RemoteException
        {
            return DownloadQueueController.this.isNetworkAvailable();
        }

        @Override
        public String getState() throws RemoteException
        {
            // The state crosses the binder as the enum constant's name, for example STARTED for
            // DownloadQueueState.STARTED.
            return DownloadQueueController.this.getState().name();
        }

        @Override
        public List<DownloadDTO> getDownloads() throws RemoteException
        {
            // Returns the mirrored vector field as is; this method makes no copy of it.
            return DownloadQueueController.this.downloads;
        }

        @Override
        public Metadata getMetadata()
        {
            return DownloadQueueController.this.metadata;
        }

        @Override
        public void notifyEnvironmentChanged() throws RemoteException
        {
            // Lets a remote client ask for the environment to be re-evaluated; this runs onChange,
            // which ends by resuming or suspending the queue.
            DownloadQueueController.this.notifyEnvironmentChanged();
        }
    };

    /**
     * Receives every change from the DownloadQueue. Each handler updates the local mirror before
     * any hook or broadcast, so subclass hooks and remote listeners already see the new state when
     * they run.
     */
    private final DownloadQueueListener notifyListener = new DownloadQueueListener()
    {
        @Override
        public void onDownloadAdded(DownloadData downloadData)
        {
            // Passes 0 in the slot that buildDownloads fills with the measured bytes per second. A
            // newly added download therefore shows no speed until onDownloadSpeedAverage sets one.
            DownloadDTO downloadDTO = new DownloadDTO(downloadData, 0);
            // Inserted at the queue's reported position, so later entries shift right; for
            // example, position 1 in [A, C] gives [A, B, C].
            DownloadQueueController.this.add(downloadDTO, downloadData.getPosition());
            DownloadQueueController.this.onDownloadAdded(downloadDTO);
            DownloadQueueController.this.notifyDownloadAdded(downloadDTO, downloadData.getPosition());
        }

        @Override
        public void onDownloadUpdated(DownloadData downloadData)
        {
            // The replacement DTO is built with speed 0, like an added one, and update swaps it in
            // for the existing entry with the same mediaId.
            DownloadDTO downloadDTO = new DownloadDTO(downloadData, 0);
            DownloadQueueController.this.update(downloadDTO);
            DownloadQueueController.this.onDownloadUpdated(downloadDTO);
            DownloadQueueController.this.notifyDownloadUpdated(downloadDTO, downloadData.getPosition());
        }

        @Override
        public void onDownloadMoved(DownloadData downloadData)
        {
            // Looked up before the move; the same object stays in the list and is handed to the
            // hook.
            DownloadDTO downloadDTO = mediaIdDownloadMap.get(downloadData.getMediaId());
            DownloadQueueController.this.move(downloadData.getMediaId(), downloadData.getPosition());
            DownloadQueueController.this.onDownloadMoved(downloadDTO);
            DownloadQueueController.this.notifyDownloadMoved(downloadData.getMediaId(), downloadData.getPosition());
        }

        @Override
        public void onDownloadRemoved(DownloadData downloadData)
        {
            // Fetched before remove, because remove deletes the map entry and a later lookup would
            // return null; the hook still receives the removed DTO.
            DownloadDTO downloadDTO = mediaIdDownloadMap.get(downloadData.getMediaId());
            DownloadQueueController.this.remove(downloadData.getMediaId());
            DownloadQueueController.this.onDownloadRemoved(downloadDTO);
            DownloadQueueController.this.notifyDownloadRemoved(downloadData.getMediaId());
        }

        @Override
        public void onDownloadStateChanged(DownloadData downloadData)
        {
            DownloadState downloadState = downloadData.getState();
            DownloadError downloadError = downloadData.getError();
            DownloadDTO downloadUpdate = mediaIdDownloadMap.get(downloadData.getMediaId());

            // The existing DTO is mutated in place rather than replaced, so the map and vector
            // keep pointing at the same object.
            downloadUpdate.setState(downloadState);
            downloadUpdate.setError(downloadError);
            DownloadQueueController.this.onDownloadStateChanged(downloadUpdate);

            // Exactly one broadcast is sent per change. ERROR becomes an error callback with type
            // and severity names, COMPLETED becomes a completion callback with its time, and any
            // other state becomes a plain state callback. A listener therefore never receives
            // ERROR or COMPLETED through onDownloadStateChanged.
            if (downloadState == DownloadState.ERROR)
            {
                // In the ERROR state the download must carry an error, since its type and severity
                // are read here without a null check.
                DownloadQueueController.this.notifyDownloadError(downloadData.getMediaId(),
                        downloadError.getType().name(), downloadError.getSeverity().name());
            }
            else if (downloadState == DownloadState.COMPLETED)
            {
                DownloadQueueController.this.notifyDownloadCompleted(downloadData.getMediaId(),
                        downloadData.getTimeCompleted());
            }
            else
            {
                DownloadQueueController.this.notifyDownloadStateChanged(downloadData.getMediaId(),
                        downloadData.getState().name());
            }
        }

        @Override
        public void onDownloadAssetStateChanged(DownloadData downloadData, DownloadAssetData downloadAssetData)
        {
            String mediaId = downloadData.getMediaId();
            String assetId = downloadAssetData.getAssetId();
            DownloadState downloadState = downloadAssetData.getState();

            DownloadDTO downloadDTO = mediaIdDownloadMap.get(mediaId);
            // Assumes the asset id exists in this download and that its assets are
            // DownloadAssetDTO instances; the state is then set on that mirrored asset in place.
            DownloadAssetDTO downloadAssetDTO = (DownloadAssetDTO)downloadDTO.getAssetById(assetId);
            downloadAssetDTO.setState(downloadState);
            DownloadQueueController.this.onDownloadAssetStateChanged(downloadDTO, downloadAssetDTO);
            // Listeners identify the asset by its URL, not by the asset id used for the lookup
            // above.
            DownloadQueueController.this.notifyDownloadAssetStateChanged(downloadData.getMediaId(), downloadAssetData.getUrl(),
                    downloadAssetData.getState().name());
        }

        @Override
        public void onDownloadProgress(DownloadData downloadData)
        {
            // Progress and speed callbacks have no subclass hook; they only refresh the mirrored
            // DTO and broadcast.
            String mediaId = downloadData.getMediaId();
            long currentBytes = downloadData.getCurrentBytes();
            DownloadDTO downloadDTO = mediaIdDownloadMap.get(mediaId);
            downloadDTO.setCurrentBytes(downloadData.getCurrentBytes());
            DownloadQueueController.this.notifyDownloadProgress(mediaId, currentBytes);
        }

        @Override
        public void onDownloadSpeedAverage(DownloadData downloadData, DownloadSpeedAverage speedAverage)
        {
            String mediaId = downloadData.getMediaId();
            long bytesPerSecond = speedAverage.getBytesPerSecond();
            DownloadDTO downloadDTO = mediaIdDownloadMap.get(downloadData.getMediaId());
            // Stored on the DTO, so iteration and getActiveDownload callers see the latest bytes
            // per second without waiting for a broadcast.
            downloadDTO.setBytesPerSecond(bytesPerSecond);
            DownloadQueueController.this.notifyDownloadSpeedAverage(mediaId, bytesPerSecond);
        }

        @Override
        public void onMetadataUpdated(Metadata update)
        {
            // extend merges the update into the controller's metadata object, which the binder's
            // getMetadata returns; the hook and the listeners receive only the update, not the
            // merged result.
            DownloadQueueController.this.metadata.extend(update);
            DownloadQueueController.this.onMetadataUpdated(update);
            DownloadQueueController.this.notifyMetadataUpdated(update);
        }
    };

    /**
     * The queue holds the real state, and every command in this class is forwarded to it.
     */
    protected final DownloadQueue downloadQueue;
    /**
     * Starts as the queue's metadata at construction and is extended by each metadata callback.
     */
    private Metadata metadata;

    /**
     * Wires this controller to the queue: registers notifyListener, gives the queue a
     * back-reference, takes its metadata, then builds the initial mirror from the queue's current
     * contents.
     */
    public DownloadQueueController(DownloadQueue downloadQueue)
    {
        this.downloadQueue = downloadQueue;
        this.listeners     = new RemoteCallbackList<>();

        this.downloadQueue.addListener(notifyListener);
        this.downloadQueue.setController(this);
        this.metadata = downloadQueue.getMetadata();

        // Built after the listener is registered, so changes made after this point come in through
        // notifyListener.
        buildDownloads();
    }

    /**
     * Copies each queued download by index into a DTO, seeding its speed from the queue's
     * per-index speed average. Both the vector and the map are created afresh, replacing any
     * previous mirror; with an empty queue both stay empty.
     */
    private void buildDownloads()
    {
        int downloadCount = downloadQueue.size();
        this.downloads        = new Vector<>(downloadCount);
        this.mediaIdDownloadMap = new HashMap<>();

        for (int index = 0; index < downloadCount; index++)
        {
            DownloadData downloadData = downloadQueue.getDownload(index);
            final DownloadSpeedAverage speedAverage = downloadQueue.getSpeedAverage(index);
            DownloadDTO downloadDTO  = new DownloadDTO(downloadData, speedAverage.getBytesPerSecond());

            downloads.add(downloadDTO);
            mediaIdDownloadMap.put(downloadData.getMediaId(), downloadDTO);
        }
    }

    /**
     * Both structures change inside one synchronized block, so a reader holding the monitor never
     * sees them disagree. A repeated mediaId replaces the map entry but leaves two entries in the
     * vector.
     */
    private void add(final DownloadDTO download, int position)
    {
        synchronized (this)
        {
            mediaIdDownloadMap.put(download.getMediaId(), download);
            downloads.add(position, download);
        }
    }

    /**
     * Finds the old entry by mediaId, then its index by indexOf, and stores the new DTO at that
     * same index and key, so the position is kept. The mediaId must already be mirrored; otherwise
     * download is null and getMediaId throws.
     */
    private void update(final DownloadDTO downloadUpdate)
    {
        synchronized (this)
        {
            Download download = mediaIdDownloadMap.get(downloadUpdate.getMediaId());
            int downloadIndex = downloads.indexOf(download);

            mediaIdDownloadMap.put(download.getMediaId(), downloadUpdate);
            downloads.set(downloadIndex, downloadUpdate);
        }
    }

    /**
     * Removes the entry and then reinserts it, so position counts from the list without the moved
     * item. For example, moving A to 2 in [A, B, C] first gives [B, C] and then [B, C, A].
     */
    private void move(String mediaId, int position)
    {
        synchronized (this)
        {
            DownloadDTO download = mediaIdDownloadMap.get(mediaId);
            downloads.remove(download);
            downloads.add(position, download);
        }
    }

    /**
     * The map removal returns the DTO, which is then removed from the vector by equality, so both
     * structures lose the same entry.
     */
    private void remove(String mediaId)
    {
        synchronized (this)
        {
            Download download = mediaIdDownloadMap.remove(mediaId);
            downloads.remove(download);
        }
    }

    /**
     * Each of the three checks is logged at debug level and broadcast before the decision. The
     * queue is resumed only if all three are true; for example, network true, storage false and
     * environment true suspends it.
     */
    public void onChange()
    {
        boolean networkAvailable = isNetworkAvailable();
        if (LogHelper.isLoggable(Log.DEBUG))
        {
            Log.d(TAG, "network available: " + networkAvailable);
        }
        // notify listeners of the network availability
        notifyNetworkAvailable(networkAvailable);

        boolean storageAvailable = isStorageAvailable();
        if (LogHelper.isLoggable(Log.DEBUG))
        {
            Log.d(TAG, "storage available: " + storageAvailable);
        }

        // notify listeners of the storage availability
        notifyStorageAvailable(storageAvailable);

        boolean environmentValid = isEnvironmentValid();
        if (LogHelper.isLoggable(Log.DEBUG))
        {
            Log.d(TAG, "environment valid: " + environmentValid);
        }

        // notify listeners of the environment validity
        notifyEnvironmentValid(environmentValid);

        if (networkAvailable && storageAvailable && environmentValid)
        {
            resume();
        }
        else
        {
            suspend();
        }
    }

    public abstract void onCreate();
    public abstract void onDestroy();

    /**
     * Subclass checks used by onChange and exposed directly over the binder.
     */
    public abstract boolean isNetworkAvailable();
    public abstract boolean isStorageAvailable();

    /**
     * Called from notifyListener after the mirror is updated and before remote listeners are
     * notified; the arguments are the mirrored DTOs.
     */
    public abstract void onDownloadAdded(Download download);
    public abstract void onDownloadUpdated(Download downloadUpdate);
    public abstract void onDownloadMoved(Download download);
    public abstract void onDownloadRemoved(Download download);
    public abstract void onDownloadStateChanged(Download downloadUpdate);
    public abstract void onDownloadAssetStateChanged(Download downloadUpdate, DownloadAsset assetUpdate);
    public abstract void onMetadataUpdated(Metadata update);

    /**
     * Wraps the descriptor in DownloadData and leaves placement to the queue's default. The mirror
     * gains the entry only when the queue calls back onDownloadAdded.
     */
    public void addDownload(final DownloadDescriptor descriptor)
    {
        DownloadData downloadData = new DownloadData(descriptor);
        downloadQueue.addDownload(downloadData);
    }

    /**
     * Index 0 puts the new download ahead of all others.
     */
    public final void addDownloadAsFirst(final DownloadDescriptor descriptor)
    {
        DownloadData downloadData = new DownloadData(descriptor);
        downloadQueue.addDownload(downloadData, 0);
    }

    public final void addDownloadAsLast(final DownloadDescriptor descriptor)
    {
        DownloadData downloadData = new DownloadData(descriptor);
        // Passing the current size as the index appends after the last entry; for example, index 3
        // in a queue of three.
        downloadQueue.addDownload(downloadData, downloadQueue.size());
    }

    /**
     * The change goes to the queue; the local metadata is extended only when the queue reports
     * onMetadataUpdated.
     */
    public final void updateMetadata(final Metadata metadata)
    {
        downloadQueue.updateMetadata(metadata);
    }

    /**
     * Asset and metadata updates are forwarded by mediaId, and the mirror changes only if the
     * queue reports them back.
     */
    public final void updateDownloadAsset(final String mediaId,
            final DownloadAssetDescriptor assetUpdateDescriptor)
    {
        downloadQueue.updateDownloadAsset(mediaId, assetUpdateDescriptor);
    }

    public final void updateDownloadMetadata(final String mediaId, final Metadata downloadMetadata)
    {
        downloadQueue.updateDownloadMetadata(mediaId, downloadMetadata);
    }

    public final void updateDownloadAssetMetadata(final String mediaId, final String assetId,
            final Metadata downloadAssetMetadata)
    {
        downloadQueue.updateDownloadAssetMetadata(mediaId, assetId, downloadAssetMetadata);
    }

    /**
     * start and stop are not final, and the binder's start and stop calls reach any subclass
     * overrides.
     */
    public void start()
    {
        downloadQueue.start();
    }

    public void stop()
    {
        downloadQueue.stop();
    }

    /**
     * resume and suspend are what onChange calls after the environment checks; they are final and
     * not exposed on the binder.
     */
    public final void resume()
    {
        downloadQueue.resume();
    }

    public final void suspend()
    {
        downloadQueue.suspend();
    }

    /**
     * Removal is only requested here; the mirrored entry goes away when onDownloadRemoved arrives.
     */
    public void removeDownload(final String mediaId)
    {
        downloadQueue.removeDownload(mediaId);
    }

    /**
     * The index is passed straight to the queue, which decides how it is applied and reports the
     * resulting position back.
     */
    public void moveDownload(final String mediaId, final int index)
    {
        downloadQueue.moveDownload(mediaId, index);
    }

    public final void moveDownloadToFirst(final String mediaId)
    {
        moveDownload(mediaId, 0);
    }

    public final void moveDownloadToLast(final String mediaId)
    {
        // Uses the queue's current size as the target index for the last slot.
        moveDownload(mediaId, downloadQueue.size());
    }

    /**
     * Walks the mirrored vector through DownloadIterator, so a for-each loop over the controller
     * visits downloads in queue order.
     */
    @Override
    public Iterator<Download> iterator() {
        return new DownloadIterator<>(downloads);
    }

    /**
     * Returns the first download in queue order that still needs work. That is an ERROR with
     * RECOVERABLE severity, or any state other than STOPPED, REMOVE_PENDING, REMOVED or COMPLETED.
     * Non-recoverable errors are skipped, and the result is null when nothing qualifies, including
     * an empty queue.
     */
    public final DownloadDTO getActiveDownload()
    {
        DownloadDTO result = null;
        for (Download download : this)
        {
            final DownloadState state = download.getState();
            if (state == DownloadState.ERROR)
            {
                final DownloadError downloadError = download.getError();
                if (downloadError.getSeverity() == DownloadError.Severity.RECOVERABLE)
                {
                    result = (DownloadDTO)download;
                    break;
                }
            }
            else if (state != DownloadState.STOPPED &&
                 state != DownloadState.REMOVE_PENDING &&
                 state != DownloadState.REMOVED &&
                 state != DownloadState.COMPLETED)
            {
                result = (DownloadDTO)download;
                break;
            }
        }

        return result;
    }

    /**
     * The default check always returns true, so unless a subclass overrides it, onChange depends
     * only on network and storage.
     */
    public boolean isEnvironmentValid()
    {
        return true;
    }

    public DownloadQueueState getState()
    {
        return downloadQueue.getState();
    }

    /**
     * True only for STARTED; every other queue state gives false.
     */
    public boolean isStarted()
    {
        return getState() == DownloadQueueState.STARTED;
    }

    /**
     * Returns the single stub created with the controller; each call made through it reaches this
     * instance.
     */
    public final IDownloadQueueController.Stub getBinder()
    {
        return binder;
    }

    /**
     * Registration shares listenerLock with the broadcasts, so a listener is not added or removed
     * in the middle of a broadcast loop.
     */
    private final void addListener(IDownloadQueueControllerListener listener)
    {
        synchronized (listenerLock)
        {
            listeners.register(listener);
        }
    }

    private final void removeListener(IDownloadQueueControllerListener listener)
    {
        synchronized (listenerLock)
        {
            listeners.unregister(listener);
        }
    }

    /**
     * Re-runs onChange, the same path the binder's notifyEnvironmentChanged takes.
     */
    protected void notifyEnvironmentChanged()
    {
        onChange();
    }

    /**
     * This broadcast pattern is shared by each notify method. beginBroadcast snapshots the live
     * callbacks and returns their count, and each callback is called in turn. A RemoteException
     * from one, as raised when its process has gone, is logged and the loop continues.
     */
    private void notifyEnvironmentValid(boolean environmentValid)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onEnvironmentValid(environmentValid);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            // Ends the broadcast; RemoteCallbackList rejects a new beginBroadcast until this has
            // run.
            listeners.finishBroadcast();
        }
    }

    /**
     * Sends the DTO together with its queue position, so remote copies can insert it at the same
     * index.
     */
    private void notifyDownloadAdded(final DownloadDTO download, int position)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadAdded(download, position);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Sends the whole replacement DTO to each listener.
     */
    private void notifyDownloadUpdated(final DownloadDTO download, int position)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadUpdated(download);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Only the mediaId and the new position cross the binder; listeners reorder their own copies.
     */
    private void notifyDownloadMoved(final String mediaId, int position)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadMoved(mediaId, position);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Listeners receive just the mediaId of the removed download.
     */
    private void notifyDownloadRemoved(final String mediaId)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadRemoved(mediaId);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Reached for every state except ERROR and COMPLETED; the state is sent as its enum name.
     */
    private void notifyDownloadStateChanged(final String mediaId, final String state)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadStateChanged(mediaId, state);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Type and severity travel as enum names, so listeners compare strings rather than enum
     * values.
     */
    private void notifyDownloadError(final String mediaId, final String errorType, final String errorSeverity)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadError(mediaId, errorType, errorSeverity);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Carries the completion time taken from DownloadData.getTimeCompleted.
     */
    private void notifyDownloadCompleted(final String mediaId, final long timeCompleted)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadCompleted(mediaId, timeCompleted);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Identifies the asset by mediaId and URL, and sends its new state as an enum name.
     */
    private void notifyDownloadAssetStateChanged(final String mediaId, final String url, final String state)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadAssetStateChanged(mediaId, url, state);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Runs once per progress callback from the queue; progress is the download's current byte
     * count as the queue reports it.
     */
    private void notifyDownloadProgress(final String mediaId, final long progress)
    {
        synchronized (listenerLock)
        {
            int progressListenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < progressListenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadProgress(mediaId, progress);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Carries the averaged bytes per second that was also stored on the mirrored DTO.
     */
    private void notifyDownloadSpeedAverage(final String mediaId, final long bytesPerSecond)
    {
        synchronized (listenerLock)
        {
            int progressListenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < progressListenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onDownloadSpeedAverage(mediaId, bytesPerSecond);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }

    /**
     * Protected and final: subclasses may call it directly but cannot change how it broadcasts.
     */
    protected final void notifyNetworkAvailable(boolean networkAvailable)
    {
        synchronized (listenerLock)
        {
            int listenerSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenerSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onNetworkChanged(networkAvailable);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            // complete the broadcast
            listeners.finishBroadcast();
        }
    }

    /**
     * Same broadcast as the network variant, carrying the storage availability instead.
     */
    protected final void notifyStorageAvailable(boolean storageAvailable)
    {
        synchronized (listenerLock)
        {

            int listenerSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenerSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onStorageChanged(storageAvailable);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            // complete the broadcast
            listeners.finishBroadcast();
        }
    }

    /**
     * Sends only the metadata update received from the queue, not the merged metadata the
     * controller holds.
     */
    private final void notifyMetadataUpdated(Metadata metadata)
    {
        synchronized (listenerLock)
        {
            int listenersSize = listeners.beginBroadcast();
            for (int listenerIndex = 0; listenerIndex < listenersSize; listenerIndex++)
            {
                final IDownloadQueueControllerListener listener = listeners.getBroadcastItem(listenerIndex);
                try
                {
                    listener.onMetadataUpdated(metadata);
                }
                catch (RemoteException exception)
                {
                    if (LogHelper.isLoggable(Log.VERBOSE))
                    {
                        Log.e(TAG, "caught remote exception", exception);
                    }
                }
            }

            listeners.finishBroadcast();
        }
    }
}

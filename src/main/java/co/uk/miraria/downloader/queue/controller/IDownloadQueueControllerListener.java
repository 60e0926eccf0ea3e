/*
 * Declares the queue events a controller reports, each carried as plain values (ids, state names,
 * byte counts, availability flags) or as DownloadDTO and Metadata objects, plus a Stub base that
 * makes the listener object its own binder.
 */
package co.uk.miraria.downloader.queue.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.metadata.Metadata;

/**
 * The binder interface through which a DownloadQueueController tells its clients about the queue;
 * the controller keeps the listeners in a RemoteCallbackList. Like IDownloadQueueController it is
 * used within the app's one process, where the binder is the Stub itself.
 */
public interface IDownloadQueueControllerListener extends IInterface {

    void onDownloadAdded(DownloadDTO download, int index) throws RemoteException;

    void onDownloadUpdated(DownloadDTO download) throws RemoteException;

    void onDownloadMoved(String mediaId, int index) throws RemoteException;

    void onDownloadRemoved(String mediaId) throws RemoteException;

    void onDownloadStateChanged(String mediaId, String state) throws RemoteException;

    void onDownloadProgress(String mediaId, long currentBytes) throws RemoteException;

    void onDownloadSpeedAverage(String mediaId, long bytesPerSecond) throws RemoteException;

    void onDownloadError(String mediaId, String errorType, String errorSeverity) throws RemoteException;

    void onDownloadCompleted(String mediaId, long timeCompleted) throws RemoteException;

    void onDownloadAssetStateChanged(String mediaId, String url, String state) throws RemoteException;

    void onNetworkChanged(boolean isAvailable) throws RemoteException;

    void onStorageChanged(boolean isAvailable) throws RemoteException;

    void onEnvironmentValid(boolean ready) throws RemoteException;

    void onMetadataUpdated(Metadata metadata) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadQueueControllerListener {
        /**
         * Used only by attachInterface here; Stub has no asInterface, so callers hold the listener
         * object itself.
         */
        private static final String DESCRIPTOR = "co.uk.miraria.downloader.queue.controller.IDownloadQueueControllerListener";

        public Stub() {
            // Registers the stub under DESCRIPTOR so that queryLocalInterface on it returns this
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // RemoteCallbackList keys each callback by asBinder, so with this returning the stub,
            // registering one listener twice keeps one entry and unregistering needs that same
            // object.
            return this;
        }
    }
}

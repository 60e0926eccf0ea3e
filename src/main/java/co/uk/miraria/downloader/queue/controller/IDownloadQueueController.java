/*
 * Declares the queue controller's calls and, through Stub, the binder lookup around them. A
 * controller subclasses Stub, whose constructor registers it under DESCRIPTOR, and asInterface
 * later finds that same object by asking the binder for its local interface. Stub keeps no state
 * of its own and defines none of the queue methods.
 */
package co.uk.miraria.downloader.queue.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.metadata.Metadata;

import java.util.List;

/**
 * The binder interface of a download queue: DownloadQueueService hands out a controller's Stub in
 * onBind, and DownloadQueueClient reads it back with Stub.asInterface. Client and service run in
 * the app's one process, so the binder the client gets is the Stub itself and calls go straight
 * to the controller.
 */
public interface IDownloadQueueController extends IInterface {

    void stop() throws RemoteException;

    void start() throws RemoteException;

    void updateMetadata(Metadata metadata) throws RemoteException;

    void addDownload(DownloadDescriptor descriptor) throws RemoteException;

    void updateDownloadAsset(String mediaId, DownloadAssetDescriptor assetUpdateDescriptor) throws RemoteException;

    void updateDownloadMetadata(String mediaId, Metadata metadata) throws RemoteException;

    void updateDownloadAssetMetadata(String mediaId, String assetId, Metadata metadata) throws RemoteException;

    void removeDownload(String mediaId) throws RemoteException;

    void moveDownload(String mediaId, int position) throws RemoteException;

    void addListener(IDownloadQueueControllerListener listener) throws RemoteException;

    void removeListener(IDownloadQueueControllerListener listener) throws RemoteException;

    boolean isStorageAvailable() throws RemoteException;

    boolean isNetworkAvailable() throws RemoteException;

    String getState() throws RemoteException;

    List<DownloadDTO> getDownloads() throws RemoteException;

    Metadata getMetadata() throws RemoteException;

    void notifyEnvironmentChanged() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadQueueController {
        /**
         * This string is the key for the lookup; a binder registered under any other string makes
         * asInterface return null.
         */
        private static final String DESCRIPTOR = "co.uk.miraria.downloader.queue.controller.IDownloadQueueController";

        public Stub() {
            // Without this registration, queryLocalInterface would find nothing and asInterface
            // would always return null.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The controller behind a binder from DownloadQueueService, or null for any other binder.
         */
        public static IDownloadQueueController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it yields null here rather
            // than a proxy.
            return local instanceof IDownloadQueueController ? (IDownloadQueueController) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, which is what a service hands back from onBind.
            return this;
        }
    }
}

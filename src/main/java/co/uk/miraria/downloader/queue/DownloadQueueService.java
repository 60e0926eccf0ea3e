package co.uk.miraria.downloader.queue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.queue.controller.IDownloadQueueController;
import co.uk.miraria.downloader.queue.receiver.DownloadQueueServiceReceiver;
import co.uk.miraria.downloader.queue.store.DownloadQueueStore;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;
import co.uk.miraria.downloader.util.CollectionIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Hosts every download queue in one process, restores them from the store on creation and holds
 * the wifi and wake locks while downloads run.
 */
public class DownloadQueueService extends Service implements DownloadQueueListener
{
    /**
     * @hide
     */
    private static final String TAG = "DownloadQueueService";
    /**
     * @hide
     */
    private static final String EXTRA_QUEUE_ID = "queue_id";
    /**
     * @hide
     */
    private static final String EXTRA_QUEUE_FACTORY = "factory";

    private HashMap<String, DownloadQueueController> queueIdDownloadQueueControllerMap;

    private Vector<DownloadQueue> queues;

    private DownloadQueueStore downloadQueueStore;

    private WifiManager.WifiLock wifiLock;

    private PowerManager.WakeLock wakeLock;

    /**
     * The factory is passed by class name, not as an instance, because it is rebuilt with
     * Class.forName when the service binds.
     */
    public static Intent getIntent(Context context, String queueId, Class<? extends DownloadQueueFactory> queueFactoryClass)
    {
        Intent intent = new Intent(context, DownloadQueueService.class);
        intent.putExtra(EXTRA_QUEUE_ID, queueId);
        intent.putExtra(EXTRA_QUEUE_FACTORY, queueFactoryClass.getName());
        return intent;
    }

    /**
     * @hide
     */
    private void startService()
    {
        Intent intent = new Intent(this, DownloadQueueService.class);
        // Make sure that the service stays alive when no binders are attached
        startService(intent);
        if (LogHelper.isLoggable(Log.DEBUG))
            Log.d(TAG, "service started");
    }

    /**
     * @hide
     */
    private void stopService()
    {
        stopSelf();
        if (LogHelper.isLoggable(Log.DEBUG))
            Log.d(TAG, "service stopped");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (LogHelper.isLoggable(Log.DEBUG))
            Log.d(TAG, "service created : " + this);

        // Cancels any scheduled restart, because the service is now running and restores the
        // queues itself.
        DownloadQueueServiceReceiver.cancel(this);

        restoreQueues();
    }

    /**
     * @hide
     */
    private void restoreQueues()
    {
        downloadQueueStore = new DownloadQueueStore(this);
        queues = new Vector<DownloadQueue>();
        queueIdDownloadQueueControllerMap = new HashMap<String, DownloadQueueController>();

        List<? extends DownloadQueueDescriptor> downloadQueueDescriptors = downloadQueueStore.queryDownloadQueueDescriptors();

        for (DownloadQueueDescriptor downloadQueueDescriptor : downloadQueueDescriptors)
        {
            String queueId = downloadQueueDescriptor.getQueueId();
            String queueFactory = downloadQueueDescriptor.getFactory();

            try
            {
                // A queue whose factory fails to load or create is logged and skipped, and the
                // other stored queues are still restored.
                DownloadQueueFactory downloadQueueFactory = (DownloadQueueFactory)Class.forName(queueFactory).newInstance();

                DownloadQueue downloadQueue = downloadQueueFactory.createQueue(this, downloadQueueDescriptor);
                DownloadQueueController downloadQueueController = downloadQueueFactory.createController(this, downloadQueue);

                // Create the download queue
                downloadQueueController.onCreate();

                // Inform the download queue about the new metadata
                downloadQueueController.onMetadataUpdated(downloadQueue.getMetadata());

                // The listener is added only after the controller has been created and informed,
                // so the setup calls do not reach this service.
                downloadQueue.addListener(this);
                queues.add(downloadQueue);
                queueIdDownloadQueueControllerMap.put(queueId, downloadQueueController);

            }
            catch (Exception e)
            {
                if (LogHelper.isLoggable(Log.ERROR))
                    Log.e(TAG, "unable to create download queue : " + e);

                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (LogHelper.isLoggable(Log.VERBOSE))
            Log.v(TAG, "onBind : " + intent);

        // Binding runs the same start logic as a start command, and it can stop the service at
        // once if no queue is active.
        onStart();

        Bundle argument = intent.getExtras();

        String queueId = argument.getString(EXTRA_QUEUE_ID);
        String queueFactory = argument.getString(EXTRA_QUEUE_FACTORY);

        return getBinder(queueId, queueFactory);
    }

    protected IDownloadQueueController.Stub getBinder(String queueId, String queueFactory)
    {
        // Known queue ids reuse their existing controller, so the factory name is read only when
        // the queue is new.
        DownloadQueueController downloadQueueController = queueIdDownloadQueueControllerMap.get(queueId);
        // If no download queue exists for the specified queue id, try to create one
		if (downloadQueueController == null)
		{
            try
			{
                DownloadQueueFactory downloadQueueFactory = (DownloadQueueFactory)Class.forName(queueFactory).newInstance();
				DownloadQueue downloadQueue = downloadQueueFactory.createQueue(this, queueId);
				downloadQueue.addListener(this);
                downloadQueueController = downloadQueueFactory.createController(this, downloadQueue);
                // Create the download queue
                downloadQueueController.onCreate();

				// Save the new queue in both lists
				queues.add(downloadQueue);
                queueIdDownloadQueueControllerMap.put(queueId, downloadQueueController);

                // Save the new queue in the store
				downloadQueueStore.insertDownloadQueue(downloadQueue);
			}
			catch (Exception e)
			{
				if (LogHelper.isLoggable(Log.ERROR))
					Log.e(TAG, "unable to create download queue : " + e);

				e.printStackTrace();
			}
		}

        // If creating the queue threw an exception, the controller is still null here and this
        // call throws.
        return downloadQueueController.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (LogHelper.isLoggable(Log.VERBOSE))
            Log.v(TAG, "onStartCommand : " + intent);

        onStart();

        // START_STICKY has the system restart the service after it is killed, and onCreate then
        // restores the queues again.
        return START_STICKY;
    }

    /**
     * Called on every {@link #onStartCommand(Intent, int, int)} and {@link #onBind(Intent)}.
     */
    public void onStart()
    {
        // Controllers are told first, so a restarted controller can mark its queue active before
        // the check below.
        notifyOnStart();

        // If no active queues exist, stop the service
        if (!hasActiveQueues())
        {
            if (LogHelper.isLoggable(Log.DEBUG))
                Log.d(TAG, "no active queues, stopping service");

            stopService();
        }
    }

    @Override
    public void onMetadataUpdated(Metadata metadata)
    {
    }

    @Override
    public void onDownloadAdded(DownloadData download)
    {
    }

    @Override
    public void onDownloadUpdated(DownloadData download)
    {
    }

    @Override
    public void onDownloadMoved(DownloadData download)
    {
    }

    @Override
    public void onDownloadRemoved(DownloadData download)
    {
    }

    /**
     * Called when the underlying overall download state changes.
     *
     * @param download
     */
    @Override
    public void onDownloadStateChanged(DownloadData download)
    {
        // Synchronize all changes to the state of all downloads
        synchronized (this)
        {
            DownloadState state = download.getState();

            // If the download has been started, aquire the locks and start the service
            if (state == DownloadState.START_PENDING)
            {
                aquireLocks();

                startService();
            }
            // If there are no more active queues, release the lock and stop the service
            else
                if (state == DownloadState.STOPPED || state == DownloadState.COMPLETED || state == DownloadState.REMOVED)
                    if (!hasActiveQueues())
                    {
                        releaseLocks();

                        stopService();
                    }
        }
    }

    /**
     * Called when the underlying asset download state changes.
     *
     * @param download
     * @param asset
     */
    @Override
    public void onDownloadAssetStateChanged(DownloadData download, DownloadAssetData asset)
    {
    }

    @Override
    public void onDownloadProgress(DownloadData download)
    {
    }

    @Override
    public void onDownloadSpeedAverage(DownloadData download, DownloadSpeedAverage speedAverage)
    {
    }

    /**
     * @hide
     */
    private void aquireLocks()
    {
        // Both locks are created together and released together, so one null check on both keeps a
        // second acquire from leaking a lock.
        if (wifiLock == null && wakeLock == null)
        {
            // Create the locks
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            // Make sure that the Wifi lock is held in "Full" mode  (wakelock)
            if (!wifiLock.isHeld())
            {
                wifiLock.acquire();
                if (LogHelper.isLoggable(Log.DEBUG))
                    Log.d(TAG, "acquired wifi lock");
            }

            // Create the locks
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // Make sure that the CPU is kept awake until we have finished downloading
            if (!wakeLock.isHeld())
            {
                wakeLock.acquire();
                if (LogHelper.isLoggable(Log.DEBUG))
                    Log.d(TAG, "acquired wake lock");
            }
        }
    }

    /**
     * @hide
     */
    private void releaseLocks()
    {
        // Does nothing if the locks were never acquired, so extra stop events cannot release a
        // lock twice.
        if (wifiLock != null && wakeLock != null)
        {
            wifiLock.release();
            wifiLock = null;
            if (LogHelper.isLoggable(Log.DEBUG))
                Log.d(TAG, "released wifi lock");

            wakeLock.release();
            wakeLock = null;
            if (LogHelper.isLoggable(Log.DEBUG))
                Log.d(TAG, "released wake lock");
        }
    }

    /**
     * Check if there are any queues which are in an active state.
     *
     * @return true, if at least one queue is active.
     */
    private boolean hasActiveQueues()
    {
        // Check to see if at least one of the queues are active
        boolean active = false;
        // The loop does not stop early, so every queue's isActive is called even after one is
        // found.
        for (DownloadQueue queue : queues)
        {
            if (queue.isActive())
                active = true;
        }

        return active;
    }

    /**
     * Check if there are any queues which are in a pending state.
     *
     * @return true, if at least one queue is pending.
     */
    private boolean hasPendingQueues()
    {
        // Check to see if at least one of the queues are pending
        boolean pending = false;
        for (DownloadQueue queue : queues)
        {
            if (queue.isPending())
                pending = true;
        }

        return pending;
    }

    /**
     * Check if there are any queues which are in a started state.
     *
     * @return true, if at least one queue is started.
     */
    private boolean hasStartedQueues()
    {
        // Check to see if at least one of the queues are started
        boolean pending = false;
        for (DownloadQueue queue : queues)
        {
            if (queue.isStarted())
                pending = true;
        }

        return pending;
    }

    private void notifyOnStart()
    {
        CollectionIterator<String, DownloadQueueController> controllerIterator = new CollectionIterator<String, DownloadQueueController>(null, queueIdDownloadQueueControllerMap);
        while (controllerIterator.hasNext())
        {
            DownloadQueueController controller = controllerIterator.next();
            controller.onChange();
            // Restarts only controllers that report themselves started, so queues a user stopped
            // stay stopped.
            if (controller.isStarted())
                controller.start();
        }
    }

    private void notifyOnDestroy()
    {
        CollectionIterator<String, DownloadQueueController> controllerItertor = new CollectionIterator<String, DownloadQueueController>(null, queueIdDownloadQueueControllerMap);
        while (controllerItertor.hasNext())
        {
            DownloadQueueController controller = controllerItertor.next();
            controller.onDestroy();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The controllers are destroyed before the queue check, so the check sees their final
        // state.
        notifyOnDestroy();

        // If some queue was started, and is still pending, reschedule
        if (hasStartedQueues() && hasPendingQueues())
        {
            if (LogHelper.isLoggable(Log.DEBUG))
                Log.d(TAG, "service has started and pending queues, scheduling receiver...");

            DownloadQueueServiceReceiver.schedule(this);
        }

        releaseLocks();

        if (LogHelper.isLoggable(Log.DEBUG))
            Log.d(TAG, "service destroyed");
    }

}

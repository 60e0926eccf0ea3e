package co.uk.miraria.downloader.storage;

/**
 * Watches a reference {@link StorageSpaceValues} for change and notifies listener accordingly.
 * <p/>
 * Use this class to observe freed and lost space over time, for example when new
 * downloads are added or existing downloads complete or are removed.
 * <p/>
 * This class creates the one and only thread where actual work is done by way of calling
 * the listener synchronously. While the listener registered with this monitor is notified
 * from the monitor thread, you should keep such work in the listener to a minimum to avoid
 * locking up this monitor.
 * <p/>
 * The reference {@link StorageSpaceValues} instance that is monitored is only ever
 * accessed through {@link StorageSpaceValues#update()} and through the {@link StorageSpaceListener}.
 * You are therefore not required to perform synchronizations to access {@link StorageSpaceValues}
 * properties from within the context of the {@code StorageSpaceListener}.
 */
public class StorageSpaceMonitor {

  /**
   * The time interval where the storage spaces are checked
   * and possibly results in callback to the Monitor Listener.
   */
  private static final long INTERVAL = 1000;

  /**
   * This monitor's potential {@link StorageSpaceListener}.
   * {@code listener} may be {@code null}.
   */
  private StorageSpaceListener listener;

  /**
   * Lock object that should be used when
   * reading or writing from or to {@link #listener}.
   * <p/>
   * The lock object is never {@code null} nor must it be reinitialized.
   */
  private Object listenerLock;

  /**
   * Reference storage space values instance to be monitored.
   * <p/>
   * The values instance may only ever be accessed through {@link StorageSpaceValues#update()}.
   * Access to this property never need to be synchronized.
   * {@code values} is never {@code null} nor must it be reassigned.
   */
  private final StorageSpaceValues values;

  /**
   * Variable dedicated to carry the current request for communication between threads
   * where upon certain conditions this monitor should take action.
   */
  private Request request;

  /**
   * This monitor's single polling thread.
   * {@code thread} may be {@code null}.
   */
  private Thread thread;

  /**
   * Current request to perform an operation of this monitor from another thread.
   */
  private enum Request {NONE, START, STOP}

  /**
   * Creates new storage space monitor to observe on the given storage space values.
   *
   * @param values utility instance carrying relevant values for a storage space
   *               that is being monitored
   */
  public StorageSpaceMonitor(StorageSpaceValues values) {
    // The lock is created before anything else so setListener can never see a null lock.
    this.listenerLock = new Object();
    this.values = values;
    // Takes an initial reading, so the first poll only reports changes made after construction.
    this.values.update();
  }

  /**
   * Sets this monitor's listener.
   *
   * @param listener the {@link StorageSpaceListener} to be notified on
   *                 storage space change, if any
   */
  public void setListener(StorageSpaceListener listener) {
    synchronized (listenerLock) {
      this.listener = listener;
    }
  }

  /**
   * Loop body of the monitor thread. It polls once per interval until a stop request arrives or
   * the thread is interrupted.
   */
  private void run() {
    // Clears a pending START request so that a later start call can tell that this thread has
    // already picked it up. A STOP request made in the meantime is kept.
    synchronized (this) {
      if (isRequest(Request.START)) {
        releaseRequest();
      }
    }

    // A STOP request is only seen after the current sleep ends, so stopping can take up to one
    // interval.
    while (!isRequest(Request.STOP)) {
      try {
        Thread.sleep(INTERVAL);
      } catch (InterruptedException ex) {
        break;
      }

      boolean storageSpaceChanged = values.update();
      if (storageSpaceChanged) {
        // The listener is called while holding the lock, so setListener blocks until the callback
        // returns.
        synchronized (listenerLock) {
          if (listener != null) {
            listener.onStorageSpaceChanged(values);
          }
        }
      }
    }
  }

  private synchronized void setRequest(Request request) {
    this.request = request;
  }

  private synchronized boolean isRequest(Request request) {
    return this.request == request;
  }

  private synchronized void releaseRequest() {
    this.request = Request.NONE;
  }

  /**
   * Starts this monitor.
   * <p/>
   * Calling this method on an already started monitor has no effect.
   */
  public synchronized void start() {
    // A repeated start while START is still pending does nothing. After the thread clears the
    // request, start only sets START again and never creates a second thread while one exists.
    if (!isRequest(Request.START)) {
      setRequest(Request.START);

      // A new thread is only started when no monitor thread is alive.
      if (!isRunning()) {
        thread = new Thread(new Runnable() {
          @Override
          public void run() {
            StorageSpaceMonitor.this.run();
          }
        });
        thread.start();
      }
    }
  }

  private synchronized boolean isRunning() {
    return thread != null && thread.isAlive();
  }

  /**
   * Stops this monitor.
   * <p/>
   * The first call lets the monitor thread finish after its current interval;
   * a further call interrupts it.
   */
  public synchronized void stop() {
    // The first call only sets the request flag. Calls after that interrupt the thread to cut its
    // sleep short.
    if (!isRequest(Request.STOP) && isRunning()) {
      setRequest(Request.STOP);
    } else if (thread != null) {
      thread.interrupt();
    }
  }

}

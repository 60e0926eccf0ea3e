/*
 * Runs requests on one fixed-size thread pool per category, built once from the category handler
 * at construction. It remembers each submitted request's Future by request id so the request can
 * be cancelled later. addRequest and the cancel and shutdown methods hold this object's lock.
 */
package com.cytavex.tools.requests.threads;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestCategory;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestExecutorService {

    private RequestCategoryHandler categoryHandler = null;
    /**
     * Futures are held by weak references, so one nobody else holds may be collected; its entry
     * then reads null and the request cannot be cancelled.
     */
    private HashMap<Integer, WeakReference<Future<?>>> futuresById = new HashMap<Integer, WeakReference<Future<?>>>();
    private HashMap<Integer, ThreadPoolExecutor> executorsById = new HashMap<Integer, ThreadPoolExecutor>();

    public RequestExecutorService(RequestCategoryHandler pCategoryHandler) {
        categoryHandler = pCategoryHandler;
        createExecutors();
    }
    
    private void createExecutors() {
        for (RequestCategory requestCategory : categoryHandler.getCategories()) {
            LinkedBlockingQueue<Runnable> requestQueue = new LinkedBlockingQueue<Runnable>();
            // Core and maximum size are both the category's thread count and the queue is
            // unbounded. Extra requests therefore wait in the queue, and the 25 second keep-alive
            // never trims threads.
            ThreadPoolExecutor executor = 
                    new ThreadPoolExecutor(
                            requestCategory.getThreadNumber(),
                            requestCategory.getThreadNumber(), 
                            25,
                            TimeUnit.SECONDS, 
                            requestQueue, 
                    new NamedThreadFactory(requestCategory.getName()));

            executorsById.put(requestCategory.getId(), executor);
        }
    }
    
    public synchronized void addRequest(Request pRequest) {
        // An id already in the map is ignored. Entries leave only through the cancel methods, so
        // an id whose request finished stays blocked until then. A category id with no executor
        // makes get return null, and submit then throws NullPointerException.
        if (!futuresById.containsKey(pRequest.getId())) {
            Future<?> requestFuture = executorsById.get(pRequest.getCategory().getId()).submit(pRequest);
            futuresById.put(pRequest.getId(), new WeakReference<Future<?>>(requestFuture));
        }
    }
    
    public synchronized boolean cancelRequest(int pRequestId, boolean pMayInterruptIfRunning) {
        if (futuresById.containsKey(pRequestId)) {
            Future<?> future = futuresById.get(pRequestId).get();
            if (future != null) {
                // A finished request cannot be cancelled, so its entry is dropped and false is
                // returned; a failed cancel keeps the entry.
                if (future.isDone()) {
                    futuresById.remove(pRequestId);
                    return false;
                }
                boolean cancelRequest = future.cancel(pMayInterruptIfRunning);
                if (cancelRequest) {
                    futuresById.remove(pRequestId);
                }
                return cancelRequest;
            }
        }
        return false;
    }
    
    public boolean cancelAllRequests(boolean pMayInterruptRunning) {
        boolean result = true;
        synchronized (this) {
            for (WeakReference<Future<?>> futureWeakReference : futuresById.values()) {
                // Any live Future that refuses to cancel, such as one already finished, makes the
                // result false, yet every entry is cleared.
                if (futureWeakReference.get() != null && !futureWeakReference.get().cancel(pMayInterruptRunning)) {
                    result = false;
                }
            }
            futuresById.clear();
        }
        return result;
    }
    
    public void shutdown() {
        synchronized (this) {
            for (ThreadPoolExecutor executor : executorsById.values()) {
                // Stops accepting new requests; queued and running ones still complete.
                executor.shutdown();
            }       
        }
    }
    
    private class NamedThreadFactory implements ThreadFactory {
        
        private final AtomicInteger threadIndex = new AtomicInteger(1);
        
        private String threadNamePrefix = null;
        
        public NamedThreadFactory(String pThreadNamePrefix) {
            // Thread names come out as "Thread for Default #1", then "#2" and so on, counted per
            // factory from 1.
            threadNamePrefix = "Thread for " + pThreadNamePrefix + " #";
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, threadNamePrefix + threadIndex.getAndIncrement());
        }
        
    }
    
}

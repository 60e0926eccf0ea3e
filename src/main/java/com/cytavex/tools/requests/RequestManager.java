package com.cytavex.tools.requests;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cytavex.tools.requests.handlers.DefaultRequestCategoryHandler;
import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.handlers.RequestSettingsHandler;
import com.cytavex.tools.requests.listeners.IRequestListener;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.requests.threads.RequestExecutorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton that tracks queued requests and relays their state, progress and
 * redirection events to registered listeners.
 */
public class RequestManager implements IRequestListener, IRequestProgressListener, IRequestRedirectionListener {

  private static RequestManager instance = null;

  private RequestCategoryHandler categoryHandler = null;
  private RequestSettingsHandler settingsHandler = null;
  private RequestExecutorService executorService = null; 
  private boolean useSingleCallbackThread = false;
  /**
   * Created on the thread that loads the class, so posted callbacks run there unless
   * useCurrentThreadForCallbacks is called.
   */
  private Handler callbackHandler = new Handler();
  /**
   * Maps are keyed by the listener itself and used as sets, so registering the same listener twice
   * keeps one entry.
   */
  private HashMap<IRequestStateChangeListener, IRequestStateChangeListener> stateChangeListeners = null;  
  private HashMap<IRequestStateChangeListener2, IRequestStateChangeListener2> stateChangeListeners2 = null;
  private HashMap<IRequestProgressListener, IRequestProgressListener> progressListeners = null;
  private HashMap<IRequestRedirectionListener, IRequestRedirectionListener> redirectionListeners = null;
  private HashMap<Integer, Request> requests = null;
  /**
   * Duplicate detection keys on url followed by name, so "ab"+"c" and "a"+"bc" count as the same
   * request.
   */
  private HashMap<String, Integer> requestKeys = null;
  /**
   * Private initializer
   */
  private RequestManager(Context context, int settingsMode) {
	Log.i("RequestManager","RQM version 2.0.0 build #233");
    categoryHandler = new DefaultRequestCategoryHandler();
    executorService = new RequestExecutorService(categoryHandler);
    requests = new HashMap<Integer, Request>();
    requestKeys = new HashMap<String, Integer>();
    stateChangeListeners = new HashMap<IRequestStateChangeListener, IRequestStateChangeListener>();
    stateChangeListeners2 = new HashMap<IRequestStateChangeListener2, IRequestStateChangeListener2>();
    progressListeners = new HashMap<IRequestProgressListener, IRequestProgressListener>();
    redirectionListeners = new HashMap<IRequestRedirectionListener, IRequestRedirectionListener>();    
    settingsHandler = new DefaultRequestSettingsHandler(context, settingsMode);    
  }
  
  /**
   * 
   * @return the RequestManager's instance
   */
  public static RequestManager getInstance() {
    // Returns null until initialize has been called.
    return instance;
  }
  
  /**
   * 
   * @param context
   */
  public static void initialize(Context context, int settingsMode) {
    // Later calls are ignored, so the first context and settingsMode win.
    if (instance != null) {
      return; 
    }
    // The application context is kept so the singleton does not hold an Activity alive.
    instance = new RequestManager(context.getApplicationContext(), settingsMode);
  }
  
    
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }
  
  
  
  /**
   * If a category handler has already been defined and 
   * there is still a running thread pool, it will be shutdown 
   * and the new pool will be created
   * The newly defined categoryHandler will then be used for newly
   * added requests
   * @param categoryHandler - the new category handler  
   */
  public synchronized void setCategoryHandler(RequestCategoryHandler categoryHandler) {
    //if we have already defined a category handler
    if (this.categoryHandler != null) {
      //and there is already a running executor service
      if (executorService != null) {
        //cancel all running/waiting request and shutdown the pool
        executorService.shutdown();
      }
    }
    // Requests that were already added stay bound to the old handler's categories.
    this.categoryHandler = categoryHandler;
    //in any case - create a new executor service (required in case 
    //the currently executorService has been shutdown 
    executorService = new RequestExecutorService(this.categoryHandler);
  }
  
  /**
   * Change the default RequestSettingsProvider
   * By default, the DefaultRequestSettingsHandler is used
   * @param handler - the new default RequestSettingsHandler
   */
  public void setDefaultRequestSettingsHandler(RequestSettingsHandler handler) {
    settingsHandler = handler;
  }
  
  /**
   * By default, listeners are called directly from the thread that reports the request state.
   * But you might want all callbacks to run on the same thread (e.g. if your application
   * UI process is based on the Looper thread).
   * In this case, use useOnlyOneThreadForCallbacks(true) -- callbacks are then posted to the
   * thread the RequestManager was created on. You can chose another thread by calling
   * useCurrentThreadForCallbacks() from the designated thread.
   * @param one
   */
  public void useOnlyOneThreadForCallbacks(boolean one) {
    useSingleCallbackThread = one;
  }
  
  /**
   * Set the designated thread for callbacks (must be used only if 
   * useOnlyOneThreadForCallbacks has been defined to true
   */
  public void useCurrentThreadForCallbacks() {
    // Must be called from a thread with a Looper, because Handler() binds to the calling thread's
    // Looper.
    callbackHandler = new Handler();
  }
  
  /**
   * Register a listener on redirection status
   * @param listener
   */
  public void registerRedirectionListener(IRequestRedirectionListener listener) {
    synchronized (redirectionListeners) {
      redirectionListeners.put(listener, listener);
    }
  }
  
  /**
   * Unregister a listener of redirection status
   * @param listener
   */
  public void unregisterRedirectionListener(IRequestRedirectionListener listener) {
    synchronized (redirectionListeners) {
      redirectionListeners.remove(listener);
    }
  }
  
  public void registerProgressListener(IRequestProgressListener listener) {
    synchronized (progressListeners) {
      progressListeners.put(listener, listener);
    }
  }
  
  public void unregisterProgressListener(IRequestProgressListener listener) {
    synchronized (progressListeners) {
      progressListeners.remove(listener);
    }
  }
  
  /**
   * Register a listener on request state change
   * @param listener
   */
  public void registerStateChangeListener(IRequestStateChangeListener listener) {
    synchronized(stateChangeListeners) {
      stateChangeListeners.put(listener, listener);
    }
  }
  
  /**
   * Unregister a request listener on request state change
   * @param listener
   */
  public void unregisterStateChangeListener(IRequestStateChangeListener listener) {
    synchronized(stateChangeListeners) {
      stateChangeListeners.remove(listener);
    }
  } 
  
  /**
   * Register a listener on request state change (returns the Request object)
   * @param listener
   */
  public void registerStateChangeListener(IRequestStateChangeListener2 listener) {
    synchronized(stateChangeListeners2) {
      stateChangeListeners2.put(listener, listener);
    }
  }
  
  /**
   * Unregister a request listener on request state change (returns the Request object)
   * @param listener
   */
  public void unregisterStateChangeListener(IRequestStateChangeListener2 listener) {
    synchronized(stateChangeListeners2) {
      stateChangeListeners2.remove(listener);
    }
  } 
  
  /**
   * Add a new request in the default pool  
   * @param url - the url to be called
   * @param type - the request type
   * @param data - the request body data
   * @param settingsProvider - the RequestSettingsProvider to be used for the request
   * @return the request id, or -1 if the category or settings provider is missing
   */
  public int addRequest(String name, String url, int type, byte[] data, int categoryId, RequestSettingsHandler settingsProvider, boolean accept_duplicate, HashMap<String,String>headers) {
    synchronized (this) {
      // An unknown category id or a null settings provider returns -1 without queueing anything.
      RequestCategory category = categoryHandler.getCategoryWithId(categoryId);
      if ((category == null) || (settingsProvider == null)) {
        return -1;
      }
      Request request = null;
      //if a request with the same parameters has already been added to the queue
      if (!accept_duplicate) {
        synchronized (this) {
          // Returns the id of the request that already holds this key, so a caller may receive an
          // id it did not create.
          if (requestKeys.containsKey(url+name)) {
        	return requestKeys.get(url+name);
          }
          //create the request and store it in the common pool
          request = new Request(name, url, type, data, category, settingsProvider, this, settingsProvider.isRedirectListenerEnabled() ? this : null, settingsProvider.isProgressListenerEnabled() ? this : null, headers);
          if (settingsProvider.getCredentials() != null) {
        	  request.setCredentialsProviders(settingsProvider.getCredentials()); 
          }
          requests.put(request.getId(), request);
          
          // Requests are registered in both maps before they are submitted, so a fast callback can
          // find and remove them.
          requestKeys.put(url+name, request.getId());
        }
      } else {
    	//create the request and store it in the common pool
          request = new Request(name, url, type, data, category, settingsProvider, this, settingsProvider.isRedirectListenerEnabled() ? this : null, settingsProvider.isProgressListenerEnabled() ? this : null, headers);
          if (settingsProvider.getCredentials() != null) {
        	  request.setCredentialsProviders(settingsProvider.getCredentials()); 
          }
          requests.put(request.getId(), request);
          
          // Overwrites any earlier entry for the same key, so only the newest duplicate is found
          // by the key lookup afterwards.
          requestKeys.put(url+name, request.getId());
      }
      
      //submit to the executor service
      executorService.addRequest(request);
      return request.getId();
    }
  }
  public int addRequest(String name, String url, int type, byte[] data, int categoryId) {
    return addRequest(name, url, type, data, categoryId, settingsHandler, false, null);
  }
  
  public int addRequest(String name, String url, int type, byte[] data, int categoryId, HashMap<String,String>headers) {
	return addRequest(name, url, type, data, categoryId, settingsHandler, false, headers);
  }
  
  
  public int addRequest(String name, String url, int type, byte[] data) {
    return addRequest(name, url, type, data, categoryHandler.getDefaultCategoryId()); 
  }
  
  public int addRequest(String name, String url, int type, byte[] data, boolean force_multiple) {
	  return addRequest(name, url, type, data, categoryHandler.getDefaultCategoryId(), settingsHandler, force_multiple, null);
  }
  
  public int addRequest(String name, String url) {
    return addRequest(name, url, Request.HTTP_GET_REQUEST, null);
  }
  
  public int addRequest(String name, String url, int type, byte[] data, DefaultRequestSettingsHandler settingsProvider, boolean accept_duplicate, HashMap<String,String>headers) {
    return addRequest(name, url, type, data, categoryHandler.getDefaultCategoryId(), settingsProvider, accept_duplicate, headers); 
  }

  /**
   * Allows to cancel all running and waiting requests
   * @param use_cancel - if true, requests that have already started are not cancelled individually  
   * @param interrupt_thread - define if the request thread should be interrupted
   */
  public void cancelAllRequests(boolean use_cancel, boolean interrupt_thread) {
    //cancel all request that are in the executor's queue
    executorService.cancelAllRequests(false);
    //then cancel all request that have already started to download or that have started waiting in the executor queue
    synchronized (this) {
      //we first create a request list from the current mapping
      List<Request> currentRequests = new ArrayList<Request>(requests.values());
      for (Request request : currentRequests) {
        synchronized (request) {
        	//with the cancel flag, requests are left as they are
        	if (use_cancel || (request.getRequestStatus() == Request.STATUS_WAITING) )
        		continue;
			//notify this request to cancel
			//but ONLY if the request has already started
			// because in that case, a call to request.cancel will
        	//      generate the callback in the first place...          
			request.cancel(interrupt_thread);
        }
      }
      // Both maps are cleared even for requests that were skipped, so their later done or error
      // events have nothing to remove.
      requests.clear();
      requestKeys.clear();
    }
  }
  
  /**
   * Allows to cancel a single running or waiting request 
   * @param requestId - the id of the request to cancel
   * @param use_cancel - if true, a started request is not cancelled individually  
   * @param interrupt_thread - define if the request thread should be interrupted
   */
  public boolean cancelRequest(int requestId, boolean use_cancel, boolean interrupt_thread) {
    Request request = null; 
    
    synchronized (this) {
      // The request is unregistered under the manager lock, and its own lock is taken only
      // afterwards, so the two locks are never held together here.
      request = requests.remove(requestId);
      if (request == null)
        return false;
      requestKeys.remove(request.getUrl()+request.getName());
    }
    
    synchronized (request) {
      executorService.cancelRequest(requestId, false);
      // A request that has not started is moved to status 4 directly, which sends the cancelled
      // callback.
      if (request.getRequestStatus() == Request.STATUS_WAITING) {
        request.changeStatus(Request.STATUS_CANCELLED);
        return false;
      } else if (!use_cancel) {
        try {
          request.cancel(interrupt_thread);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // Every path returns false, including a successful cancel.
    return false;
  }
  
  
  


  /**
   * Handle status change (done, error, started, etc.)
   */
	@Override
	public void onRequestStateChanged(final Request request, int status) {
		RQMLog.d("RequestManager", "request status changed to "+status);
		// Status codes are 1 started, 2 done, 3 error and 4 cancelled; any other value does
		// nothing.
		switch(status) {
			case Request.STATUS_RUNNING : // started
				if (useSingleCallbackThread) {
					callbackHandler.post(new Runnable(){
						@Override
						public void run() {
							// Locks the Runnable itself, not the manager, so it does not serialize
							// against other manager work.
							synchronized (this) {
								List<IRequestStateChangeListener> listeners = null;
								synchronized (stateChangeListeners) {
									// Listener lists are copied under their lock and called
									// outside it, so a listener may unregister itself during a
									// callback.
									listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
								}
								for (IRequestStateChangeListener listener : listeners) {
									try {
										listener.onRequestStarted(request.getId(), request.getFilePath());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								List<IRequestStateChangeListener2> listeners2 = null;
								synchronized (stateChangeListeners2) {
									listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
								}
								for (IRequestStateChangeListener2 listener : listeners2) {
									try {
										listener.onRequestStarted(request.getId(), request.getFilePath());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
						}
					});
				} else {
					List<IRequestStateChangeListener> listeners = null;
					synchronized (stateChangeListeners) {
						// Returns early only when neither version has a listener to tell.
						if (stateChangeListeners.isEmpty() && stateChangeListeners2.isEmpty())
							return;
						listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
					}
					for (IRequestStateChangeListener listener : listeners) {
						try {
							listener.onRequestStarted(request.getId(), request.getFilePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					List<IRequestStateChangeListener2> listeners2 = null;
					synchronized (stateChangeListeners2) {
						listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
					}
					for (IRequestStateChangeListener2 listener : listeners2) {
						try {
							listener.onRequestStarted(request.getId(), request.getFilePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case Request.STATUS_COMPLETE : // done
				//we first remove the request from the pool
		        synchronized (this) {
		          // Removed before listeners are called, so a listener may add the same url and
		          // name again without it being seen as a duplicate.
		          requests.remove(request.getId());
		          requestKeys.remove(request.getUrl()+request.getName());
		        }
				if (useSingleCallbackThread) {
					callbackHandler.post(new Runnable(){
						@Override
						public void run() {
							List<IRequestStateChangeListener> listeners = null;
							synchronized (stateChangeListeners) {
								listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
							}
							for (IRequestStateChangeListener listener : listeners) {
								try {
									listener.onRequestComplete(request.getId(), request.getResponseBytes(), request.getFilePath(),request.getResponseHeaders());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							List<IRequestStateChangeListener2> listeners2 = null;
							synchronized (stateChangeListeners2) {
								listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
							}
							for (IRequestStateChangeListener2 listener : listeners2) {
								try {
									listener.onRequestComplete(request.getId(), request.getResponseBytes(), request.getFilePath(),request.getResponseHeaders(),request);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							
							
						}
					});
				} else {
					List<IRequestStateChangeListener> listeners = null;
					synchronized (stateChangeListeners) {
						listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
					}
					for (IRequestStateChangeListener listener : listeners) {
						if (listener != null) {
							try {
								listener.onRequestComplete(request.getId(), request.getResponseBytes(), request.getFilePath(),request.getResponseHeaders());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					List<IRequestStateChangeListener2> listeners2 = null;
					synchronized (stateChangeListeners2) {
						listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
						RQMLog.d("RequestManager","requestComplete, "+listeners2.size()+" listeners (new prototype)");
					}
					for (IRequestStateChangeListener2 listener : listeners2) {
						if (listener != null) {
							try {
								listener.onRequestComplete(request.getId(), request.getResponseBytes(), request.getFilePath(),request.getResponseHeaders(),request);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case Request.STATUS_ERROR : // error
				//we first remove the request from the pool
		        synchronized (this) {
		          requests.remove(request.getId());
		          requestKeys.remove(request.getUrl()+request.getName());
		        }
				if (useSingleCallbackThread) {
					callbackHandler.post(new Runnable(){
						@Override
						public void run() {
							List<IRequestStateChangeListener> listeners = null;
							synchronized (stateChangeListeners) {
								listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
							}
							for (IRequestStateChangeListener listener : listeners) {
								try {
									listener.onRequestError(request.getId(), request.getRequestError(), request.getRequestErrorMessage(), request.getResponseBytes(), request.getResponseHeaders());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							List<IRequestStateChangeListener2> listeners2 = null;
							synchronized (stateChangeListeners2) {
								listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
							}
							for (IRequestStateChangeListener2 listener : listeners2) {
								try {
									listener.onRequestError(request.getId(), request.getRequestError(), request.getRequestErrorMessage(), request.getResponseBytes(), request.getResponseHeaders(),request);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							
						}
					});
				} else {
					List<IRequestStateChangeListener> listeners = null;
					synchronized (stateChangeListeners) {
						listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
					}
					for (IRequestStateChangeListener listener : listeners) {
						try {
							listener.onRequestError(request.getId(), request.getRequestError(), request.getRequestErrorMessage(), request.getResponseBytes(), request.getResponseHeaders());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					List<IRequestStateChangeListener2> listeners2 = null;
					synchronized (stateChangeListeners2) {
						listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
					}
					for (IRequestStateChangeListener2 listener : listeners2) {
						try {
							listener.onRequestError(request.getId(), request.getRequestError(), request.getRequestErrorMessage(), request.getResponseBytes(), request.getResponseHeaders(),request);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case Request.STATUS_CANCELLED : // cancelled
				//we first remove the request from the pool
		        synchronized (this) {
		          requests.remove(request.getId());
		          requestKeys.remove(request.getUrl()+request.getName());
		        }
				if (useSingleCallbackThread) {
					callbackHandler.post(new Runnable(){
						@Override
						public void run() {
							List<IRequestStateChangeListener> listeners = null;
							synchronized (stateChangeListeners) {
								listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
							}
							for (IRequestStateChangeListener listener : listeners) {
								try {
									// Cancellation is reported through onRequestError with
									// RequestErrors.CANCELLED, not through its own callback.
									listener.onRequestError(request.getId(), RequestErrors.CANCELLED, "cancelled by user", request.getResponseBytes(), request.getResponseHeaders());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							List<IRequestStateChangeListener2> listeners2 = null;
							synchronized (stateChangeListeners2) {
								listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
							}
							for (IRequestStateChangeListener2 listener : listeners2) {
								try {
									listener.onRequestError(request.getId(), RequestErrors.CANCELLED, "cancelled by user", request.getResponseBytes(), request.getResponseHeaders(),request);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					List<IRequestStateChangeListener> listeners = null;
					synchronized (stateChangeListeners) {
						listeners = new ArrayList<IRequestStateChangeListener>(stateChangeListeners.values());
					}
					for (IRequestStateChangeListener listener : listeners) {
						try {
							listener.onRequestError(request.getId(), RequestErrors.CANCELLED, "cancelled by user", request.getResponseBytes(), request.getResponseHeaders());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					List<IRequestStateChangeListener2> listeners2 = null;
					synchronized (stateChangeListeners2) {
						listeners2 = new ArrayList<IRequestStateChangeListener2>(stateChangeListeners2.values());
					}
					for (IRequestStateChangeListener2 listener : listeners2) {
						try {
							listener.onRequestError(request.getId(), RequestErrors.CANCELLED, "cancelled by user", request.getResponseBytes(), request.getResponseHeaders(),request);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
				
		}
	}
  
  @Override
  public int onProgressChanged(int requestId, long done, long total) {
	List<IRequestProgressListener> listeners = null;
	// The last listener to return a value of 0 or more sets the result; -1 means no override.
	int overridenMaximumBytesPerRequest = -1;
	synchronized (progressListeners) {
	  // Returns -1 when no listener is registered.
	  if (progressListeners.isEmpty())
	    return -1;
	  listeners = new ArrayList<IRequestProgressListener>(progressListeners.values());
	}
	
	for (IRequestProgressListener listener : listeners) {
	  int r = listener.onProgressChanged(requestId, done, total);
	  if (r > -1) {
	    overridenMaximumBytesPerRequest = r;
	  }
	}
	return overridenMaximumBytesPerRequest;
  }

  @Override
  public boolean onRedirectionPossible(int requestId, int redirectCode, String url) {
    List<IRequestRedirectionListener> listeners = null;
    synchronized (redirectionListeners) {
      // With no listeners every redirection is allowed.
      if (redirectionListeners.isEmpty())
        return true;
      listeners = new ArrayList<IRequestRedirectionListener>(redirectionListeners.values());
      RQMLog.d("RequestManager","there are "+listeners.size()+" redirection listeners");
    }
    
    for (IRequestRedirectionListener listener : listeners) {
      // Any single listener can veto, and the listeners after it are not asked.
      if (!listener.onRedirectionPossible(requestId, redirectCode, url)) {
        return false;
      }
    }
    return true;
  }
  
  public synchronized RequestCategoryHandler getCurrentCategoryHandler() {
    return categoryHandler;
  }
  
}

/*
 * Runs a ModelLoader off the main thread and passes its result to listeners, deciding after each
 * failure whether the task should run again. getRetryableBgTask wraps this instance in a
 * BackgroundTask: doInBackground stores the outcome in shared fields, and onPostExecute reads
 * them. shouldRetry and getRetryDelay expose the retry decision that post-execute makes. The
 * loader, listeners and validity checker must be set before the task runs. On the task path, a
 * failed validity check or cancel() stops every listener call, and a scheduled retry also notifies
 * no listener.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.AppKilledException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.AppStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.EndpointNotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotConnectedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestUnificationException;
import uk.co.quarator.android.iplayerradiov2.util.Log;

public class ModelServiceTaskImpl<T> implements BackgroundTaskFactory {
	private static final String TAG = ModelServiceTaskImpl.class.getName();
	/**
	 * Holds the checked failure from the last load for doPostExecute; it is cleared at the start
	 * of each load.
	 */
	private ModelProviderException mException = null;
	private RuntimeException mRuntimeException = null;
	private Context mApplicationContext;
	private boolean mCancelled = false;
	/**
	 * Set only by handleRetry and cleared when each load starts, so a later successful attempt
	 * reports no retry.
	 */
	protected boolean mShouldRetryAfterError;
	/**
	 * Milliseconds before the next attempt, narrowed to int from the TryToken interval.
	 */
	protected int mRetryDelay;
	private boolean mRetryable = true;
	private OnErrorListener mOnErrorListener;
	private OnModelLoadedListener<T> mOnModelLoadedListener;
	private ModelLoader<T> mModelLoader;
	private T mModel;
	private ValidityChecker mValidityChecker;
	/**
	 * Supplies retry limits and delays; when it is null, handleRetry sends any checked failure
	 * straight to onFail.
	 */
	private TryToken mTryToken = null;


	/*
	 * Test methods that will bypass background threading....
	 */
	public void callOnModelLoadedForTest(T result) {
		// These calls also skip the validity and cancel checks that doPostExecute applies.
		mModel = result;
		notifyModelLoaded();
	}
	
	public void callOnErrorForTest(ModelProviderException e) {
		notifyErrorListener(e);
	}
	
	public final void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}
	
	public final void setValidityChecker(ValidityChecker validityChecker) {
		mValidityChecker = validityChecker;
	}

	public final void setModelLoader(ModelLoader modelLoader) {
		mModelLoader = modelLoader;
	}

	public final void setOnModelLoadedListener(OnModelLoadedListener<T> onModelLoadedListener) {
		mOnModelLoadedListener = onModelLoadedListener;
	}

	/**
	 * Runs on the worker thread and notifies no one; its outcome is left in mModel, mException or
	 * mRuntimeException for doPostExecute.
	 */
	private void doModelProviderLoad() {
		mShouldRetryAfterError = false;
		cancelIfInvalid();
		if (!isCancelled()) {
			try {
				// Retries run this same instance again, so the errors are cleared to stop a stale
				// failure from being reported.
				mException = null;
				mRuntimeException = null;
                if(mModelLoader == null){
                    Log.e(TAG, "Model Loader is null for class "+this.getClass().toString());
                }
				mModel = mModelLoader.getModelProviderResource();
                // A null model is only logged and is still delivered to the loaded listener.
                if(mModel == null){
                    Log.e(TAG, "doModelProviderLoad: model loader result is NULL! ModelLoader class = "+ mModelLoader.getClass().getCanonicalName());
                }
			} catch (ModelProviderException e) {
				//Handled later in doPostExecute
				mException = e;
			} catch (java.lang.RuntimeException e) {
				//Kept so doPostExecute can rethrow it wrapped
				Log.e(TAG, "RunTimeException thrown in Model Provider Task");
				// Storing it lets doPostExecute, if it runs, rethrow it wrapped on the posting
				// thread.
				mRuntimeException = e;
				//This causes the RunTimeException to be thrown on the worker thread
				throw e;
			} 
		}
	}
	
	private void cancelIfInvalid() {
		if (!isValid()) {
			cancel();
		}
	}

	/**
	 * A runtime failure overrides everything else; validity is then checked again because the
	 * owner may have become invalid while the load ran.
	 */
	private void doPostExecute() {
		if (mRuntimeException != null) {
			throw new RuntimeException("RuntimeException thrown on Worker Thread", mRuntimeException);
		}
		cancelIfInvalid();
		
		if (!isCancelled()) {
			if (mException != null) {
				// handleRetry returns normally only when it has scheduled a retry; each catch
				// below calls the onFail overload that matches its static type.
				try {
					handleRetry(mException);
				} catch (AppKilledException e) {
					onFail(e);
				} catch (NotConnectedException e) {
					onFail(e);
				} catch (AppStatusException e) {
					onFail(e);
				} catch (ModelProviderException e) {
					onFail(e);
				}
			} else {
				notifyModelLoaded();
			}
		}
	}
	
	protected boolean isRetryable() {
		return mRetryable;
	}
	
	public void setRetryable(boolean retry) {
		mRetryable = retry;
	}
	
	private void notifyModelLoaded() {
		if (mOnModelLoadedListener != null) {
			mOnModelLoadedListener.onModelLoaded(mModel);
		}
	}
	
	private final void handleRetry(ModelProviderException exception) throws ModelProviderException {
		TryToken tt = mTryToken;
		// A missing token, disabled retries, an exhausted offline-failure limit or an expired
		// start window all rethrow the failure so that onFail reports it.
		if (tt == null || !isRetryable() || !tt.canTry()) {
			// RETRY-TODO: what do we actually want to do here?
			// should we always throw the exception to the main thread?
			Log.w(TAG, "RETRY task " + this.getClass().toString() +" cannot retry - too many retries, or some non-retry-able failure");
			throw exception;
		}
		updateTryTokenOrThrow(tt, exception);
		Log.w(TAG, "RETRY adding task " + this.toString() + " with interval " + tt.getInterval());
		mShouldRetryAfterError = true;
		// With an initial online delay of 1000 and a multiplier of 2, the first online error gives
		// 1000 here and the second gives 2000.
		mRetryDelay = (int) tt.getInterval();
	}
	
	/**
	 * Rethrows the exception to dispatch on its runtime type; the catches run from specific to
	 * general, so the last clause takes any other ModelProviderException.
	 */
	private final void updateTryTokenOrThrow(TryToken tryToken, ModelProviderException exception) throws ModelProviderException {
		try {
			throw exception;
			// unrecoverable application wide errors
		} catch (AppKilledException e) {
			throw e;
		} catch (AppStatusException e) {
			throw e;
		} catch (EndpointNotFoundException e) {
			throw e;
			
			// classified by the underlying cause
		} catch (RequestUnificationException e) {
			// A ModelProviderException cause is classified by a recursive call; any other cause
			// makes the wrapper itself fatal.
			Throwable t = e.getCause();
			if (t instanceof ModelProviderException) {
				updateTryTokenOrThrow(tryToken, (ModelProviderException) t);
			} else {
				throw e;
			}
			
			// Offline errors are retried after the offline delay
		} catch (NotConnectedException e) {
			// Uses the fixed offline delay and counts toward the limit on consecutive offline
			// failures.
			tryToken.incrementForOfflineError();
			
			// not retryable
		} catch (NotFoundException e) {
			throw e;

			// Online errors are retryable up to a point
		} catch (ModelProviderException e) {
			// Ends any run of offline failures and restarts the backoff at the initial delay, then
			// multiplies the delay for the next online error.
			tryToken.incrementForOnlineError();
		} 
	}
	
	public void onFail(AppKilledException exception) {
		notifyErrorListener(exception);
	}

	public void onFail(AppStatusException exception) {
		notifyErrorListener(exception);
	}
	
	public void onFail(NotConnectedException exception) {
		notifyErrorListener(exception);
	}
	
	public void onFail(ModelProviderException exception) {
		notifyErrorListener(exception);
	}
	
	private void notifyErrorListener(ModelProviderException exception) {
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(exception);
		} 
	}


	public final void setApplicationContext(Context applicationContext) {
		mApplicationContext = applicationContext;
	}

	/**
	 * Cancels an asynchronous task gracefully.
	 * (listeners will not be notified)
	 */
	public final void cancel() {
		// Nothing clears this flag, so a cancelled instance stays cancelled through later retries.
		mCancelled = true;
	}

	protected Context getApplicationContext() {
		return mApplicationContext;
	}

	protected boolean isValid() {
		// With no checker set, the task counts as valid.
		return mValidityChecker != null ? mValidityChecker.isValid() : true;
	}

	protected final boolean isCancelled() {
		return mCancelled;
	}
	
	@Override
	public BackgroundTask getRetryableBgTask() {
		// Wrappers from separate calls share this instance's fields, including the results and the
		// retry flag.
		return new BackgroundTask() {
			
			@Override
			public void doInBackground() {
				doModelProviderLoad();
			}
			
			@Override
			public void onPostExecute() {
				doPostExecute();
			}
			
			@Override
			public boolean shouldRetry() {
				// Meaningful only after onPostExecute, where handleRetry sets it; doInBackground
				// clears it.
				return mShouldRetryAfterError;
			}

			@Override
			public int getRetryDelay() {
				return mRetryDelay;
			}
		};
	}

	
	public interface DefaultTryTokenFactory {
		
		public TryToken createDefaultTryToken();

	}
}

/*
 * Wraps one model-provider fetch so it can run as a retryable background task. getRetryableBgTask
 * adapts it: doInBackground calls the subclass's getModelProviderResource, and onPostExecute
 * dispatches either onModelResourceLoaded or error handling. A checked ModelProviderException from
 * the load is stored, and in the post step handleRetry classifies it. Retryable errors advance the
 * TryToken and set mShouldRetryAfterError and mRetryDelay, which the wrapper reports to the retry
 * handler; the rest go to the matching onFail overload. A RuntimeException is rethrown in the load
 * and thrown again, wrapped, in the post step.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import android.content.Context;
import android.content.Intent;

import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.TryToken;
import uk.co.quarator.android.iplayerradio.exception.AppKilledException;
import uk.co.quarator.android.iplayerradio.exception.AppStatusException;
import uk.co.quarator.android.iplayerradio.exception.EndpointNotFoundException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotConnectedException;
import uk.co.quarator.android.iplayerradio.exception.NotFoundException;
import uk.co.quarator.android.iplayerradio.exception.RequestUnificationException;
import uk.co.quarator.android.iplayerradio.media.MediaSet;
import uk.co.quarator.android.iplayerradio.model.status.Status;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * 
 * Abstract super class for defining tasks that perform model provider gets used
 * to populate the background task handlers. Wraps modelprovider networking a caching actions
 * with a full model object, but facilitates handing any socket or HTTP errors returned
 * 
 * Subclasses of this should implement the getModelProviderResource for calls to network and caching.
 * this method is called on a background thread, so is safe do to so any expensive operation here.
 * 
 * onModelResourceLoaded is called on the UI thread and should handle updating any UI with the data loaded.
 *
 */
public abstract class ModelProviderTask 
{
	private static final String TAG = ModelProviderTask.class.getName();
	
	/**
	 * Carries a checked failure from the load step to the post step; cleared at the start of each
	 * load that passes the validity check.
	 */
	private ModelProviderException mException = null;
	/**
	 * A runtime failure from the load, kept so that the post step throws instead of reporting
	 * success.
	 */
	private RuntimeException mRuntimeException = null;
	private boolean mCancelled = false;
	
	private int mStorageHint;
	/**
	 * Defaults to true; setRetryable(false) sends every checked failure straight to onFail.
	 */
	private boolean mRetryable = true;
	
	/**
	 * Reset to false on each load and set only by handleRetry; the retry handler reads it through
	 * shouldRetry.
	 */
	protected boolean mShouldRetryAfterError;
	/**
	 * Milliseconds taken from the TryToken interval; it is read only when mShouldRetryAfterError
	 * is true.
	 */
	protected int mRetryDelay;
	
	private ValidityChecker mValidityChecker;

	private Context mApplicationContext;
	private ModelProvider mModelProvider;
	
	private TryToken mTryToken = null;
	
	private OnErrorListener mOnErrorListener;
	
	public final void setOnErrorListener(OnErrorListener onErrorListener)
	{
		this.mOnErrorListener = onErrorListener;
	}

	public interface ValidityChecker
	{
		public boolean isValid();
	}
	
	public final void setValidityChecker(ValidityChecker validityChecker)
	{
		this.mValidityChecker = validityChecker;
	}
	
	private void doModelProviderLoad()
	{
		// Cleared before the validity check, so an invalid or cancelled task never reports a retry
		// left over from an earlier run.
		mShouldRetryAfterError = false;

		// only run if valid
		if (this.isValid() && !isCancelled())
		{
			try
			{
				// Cleared so results from an earlier attempt by this same instance do not carry
				// into this one.
				mException = null;
				mRuntimeException = null;
				if (this.mModelProvider == null)
				{
					Log.e(TAG, "MODEL PROVIDER IS NULL");
					throw new IllegalStateException("mModelProvider is null, must be set before tasks are submitted " + this.toString());
				}
				this.getModelProviderResource();
			}
			catch (ModelProviderException exception)
			{
				this.mException = exception;
			}
			catch (RuntimeException exception)
			{
				Log.e(TAG, "RunTimeException thrown in Model Provider Task");
				mRuntimeException = exception;
				// Rethrown so the background step fails; the stored copy makes doPostExecute throw
				// as well if it is called.
				throw exception;
			}
		}
	}
	
	private void doPostExecute()
	{
		// Checked before validity, so a runtime failure surfaces even if the task was cancelled in
		// the meantime.
		if (this.mRuntimeException != null)
			throw new RuntimeException("RuntimeException thrown on Worker Thread", this.mRuntimeException);

		// only run if valid
		if (this.isValid() && !isCancelled())
		{
			// Validity and cancellation are checked again here, so a task invalidated during the
			// load neither delivers a result nor reports a failure.
			if (mException != null)
			{
				try
				{
					// handleRetry returns normally only after it has flagged a retry; otherwise it
					// throws, and the catches below pick the most specific onFail overload.
					this.handleRetry(mException);
				}
				catch (AppKilledException appKilledEx)
				{
					// App-killed failures are broadcast and do not reach mOnErrorListener.
					this.onFail(appKilledEx);
				}
				catch (NotConnectedException notConnectedEx)
				{
					this.onFail(notConnectedEx);
				}
				catch (AppStatusException statusException)
				{
					this.onFail(statusException);
				}
				catch(ModelProviderException modelProviderEx)
				{
					this.onFail(modelProviderEx);
				}
			}
			else			
			{
				this.onModelResourceLoaded();
			}
		}
	}
	
	private final void handleRetry(final ModelProviderException modelProviderException) throws ModelProviderException
	{
		TryToken tt = this.getTryToken();
		// If there is no token, the task is marked non-retryable, or the token has no tries left,
		// the original error is rethrown unchanged.
		if (tt == null || !this.isRetryable() || !tt.canTry())
		{
			Log.w(TAG, "RETRY task " + this.getClass().toString() + " cannot retry - too many retries, or some non-retry-able failure");
			throw modelProviderException;
		}
		
		// Throws for error types that are never retried; for other errors it returns after bumping
		// the token's offline or online count.
		this.updateTryTokenOrThrow(tt, modelProviderException);
		
		Log.w(TAG, "RETRY adding task " + this.toString() + " with interval " + tt.getInterval());
		mShouldRetryAfterError = true;
		mRetryDelay = (int) tt.getInterval();
	}

	protected TryToken getTryToken()
	{
		// Created lazily, once per instance, so its count persists across retries of this same
		// task; mModelProvider must already be set.
		if (mTryToken == null)
		{
			mTryToken = this.mModelProvider.createDefaultTryToken();
		}
		
		return mTryToken;
	}
	
	private final void updateTryTokenOrThrow(TryToken tryToken, ModelProviderException modelProviderException) throws ModelProviderException
	{
		try
		{
			// The argument is thrown to itself so the catch clauses below, ordered subclass first,
			// sort it by type.
			throw modelProviderException;
		}
		catch (AppKilledException appKilledException)
		{
			throw appKilledException;
		}
		catch (AppStatusException appStatusException)
		{
			throw appStatusException;
		}
		catch (EndpointNotFoundException endpointNotFoundException)
		{
			throw endpointNotFoundException;
		}
		catch (RequestUnificationException requestUnificationException)
		{
			// A unification wrapper is judged by its cause. A ModelProviderException cause is
			// classified recursively, so a wrapped NotConnectedException counts as an offline
			// error; any other cause rethrows the wrapper.
			Throwable cause = requestUnificationException.getCause();
			if (cause instanceof ModelProviderException)
			{
				this.updateTryTokenOrThrow(tryToken, (ModelProviderException) cause);
			}
			else
			{
				throw requestUnificationException;
			}
		}
		catch (NotConnectedException notConnectedException)
		{
			// Offline failures are retried and counted separately from online ones.
			tryToken.incrementForOfflineError();
		}
		catch (NotFoundException notFoundException)
		{
			throw notFoundException;
		}
		catch (ModelProviderException modelProviderOnlineException)
		{
			// Any other ModelProviderException counts as an online error and is retried.
			tryToken.incrementForOnlineError();
		}
	}

	protected abstract void getModelProviderResource() throws ModelProviderException;

	protected abstract void onModelResourceLoaded();
	
	public void onFail(AppKilledException appKilledException)
	{
		this.broadcastAppKilledException(appKilledException.status);
	}
	
	protected void broadcastAppKilledException(Status status)
	{
		Context appContext = this.getApplicationContext();
		// Without an application context nothing is sent, and the failure is dropped.
		if (appContext != null)
		{
			// The action is the exception's canonical class name, which receivers must register
			// for; the status goes in the "status" extra.
			final String action = AppKilledException.class.getCanonicalName();
			Log.d(TAG, "sending killed broadcast, action=" + action);
			Intent appKilledIntent = new Intent(action);
			appKilledIntent.putExtra("status", status);
			appContext.sendBroadcast(appKilledIntent);
		}
	}
	
	public void onFail(AppStatusException statusException)
	{
		Log.d(TAG, "AppStatusException thrown, not caught in ui: " + statusException);
		// The cast selects the general overload, so status failures also reach mOnErrorListener.
		this.onFail((ModelProviderException) statusException);
	}
	
	public void onFail(NotConnectedException notConnectedException)
	{
		Log.d(TAG, "NotConnectedException thrown, not caught in ui: " + notConnectedException);
		this.onFail((ModelProviderException) notConnectedException);
	}
	
	public void onFail(ModelProviderException modelProviderException)
	{
		Log.d(TAG, "ModelProviderException thrown, not caught in ui: " + modelProviderException);
		
		// Without a listener the error is only logged.
		if( mOnErrorListener!=null )
		{
			mOnErrorListener.onError(modelProviderException);
		}
		
	}
	

	public final void setModelProvider(ModelProvider modelProvider)
	{
		this.mModelProvider = modelProvider;
	}
	
	public final void setApplicationContext(Context applicationContext) 
	{
		this.mApplicationContext = applicationContext;
	}
	
	public final ModelProvider getModelProvider()
	{
		return this.mModelProvider;
	}
	
	public final void cancel()
	{
		mCancelled = true;
	}
	
	protected boolean isRetryable() 
	{
		return this.mRetryable;
	}
	
	public void setRetryable(boolean retry)
	{
		this.mRetryable = retry;
	}
	
	protected Context getApplicationContext() 
	{
		return this.mApplicationContext;
	}
	
	public int getStorageHint()
	{
		return this.mStorageHint;
	}
	
	protected boolean isValid()
	{
		// No checker means the task is always valid.
		return (this.mValidityChecker != null ? this.mValidityChecker.isValid() : true);
	}
	
	protected final boolean isCancelled() 
	{
		return this.mCancelled;
	}
	
	protected MediaSet getMediaSet()
	{
		return MediaSet.getAppropriateMediaSetForConnection(this.getApplicationContext());
	}
	
	/**
	 * Each call builds a new wrapper, but all wrappers share this task's fields, so shouldRetry
	 * reads the flags set by the latest post step.
	 */
	public RetryableBgTaskHandler.RetryableBgTask getRetryableBgTask()
	{
		return  new RetryableBgTaskHandler.RetryableBgTask()
		{
			public void doInBackground()
			{
				doModelProviderLoad();
			}
			
			public void onPostExecute()
			{
				doPostExecute();
			}
			
			public boolean shouldRetry()
			{
				return mShouldRetryAfterError;
			}
					
			public int getRetryDelay()
			{
				return mRetryDelay;
			}
		};
	}
	
	public interface OnErrorListener 
	{
		void onError(ModelProviderException e);
	}

}

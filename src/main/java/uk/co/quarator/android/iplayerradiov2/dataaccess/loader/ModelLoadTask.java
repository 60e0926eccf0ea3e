/*
 * Runs one model load in two phases driven by the RetryableTask from createCallback:
 * doInBackground calls runLoad, which invokes the ModelSource and keeps either the result or the
 * caught data exception in fields, and onPostExecute calls deliverResult, which passes the result
 * to the loaded listener or the error to the error listener. The ValidityCheck is consulted in
 * both phases; once it fails the task is marked finished and neither phase does more. A data error
 * may instead set retryRequested and retryDelay, which the runner reads through shouldRetry and
 * getRetryDelay. Runtime exceptions are rethrown in the background and again, wrapped, on
 * delivery.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ForbiddenException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MissingDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnauthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnknownDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * A ModelLoadTask represents the action of loading data and models.
 * It is a wrapper around a ModelLoader, and tracks 
 * error conditions and user-configurable event callbacks.
 * 
 * createCallback() provides the RetryableTask that runs it.
 */
public final class ModelLoadTask<T> {

	private static final String LOG_TAG = "uk.co.quarator.android.iplayerradiov2.dataaccess.a.b";
	/**
	 * Read by the callback's getRetryDelay; set only when a retry is requested.
	 */
	protected int retryDelay;
	/**
	 * Read by the callback's shouldRetry; cleared at the start of each runLoad.
	 */
	protected boolean retryRequested;
	private ModelSource<T> loader;
	private ModelLoadedListener<T> listener;
	private ValidityCheck validityCheck;
	/**
	 * Written by runLoad on the worker and read by deliverResult afterwards, as are the two error
	 * fields below.
	 */
	private T result;
	private BaseDataException error = null;
	private RuntimeException runtimeError = null;
	/**
	 * One-way: markFinished sets it and nothing clears it.
	 */
	private boolean finished = false;
	private boolean retryAllowed = true;
	private RetryPolicy retryPolicy = null;
	private ErrorListener errorListener;

	
	final public void setErrorListener(ErrorListener errorListener)
	{
		this.errorListener = errorListener;
	}
	
	final public void setValidityCheck(ValidityCheck validityCheck) {
		this.validityCheck = validityCheck;
	}

	final public void setLoader(ModelSource loader) {
		this.loader = loader;
	}

	final public void setListener(ModelLoadedListener<T> listener) {
		this.listener = listener;
	}

	private void runLoad() {
		// Clears any earlier request so an attempt that succeeds is not retried again.
		this.retryRequested = false;
		checkValidity();
		if (!isFinished()) {
			try {
				// Clears errors from a previous attempt so a retry that succeeds delivers its
				// result.
				error = null;
				runtimeError = null;
				if( loader == null )
				{
					Logger.error(LOG_TAG,"Model Loader is null for class " + getClass().toString()); 
				}
				
				// A null result is only logged; it is still delivered to the listener.
				result = loader.load();
				
				if (result == null)
				{
					Logger.error(LOG_TAG,"doModelProviderLoad: model loader result is NULL! ModelLoader class = " + loader.getClass().getCanonicalName());
				}
			}
			catch (BaseDataException modelLoaderException) {
				// Data errors are stored rather than thrown, so they are handled on delivery.
				error = modelLoaderException;
			}
			catch (java.lang.RuntimeException e)
			{
				Logger.error(LOG_TAG, "RunTimeException thrown in Model Provider Task");
				runtimeError = e;
				// Kept for deliverResult and also rethrown so the worker's runner sees it.
				throw e;
			}
		}
	}

	private void checkValidity() {
		if (!isValid()) {
			markFinished();
		}
	}

	private void deliverResult() {
		
		// A background runtime error resurfaces here, wrapped, before any validity check or
		// listener call.
		if( runtimeError != null)
		{
			throw new RuntimeException("RuntimeException thrown on Worker Thread", runtimeError);
		}
		
		// Rechecked because the check may have changed while the load ran.
		checkValidity();
		if (!isFinished()) {
			if (error != null) {
				try {
					// Either returns after requesting a retry, with no listener called, or throws;
					// each catch then sends the error to a reportError overload, all of which
					// notify the same error listener.
					retryOrFail(error);
				}
				catch (UnknownDataException e)
				{
					reportError(e);
				}
				catch (MissingDataException e)
				{
					reportError(e);
				}
				catch (DataException e)
				{
					reportError(e);
				}
				catch (BaseDataException e)
				{
					reportError(e);
				}
			}
			else {
				notifyLoaded();
			}
		}
	}

	private void notifyLoaded() {
		if (listener != null) {
			listener.onModelLoaded(result);
		}
	}

	private void retryOrFail(BaseDataException error) throws BaseDataException {
		RetryPolicy policy = this.retryPolicy;
		if (policy != null) {
			// The policy allows a retry while consecutive failures stay below its maximum and the
			// current time is before its deadline.
			if (isRetryAllowed() && policy.shouldRetry()) {
				// A type rethrown here skips the retry request and goes to the error listener.
				applyRetryPolicy(policy, error);
				Logger.warn(LOG_TAG, "RETRY adding task " + toString() + " with interval " + policy.getDelay());
				this.retryRequested = true;
				// Narrowed to int for the callback's getRetryDelay.
				this.retryDelay = (int)policy.getDelay();
				return;
			}
		}
		Logger.warn(LOG_TAG, "RETRY task " + getClass().toString() + " cannot retry - too many retries, or some non-retry-able failure");
		// Rethrows the original error when there is no policy, retries are disallowed or the
		// policy refuses.
		throw error;
	}

	// Missing data uses the backoff delay, other data errors the growing delay;
	// the rethrown types are not retried and reach the error listener instead.
	private void applyRetryPolicy(RetryPolicy policy, BaseDataException error) throws BaseDataException {
		// Throwing and catching dispatches on the error's runtime type; the first matching catch
		// wins.
		try {
			throw error;
		} catch (UnknownDataException e) {
			throw e;
		}
		catch (DataException e2)
		{
			throw e2;
		}
		catch (MissingDataException missingDataException) {
			policy.onRetryableFailure();
		}
		catch (DetailedDataException e)
		{
			throw e;
		}
		catch (NotLoggedInException e)
		{
			throw e;
		}
		catch (NotFoundException e)
		{
			throw e;
		}
		catch (ForbiddenException e)
		{
			throw e;
		}
		catch (UnauthorizedException e)
		{
			throw e;
		}
		catch (BaseDataException bioe) {
			policy.onFailure();
		}

	}

	public void reportError(UnknownDataException unknownException)
	{
		notifyError(unknownException);
	}

	public void reportError(DataException dException)
	{
		notifyError(dException);
	}

	public void reportError(MissingDataException missingDataException)
	{
		notifyError(missingDataException);
	}

	public void reportError(BaseDataException baseDataException)
	{
		notifyError(baseDataException);
	}

	private void notifyError(BaseDataException dException)
	{
		// With no listener set, the error is dropped.
		if(errorListener != null)
		{
			errorListener.onError(dException);
		}
	}

	/**
	 * Once set, both phases skip their work, so callers can use this to cancel.
	 */
	final public void markFinished() {
		finished = true;
	}

	protected boolean isRetryAllowed() {
		return retryAllowed;
	}

	private boolean isValid() {
		// Without a check the task is always valid.
		if (validityCheck != null) {
			return validityCheck.isValid();
		}
		else {
			return true;
		}
	}

	protected final boolean isFinished() {
		return finished;
	}

	/**
	 * Each call returns a new adapter over this task's shared state.
	 */
	public RetryableTask createCallback() {
		return new RetryableTask() {

			@Override
			public void doInBackground() {
				runLoad();
			}

			@Override
			public void onPostExecute() {
				deliverResult();
			}

			@Override
			public boolean shouldRetry() {
				return retryRequested;
			}

			@Override
			public int getRetryDelay() {
				return retryDelay;
			}
		};
	}
	public boolean hasValidityCheck() {
		return (validityCheck != null);
	}
}

/*
 * Drives one ModelFeed through the background task system. The constructor hands ModelLoadTask a
 * ModelSource that calls back into getModelProviderResource. That method prepares a FeedRequest
 * from the params once and then asks the feed for the model on each load. Callers register
 * listeners and a ValidityCheck, then enqueue a retryable task. reset makes the next load prepare
 * a fresh request, and cancel marks the task finished.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class ModelLoader<T> implements ModelTaskQueue<T> {
	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.dataaccess.e.f";

	private ModelFeed<T> feed;
	private ModelFeed.FeedParams params;
	/**
	 * Cached after the first successful prepareRequest and reused by every later load until
	 * reset() clears it.
	 */
	private FeedRequest request = null;
	/**
	 * Holds the prepared request's retry policy, or a default from tryTokenFactory when
	 * preparation fails before any token exists.
	 */
	private RetryPolicy tryToken = null;

	private final ModelLoadTask<T> modelProviderTask;
	private final ResponseProvider tryTokenFactory;

	/**
	 * Construct a ModelLoader
	 * 
	 * @param feed
	 *            the feed this ModelLoader will use to provide feed-specific
	 *            implementations of getModel() and prepareRequest()
	 * @param params
	 *            Parameters for this ModelLoader and the FeedRequests it
	 *            creates
	 * @param tryTokenFactory
	 *            supplies a try token when the request cannot be prepared
	 */
	public ModelLoader(ModelFeed<T> feed, ModelFeed.FeedParams params, ResponseProvider tryTokenFactory) {
		this.feed = feed;
		this.params = params;
		this.tryTokenFactory = tryTokenFactory;
		this.modelProviderTask = new ModelLoadTask<T>();

		// The anonymous source calls back into this loader, so each run of the task uses the
		// loader's current request and feed.
		this.modelProviderTask.setLoader(new ModelSource<T>() {
			@Override
			public T load() throws BaseDataException {
				return getModelProviderResource();
			}
		});

		// Writes the params' own value back into them; params must be non-null or construction
		// fails here.
		setStorageHint(this.params.storageHint);
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<T> listener) {
		this.modelProviderTask.setListener(listener);
	}

	protected final T getModelProviderResource() throws BaseDataException {
		if (request == null) {
			try {
				request = prepareRequest();
			} catch (BaseDataException e) {
				// Only filled when empty, so repeated failures keep the first default token;
				// request stays null, so the next load tries preparation again.
				if (tryToken == null) {
					tryToken = tryTokenFactory.createDefaultTryToken();
				}
				throw e;
			}
			tryToken = request.getTryToken();
		}

		T result = feed.getModel(request);

		if (result == null) {
			// A feed must signal failure by throwing; a null model is treated as a programming
			// error, and the message names the feed class and the URL.
			throw new IllegalStateException("getModel has returned null for feed " + feed.getClass().getSimpleName()
					+ " and url " + request.getUrl().toExternalForm());
		}

		return result;
	}

	public final void reset() {
		// Needed after changing params, such as the storage hint, because the cached request would
		// otherwise keep being reused with the old values.
		this.request = null;
	}

	protected FeedRequest prepareRequest() throws MessageDataException, UnavailableDataException,
			NotLoggedInException {
		return feed.prepareRequest(params);
	}

	public void setStorageHint(int storageHint) {
		this.params.storageHint = storageHint;
	}

	public ModelFeed.FeedParams getParams() {
		return this.params;
	}

	public RetryableTask getRetryableBgTask() {
		return modelProviderTask.createCallback();
	}

	@Override
	public void setOnErrorListener(ErrorListener listener) {
		this.modelProviderTask.setErrorListener(listener);
	}

	@Override
	public void setValidityChecker(ValidityCheck validityCheck) {
		this.modelProviderTask.setValidityCheck(validityCheck);
	}

	@Override
	public void enqueueAtFront(TaskQueue queue) {
		// A validity checker must be set first; otherwise this throws IllegalStateException and
		// nothing is queued.
		if (!modelProviderTask.hasValidityCheck()) {
			throw new IllegalStateException("task has no validity checker!");
		}
		queue.addFirst(getRetryableBgTask());
	}

	@Override
	public void enqueue(TaskQueue queue) {
		if (!modelProviderTask.hasValidityCheck()) {
			throw new IllegalStateException("task has no validity checker!");
		}
		queue.addLast(getRetryableBgTask());
	}

	public void cancel() {
		// Marks the task finished; the cached request and the listeners stay as they are.
		modelProviderTask.markFinished();
	}
}

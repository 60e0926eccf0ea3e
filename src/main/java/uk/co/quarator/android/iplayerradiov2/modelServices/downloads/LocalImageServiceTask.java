/*
 * Decodes a bitmap from a local file path on a background task queue. When a positive maximum size
 * is given, the file is downsampled using a sample size computed from its bounds. The continue
 * condition is checked three times: before enqueueing, before decoding and before delivery. A
 * failure caught in the background is held until onPostExecute and then passed to onException; the
 * task never retries.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.downloads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.util.BitmapDecoder;

public final class LocalImageServiceTask implements ServiceTask<BitmapHolder> {

	private WhenFinished<BitmapHolder> whenFinished;
	private OnException onException = nullOnException;
	private Condition continueCondition = alwaysTrue;
	private String localImageUrl;
	private int maxImageSize;
	private TaskQueue backgroundTaskQueue;

	/**
	 * A sentinel meaning no downsampling; the decode also skips downsampling for any maxImageSize
	 * of zero or less.
	 */
	private final static int NO_MAX_SIZE = -1;

	/**
	 * Decodes at full size.
	 */
	public LocalImageServiceTask(String localImageUrl, TaskQueue backgroundTaskQueue) {
		this(localImageUrl, NO_MAX_SIZE, backgroundTaskQueue);
	}

	public LocalImageServiceTask(String localImageUrl, int maxImageSize, TaskQueue backgroundTaskQueue) {
		this.localImageUrl = localImageUrl;
		this.maxImageSize = maxImageSize;
		this.backgroundTaskQueue = backgroundTaskQueue;
	}

	@Override
	public ServiceTask<BitmapHolder> whenFinished(WhenFinished<BitmapHolder> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<BitmapHolder> onException(OnException onException) {
		this.onException = onException;
		return this;
	}

	@Override
	public ServiceTask<BitmapHolder> doWhile(Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}

	@Override
	public void start() {
		// If the condition is already false, nothing is enqueued and no callback ever fires.
		if (continueCondition.isTrue()) {
			RetryableTask backgroundTask = createBackgroundTask();
			backgroundTaskQueue.addLast(backgroundTask);
		}
	}

	private RetryableTask createBackgroundTask() {
		return new RetryableTask() {
			// These carry the outcome from the background step to onPostExecute; a failed decode
			// sets exception and leaves bitmapHolder null.
			BitmapHolder bitmapHolder;
			Exception exception;

			@Override
			public void doInBackground() {
				if (continueCondition.isTrue()) {
					try {
						BitmapFactory.Options options = null;
						// The two-pass decode runs only for a positive limit, so passing -1 or 0
						// gives a full-size decode.
						if (maxImageSize != NO_MAX_SIZE && maxImageSize > 0) {
							options = new BitmapFactory.Options();
							// With inJustDecodeBounds set, BitmapFactory fills outWidth and
							// outHeight without allocating pixels, so this pass only reads the
							// dimensions.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(localImageUrl, options);
							int height = options.outHeight;
							int width = options.outWidth;
							options.inSampleSize = BitmapDecoder.computeInSampleSize(width, height, maxImageSize);
							// This flag must be cleared, or the second decode would return no
							// pixels.
							options.inJustDecodeBounds = false;
						}

						// A null options object decodes at full resolution.
						Bitmap bitmap = BitmapFactory.decodeFile(localImageUrl, options);
						// BitmapFactory returns null for a missing or undecodable file; throwing
						// here turns that case into an onException call instead of a null result.
						if (bitmap == null) {
							throw new NullPointerException("No bitmap found in bitmap holder");
						}
						bitmapHolder = new BitmapHolder(bitmap);
					} catch (Exception e) {
						exception = e;
					}
				}
			}

			@Override
			public void onPostExecute() {
				if (continueCondition.isTrue()) {
					if (exception != null) {
						// A handler that was never set drops the result without an error.
						if (onException != null) {
							onException.onException(exception);
						}
					} else {
						if (whenFinished != null) {
							whenFinished.whenFinished(bitmapHolder);
						}
					}
				}
			}

			@Override public int getRetryDelay() {
				return 0;
			}

			@Override public boolean shouldRetry() {
				// A failed decode is final, so the retry delay has no effect.
				return false;
			}
		};
	}

}

package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

/**
 * A RetryPolicy controls how many times a failing task should
 * be retried and the interval between retries.   
 * The interval is a multiple of the last failure interval, 
 * and there is a maximum number of retries.
 */
public final class RetryPolicy {

	/**
	 * Both counters start at 1, so with maxRetries 3 only two retryable failures are allowed
	 * before shouldRetry returns false.
	 */
	private int consecutiveFailures = 1;
	private int totalAttempts = 1;
	private long initialDelay;
	private long currentDelay;
	private int multiplier;
	private long nextDelay;
	private long backoffDelay;
	private int maxRetries;
	private long deadline;
	
	public RetryPolicy(long initialDelay, int multiplier, long backoffDelay, int maxRetries, long startTime, long maxDuration) {
		this.initialDelay = initialDelay;
		this.currentDelay = initialDelay;
		this.multiplier = multiplier;
		this.backoffDelay = backoffDelay;
		this.maxRetries = maxRetries;
		// For example, a start time of 1000 with a maximum duration of 5000 gives a deadline of
		// 5000 + 1000 = 6000.
		this.deadline = startTime + maxDuration;
	}
	

	/**
	 * Sets the next retry interval to the current interval
	 * and multiplies the current interval for the following failure.
	 * After retryable failures the interval starts again from the initial delay.
	 * 
	 * @return True if the task should be retried.
	 */
	public boolean onFailure() {
		totalAttempts++;
		// After a run of retryable failures the growing delay starts over from initialDelay.
		if (consecutiveFailures > 1) {
			consecutiveFailures = 1;
			currentDelay = initialDelay;
		}
		nextDelay = currentDelay;
		// With initial 1000 and multiplier 2, successive delays are 1000, 2000, 4000.
		currentDelay = multiplier * currentDelay;
		return shouldRetry();
	}

	/**
	 * Sets the next retry interval at the backoff interval and 
	 * increments the number of consecutive failures and total attempts.
	 * 
	 * @return True if the task should be retried.
	 */
	public boolean onRetryableFailure() {
		totalAttempts++;
		consecutiveFailures++;
		// Retryable failures always wait the fixed backoff delay, without growth.
		nextDelay = backoffDelay;
		return shouldRetry();
	}

	/**
	 * The delay before the next retry.
	 */
	public long getDelay() {
		return nextDelay;
	}

	/**
	 * Returns true if and only if the current time is before the deadline 
	 * and the number of consecutive failures is less than the configured maximum.
	 * 
	 * @return True if the task should be retried.
	 */
	public boolean shouldRetry() {
		return shouldRetryAt(System.currentTimeMillis());
	}

	/**
	 * Returns true if and only if a retry at the specified instant should take place before the deadline
	 * and the number of consecutive failures is less than the configured maximum.
	 */
	public boolean shouldRetryAt(long now) {
		// Only consecutive failures count toward the limit; totalAttempts is never checked.
		if (consecutiveFailures >= maxRetries) {
			return false;
		}
		return (now < deadline);
	}
}

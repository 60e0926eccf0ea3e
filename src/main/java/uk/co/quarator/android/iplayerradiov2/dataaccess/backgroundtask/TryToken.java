package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

/**
 * Tracks retry state. Online errors back off geometrically, offline errors use a fixed delay, and
 * all retries stop after a start-time deadline or too many consecutive offline failures.
 */
public class TryToken {
	private long mInitialOnlineDelay;
	private long mOnlineDelay;
	private long mOfflineDelay;
	private long mDelay;
	private int mMaxConsecutiveOfflineFailures;
	/**
	 * Starts at 1, so with a maximum of 3 only one offline failure can be retried, because the
	 * count then becomes 2 and the next failure makes it 3, and 3 is not below 3.
	 */
	private int mConsecutiveOfflineFailures = 1;
	private int mOnlineDelayMultiplier;
	private int mTry = 1;
	private long mLastPossibleRequestStartTime;

	/**
	 * Create a new {@code TryToken}. The {@code TryToken} allows some separation
	 * between different types of retry i.e. timeout, retry and temporary and
	 * permanent connected errors.
	 * <p/>
	 * This allow for some finer-grained handling of specific retry behaviours,
	 * in particular, temporarily offline users who are likely to be back rapidly
	 * or users who are permanently offline.
	 * 
	 * @param initialOnlineDelay
	 *            The first delay for should be used for retries to errors
	 *            associated with an online state
	 * @param onlineDelayMultiplier
	 *            The multiplier that should be applied who subsequent retries
	 *            caused online state errors. This requires that initialOnline
	 *            delay is a value greater than 0
	 * @param offlineDelay
	 *            The time that should be waited between attempts when retrying
	 *            requests that have failed due to not being connected
	 * @param maxConsecutiveOfflineFailures
	 *            The maximum number of offline failures to allow before giving
	 *            up and returning those errors to the caller
	 * @param firstTryTime
	 *            A time value used as a reference point for the creation of the
	 *            retry task. The time is in the format that a call to
	 *            {@code System#currentTimeMillis()} would return.
	 * @param requestStartWindow
	 *            The amount of time after firstTryTime during which tries may still start.
	 */
	public TryToken(long initialOnlineDelay, int onlineDelayMultiplier, long offlineDelay, int maxConsecutiveOfflineFailures, long firstTryTime, long requestStartWindow) {
		//Initiales online state delay
		mInitialOnlineDelay = initialOnlineDelay;
		// The multiplier is applied after each online error. With 1000 ms and a multiplier of 2
		// the delays are 1000, 2000, 4000 and so on.
		mOnlineDelay = initialOnlineDelay;
		mOnlineDelayMultiplier = onlineDelayMultiplier;
		
		// Initialise offline delay
		mOfflineDelay = offlineDelay;
		mMaxConsecutiveOfflineFailures = maxConsecutiveOfflineFailures;
		
		// Initialise the last possible start time for valid responses
		mLastPossibleRequestStartTime = firstTryTime + requestStartWindow;
	}
	
	/**
	 * Update the try token with an online {@code ModelProviderError} and calculate the next retry period.
	 * @return true if a retry should be attempted, false otherwise
	 */
	public boolean incrementForOnlineError() {
		mTry++;
		// Any offline failures in the run reset the online backoff to the initial delay and clear
		// the offline count.
		if (mConsecutiveOfflineFailures > 1) {
			mConsecutiveOfflineFailures = 1;
			mOnlineDelay = mInitialOnlineDelay;
		}
		mDelay = mOnlineDelay;
		// Can overflow a long after many doublings; the deadline usually stops retries first.
		mOnlineDelay = mOnlineDelay * mOnlineDelayMultiplier;
		return canTry();
	}

	/**
	 * Update the try token with an offline {@code ModelProviderError} and calculate the next retry period.
	 * @return true if a retry should be attempted, false otherwise
	 */
	public boolean incrementForOfflineError() {
		mTry++;
		mConsecutiveOfflineFailures++;
		mDelay = mOfflineDelay;
		return canTry();
	}
	
	/** 
	 * Get the interval before the next try. The value is specified in milliseconds.
	 * @return milliseconds before the next try. This should be called after
	 *         {@link #incrementForOfflineError()} or
	 *         {@link #incrementForOnlineError()}
	 */
	public long getInterval() {
		return mDelay;
	}

	public boolean canTry() {
		return canTry(System.currentTimeMillis());
	}
	
	public boolean canTry(long currentTime) {
		// Both limits must hold: the offline count must be below the maximum and the current time
		// must be before firstTryTime plus requestStartWindow.
		return mConsecutiveOfflineFailures < mMaxConsecutiveOfflineFailures && currentTime < mLastPossibleRequestStartTime;
	}
	
	public int getTryCount() {
		return mTry;
	}
}

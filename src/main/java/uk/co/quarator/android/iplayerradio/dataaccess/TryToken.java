package uk.co.quarator.android.iplayerradio.dataaccess;

/**
 * A single token to manage the current state of the current try
 */
public class TryToken {

	private long mInitialOnlineDelay;
	private long mOnlineDelay;
	private long mDelay;
	private int mOnlineDelayMultiplier;
	private long mOfflineDelay;
	/**
	 * Starts at 1 rather than 0. A maximum of N therefore allows N-2 offline retries before canTry
	 * fails, and an online error resets the count to 1.
	 */
	private int mConsecutiveOfflineFailures = 1;
	private int mMaxConsecutiveOfflineFailures;
	private long mLastPossibleRequestStartTime;
	private int mTry = 1;

	/**
	 * Creates a try token
	 * 
	 * @param initialOnlineDelay
	 *            how long to wait before the first retry
	 * @param onlineDelayMultiplier
	 *            how much to multiple the delay with each subsequent retry
	 * @param offlineDelay
	 *            how long to wait before each subsequent retry if failing due
	 *            to not being connected
	 * @param maxConsecutiveOfflineFailures
	 *            how many consecutive offline failures to allow before failing
	 *            the request and returning an error (online failures will reset
	 *            the counter)
	 * @param nowMillis
	 *            the current time in milliseconds since epoch
	 * @param maxLifeTimeMillis
	 *            how long after nowMillis, in millis, a try may still start
	 */
	public TryToken(long initialOnlineDelay, int onlineDelayMultiplier, long offlineDelay,
			int maxConsecutiveOfflineFailures, long nowMillis, long maxLifeTimeMillis) {
		mInitialOnlineDelay = initialOnlineDelay;
		mOnlineDelay = initialOnlineDelay;
		mOnlineDelayMultiplier = onlineDelayMultiplier;
		mOfflineDelay = offlineDelay;
		mMaxConsecutiveOfflineFailures = maxConsecutiveOfflineFailures;
		// This is an absolute deadline; no new try may start once the clock reaches it.
		mLastPossibleRequestStartTime = nowMillis + maxLifeTimeMillis;
	}

	/**
	 * Increments the retry count and the delay due to an online error
	 * 
	 * @return whether the retry can still be tried
	 */
	public boolean incrementForOnlineError() {
		mTry++;
		// An online error after an offline run restarts the backoff. E.g. with initial delay 1000
		// and multiplier 2, delays go 1000, 2000, 4000 and then back to 1000.
		if (mConsecutiveOfflineFailures > 1) {
			mConsecutiveOfflineFailures = 1;
			mOnlineDelay = mInitialOnlineDelay;
		}
		mDelay = mOnlineDelay;
		// Grows geometrically with no cap, so many online retries can overflow long unless the
		// deadline stops them first.
		mOnlineDelay = mOnlineDelay * mOnlineDelayMultiplier;
		return canTry();
	}

	/**
	 * Increments the retry count and the delay due to an offline error
	 * 
	 * @return whether the retry can still be tried
	 */
	public boolean incrementForOfflineError() {
		mTry++;
		mConsecutiveOfflineFailures++;
		// Offline errors leave mOnlineDelay untouched, so the backoff only resets once an online
		// error arrives.
		mDelay = mOfflineDelay; // constant delay for offline requests.
		return canTry();
	}

	/**
	 * How long to wait before the next attempt starts
	 * 
	 * @return the time in millis
	 */
	public long getInterval() {
		return mDelay;
	}

	/**
	 * Whether the retry should still be tried
	 * 
	 * @return whether the retry should still be tried
	 */
	public boolean canTry() {
		return canTry(System.currentTimeMillis());
	}

	/**
	 * Whether the retry should still be tried
	 * 
	 * @param nowMillis
	 *            the current time
	 * @return whether the retry should still be tried
	 */
	public boolean canTry(long nowMillis) {
		// Both limits must hold: the count of consecutive offline failures and the time deadline.
		return mConsecutiveOfflineFailures < mMaxConsecutiveOfflineFailures
				&& nowMillis < mLastPossibleRequestStartTime;
	}

	/**
	 * The current try count; 1 is the original request, after that it
	 * increments with each retry attempt
	 * 
	 * @return how many times the request has been tried
	 */
	public int getTryCount() {
		return mTry;
	}
}

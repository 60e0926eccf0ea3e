package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory;

import java.util.Date;

/**
 * A stream end date, where a null date means the stream never expires.
 */
class Expiry {

	public static final Expiry WILL_NOT_EXPIRE = new Expiry(null);

	private final Date date;

	public Expiry(Date date) {
		this.date = date;
	}

	public boolean willExpire() {
		return date != null;
	}

	public Date getExpiryDate() {
		return date;
	}

	/**
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to,
	 * or greater than the specified object.
	 */
	public int compare(Expiry another) {
		if (willExpire() && another.willExpire()) {
			return date.compareTo(another.getExpiryDate());
		}
		// Here at least one side has no date. An expiring expiry sorts before one that never
		// expires; if neither expires, the result is 1, not 0.
		return willExpire() ? -1 : 1;
	}
}

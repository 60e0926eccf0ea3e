/*
 * Holds an immutable sign-in snapshot. Its expiry is derived from the stored date on every call
 * and compared with the system clock, so the same object moves from VALID to EXPIRED as time
 * passes.
 */
package uk.co.quarator.echo;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.echo.enums.SessionState;

/**
 * The user's sign-in state as handed to Echo: whether the user is signed in, the id reported for
 * an identified user, and when the sign-in was last refreshed. A signed-in state stays valid for
 * VALIDITY_MS after that date; a session without a date never expires.
 */
public class Session {

    /**
     * 86,400,000 ms; a session dated 10:00 expires at 10:00 the next day.
     */
    static final long VALIDITY_MS = TimeUnit.HOURS.toMillis(24);

    private final boolean signedIn;
    private final String userId;
    private final Date date;

    public Session(boolean signedIn, String userId, Date date) {
        this.signedIn = signedIn;
        this.userId = userId;
        this.date = date;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * True for a signed-in user with an id to report.
     */
    public boolean isIdentified() {
        // An empty id counts as unidentified, the same as a null one.
        return signedIn && userId != null && userId.length() > 0;
    }

    public Date getExpiryDate() {
        return date == null ? null : new Date(date.getTime() + VALIDITY_MS);
    }

    /**
     * Milliseconds from now until the expiry date; zero or less when there is none or it has passed.
     */
    public long getExpiryDelay() {
        Date expiry = getExpiryDate();
        return expiry == null ? 0 : expiry.getTime() - System.currentTimeMillis();
    }

    /**
     * The state is already EXPIRED at the exact expiry instant, because the test is <=; with no
     * date it is always VALID.
     */
    public SessionState getState() {
        Date expiry = getExpiryDate();
        return expiry != null && expiry.getTime() <= System.currentTimeMillis() ? SessionState.EXPIRED : SessionState.VALID;
    }
}

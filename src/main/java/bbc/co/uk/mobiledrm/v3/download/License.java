/*
 * Describes a download's licence as a validity flag plus an expiry, built by three factories: a
 * dated expiry, no expiry, or invalid. Expiry turns a millisecond span into days, hours and
 * minutes for display.
 */
package bbc.co.uk.mobiledrm.v3.download;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class License {

    private final Expiry expiry;
    private final boolean neverExpires;
    private final boolean valid;

    private License(boolean neverExpires, boolean valid, Expiry expiry) {
        this.expiry = expiry;
        this.neverExpires = neverExpires;
        this.valid = valid;
    }

    public static License withExpiry(Date date, boolean valid) {
        // Truncates the current time to whole seconds, e.g. 1,234,567 ms becomes 1,234,000, so the
        // span is measured from the start of the current second.
        long currentTimestamp = (((new Date().getTime()) / 1000 * 1000));
        // Negative when the date has already passed.
        long difference = date.getTime() - currentTimestamp;
        Expiry expiry = new Expiry(date, difference);
        return new License(false, valid, expiry);
    }

    public static License withoutExpiry(boolean valid) {
        return new License(true, valid, Expiry.NEVER_EXPIRES);
    }

    public static License invalid() {
        return new License(false, false, Expiry.INVALID);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public Date getExpiryDate() {
        return expiry.getDate();
    }

    @Override
    public String toString() {
        return "DownloadRights{" +
                "expiryTime=" + expiry +
                ", neverExpires=" + neverExpires +
                ", isValid=" + valid +
                '}';
    }

    public static class Expiry {
        /**
         * Both sentinels have a null date and a zero span, so they print as 0 days 0'0''.
         */
        static final Expiry NEVER_EXPIRES = new Expiry(null, 0);
        static final Expiry INVALID = new Expiry(null, 0);
        private final long millis;
        private final Date date;

        public Expiry(Date date, long millis) {
            this.date = date;
            this.millis = millis;
        }

        @Deprecated
        Date getDate() {
            return date;
        }

        public long days() {
            return TimeUnit.MILLISECONDS.toDays(millis);
        }

        public long hours() {
            // Hours left after whole days; e.g. 184,500,000 ms gives 2 days, then 3 hours from the
            // remaining 11,700,000 ms.
            return TimeUnit.MILLISECONDS.toHours(millis - TimeUnit.DAYS.toMillis(days()));
        }

        public long minutes() {
            // Minutes left after days and hours; continuing the example, 900,000 ms remain, giving
            // 15, printed as 2 days 3'15''.
            return TimeUnit.MILLISECONDS.toMinutes(millis - (TimeUnit.DAYS.toMillis(days()) + TimeUnit.HOURS.toMillis(hours())));
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%d days %d'%d''", days(), hours(), minutes());
        }
    }
}

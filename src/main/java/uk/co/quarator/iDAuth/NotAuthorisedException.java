/*
 * Signals a missing or unreadable credential; extending Throwable directly, it escapes catch
 * blocks written for Exception.
 */
package uk.co.quarator.iDAuth;

public class NotAuthorisedException extends Throwable {
    private final String subject;

    public NotAuthorisedException(String subject, Throwable cause) {
        super(formatMessage(subject), cause);

        this.subject = subject;
    }

    private static String formatMessage(String subject) {
        // For subject App the message reads "App" not authorised, quotes included.
        return "\"" + subject + "\" not authorised";
    }

}

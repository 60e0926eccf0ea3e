/*
 * Accepts log messages as LogMessage objects whose text is produced on demand by getMessage; the
 * shared NO_OP instance discards each message without ever reading it.
 */
package uk.co.quarator.smpan.logging;

public interface EventLogger {

    public static final EventLogger NO_OP = new EventLogger() {
        @Override
        public void log(LogMessage smpLogMessage) {
        }
    };

    void log(LogMessage smpLogMessage);


    public interface LogMessage {
        String getMessage();
    }
}

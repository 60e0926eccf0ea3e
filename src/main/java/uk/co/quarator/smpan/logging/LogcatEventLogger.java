/*
 * Writes each message to the Android debug log under tag SMP-AN, prefixed with the calling
 * thread's name, so a thread named main gives "Threadmain text".
 */
package uk.co.quarator.smpan.logging;

import android.util.Log;

final public class LogcatEventLogger implements EventLogger {

    @Override
    final public void log(LogMessage smpLogMessage) {
        Log.d("SMP-AN", String.format("Thread%s %s", Thread.currentThread().getName(), smpLogMessage.getMessage()));
    }
}

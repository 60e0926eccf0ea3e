/*
 * LooperProvider that always returns the application's main-thread Looper.
 */
package uk.co.quarator.smpan.exoplayer;

import android.os.Looper;

public class MainLooperProvider implements LooperProvider {
    @Override public Looper getLooper() {
        return Looper.getMainLooper();
    }
}

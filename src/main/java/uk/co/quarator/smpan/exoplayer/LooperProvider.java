/*
 * Interface that supplies a Looper; implementations decide which thread's Looper it is.
 */
package uk.co.quarator.smpan.exoplayer;

import android.os.Looper;

public interface LooperProvider {
    Looper getLooper();
}

/*
 * One-method callback; each call carries a single success flag.
 */
package com.cytavex.hss;

/**
 * A callback told whether a step succeeded.
 */
interface BooleanRunnable {
    void run(boolean success);
}

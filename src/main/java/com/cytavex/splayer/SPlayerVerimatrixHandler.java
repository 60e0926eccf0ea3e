/*
 * Every value except the log switch is returned as a long array.
 */
package com.cytavex.splayer;

/**
 * Gives the Verimatrix agent its settings.
 */
public interface SPlayerVerimatrixHandler {
    boolean enableVMXLogs();

    long[] getVMXHandshake();

    long[] getDeviceIdentifier(long seed);

    long[] getVCASSettings();
}

/*
 * Each callback carries the request id, so one listener can tell several requests apart.
 */
package com.cytavex.hss.listeners;

import com.cytavex.hss.data.HSSError;

/**
 * Told when an HSS service request completes or fails; the id is the one addServiceRequest returned.
 */
public interface HSSRequestListener {
    void onHSSRequestComplete(int requestId, byte[] result, String tag);

    void onHSSRequestError(int requestId, HSSError error);
}

/*
 * An abstract class with one abstract method: the application subclasses it to receive each event
 * with its message.
 */
package com.cytavex.hss.handlers;

import com.cytavex.hss.data.SecurityEvent;

/**
 * Given to HSSAgent.initialize: told of each security event the SDK detects (root, corrupted data, ...).
 */
public abstract class HSSSecurityHandler {
    public abstract void securityEventReceived(SecurityEvent event, String message);
}

/*
 * Carries only a public final int type; toString gives, for example, SecurityEvent 0.
 */
package com.cytavex.hss.data;

/**
 * A security event reported to the HSSSecurityHandler; type 0 asks the application to release its
 * protected content.
 */
public class SecurityEvent {
    public final int type;

    public SecurityEvent(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SecurityEvent " + type;
    }
}

/*
 * Turns SDK security events into a ReleaseCallback call. Only events of type 0 trigger release;
 * the message and every other event type are ignored.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.data.SecurityEvent;
import com.cytavex.hss.handlers.HSSSecurityHandler;

final class SecurityEventAdapter extends HSSSecurityHandler {

    private final ReleaseCallback listener;

    SecurityEventAdapter(ReleaseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void securityEventReceived(SecurityEvent securityEvent, String message) {
        if (securityEvent.type == 0) {
            listener.release();
        }
    }
}

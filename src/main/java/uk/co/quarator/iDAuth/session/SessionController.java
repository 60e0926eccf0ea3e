/*
 * Paired calls that RefreshRequest makes around each request: acquire before sending, release when
 * it ends.
 */
package uk.co.quarator.iDAuth.session;

public interface SessionController {
    void acquire();
    void release();
}

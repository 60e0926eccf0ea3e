/*
 * Is told when an authorization attempt ends, whether it succeeds or fails.
 */
package uk.co.quarator.iDAuth.session2;

public interface EventTracker {

    public void onComplete();

}

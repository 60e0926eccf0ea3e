/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

public interface TrackerListener {

    enum HitStatus {
        Failed,
        Success
    }

    void buildDidEnd(HitStatus status, String hit);

    void didCallPartner(String url);

    void saveDidEnd(String hit);

    void sendDidEnd(HitStatus status, String hit);

    void warningDidOccur(String warning);

    void errorDidOccur(String error);

    void trackerNeedsFirstLaunchApproval(String message);
}

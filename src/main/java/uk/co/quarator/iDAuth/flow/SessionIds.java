/*
 * Immutable pair of public final fields, set in the constructor and read directly, with no getters
 * or checks.
 */
package uk.co.quarator.iDAuth.flow;

/**
 * The two user ids a scrape yields: the comScore one from the ckpf_sylphid cookie (may be null)
 * and the local one, the pseudonym from the ckns_id cookie.
 */
public final class SessionIds {

    public final String comscoreUserId;
    public final String localUserId;

    public SessionIds(String comscoreUserId, String localUserId) {
        this.comscoreUserId = comscoreUserId;
        this.localUserId = localUserId;
    }
}

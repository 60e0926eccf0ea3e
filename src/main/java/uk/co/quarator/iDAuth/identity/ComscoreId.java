/*
 * Holds one comScore hashed user id as an immutable value whose equality and hash depend only on
 * that string.
 */
package uk.co.quarator.iDAuth.identity;

/**
 * Wrapper around the hashed user id stored for comScore.
 */
public final class ComscoreId {

    public final String hashedUserId;

    public ComscoreId(String hashedUserId) {
        this.hashedUserId = hashedUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComscoreId that = (ComscoreId) o;

        // Two instances are equal when both ids are null or the strings match, so a null id is a
        // valid key.
        return hashedUserId != null ? hashedUserId.equals(that.hashedUserId) : that.hashedUserId == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which keeps the hash consistent with equals treating two nulls
        // as equal.
        return hashedUserId != null ? hashedUserId.hashCode() : 0;
    }

}

/*
 * Holds one locally stored hashed user id as an immutable value whose equality and hash depend
 * only on that string.
 */
package uk.co.quarator.iDAuth.identity;

/**
 * Wrapper around the locally stored hashed user id.
 */
public final class LocalId {

    public final String hashedUserId;

    public LocalId(String hashedUserId) {
        this.hashedUserId = hashedUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalId localId = (LocalId) o;

        // Two instances are equal when both ids are null or the strings match.
        return hashedUserId != null ? hashedUserId.equals(localId.hashedUserId) : localId.hashedUserId == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which matches equals treating two nulls as equal.
        return hashedUserId != null ? hashedUserId.hashCode() : 0;
    }

}

/*
 * Value object used as a map key. Two keys are equal when their owner classes are equal and their
 * ids are equal, and a null id matches only another null id.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

/**
 * Key for a cached image or state: the owner class together with the model's id, so equal ids
 * from different screens don't share an entry.
 */
public final class ControllerStateKey {

    private final Class<?> owner;
    private final String id;

    public ControllerStateKey(Class<?> owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ControllerStateKey)) {
            return false;
        }
        ControllerStateKey other = (ControllerStateKey) o;
        // The owner is used without a check, so every key needs a non-null owner; the id may be
        // null.
        return owner.equals(other.owner) && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        // A null id adds 0, so a key with owner hash h and a null id hashes to 31 * h.
        return 31 * owner.hashCode() + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return owner.getName() + ":" + id;
    }
}

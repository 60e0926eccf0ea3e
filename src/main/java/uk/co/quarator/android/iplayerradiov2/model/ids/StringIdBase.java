package uk.co.quarator.android.iplayerradiov2.model.ids;

import java.io.Serializable;

/**
 * Immutable id value with equality by exact class and string, so ids of different types never
 * compare equal.
 */
public class StringIdBase implements Serializable {
    protected final String id;

    private final int hashCode;

    protected StringIdBase(String id) {
        // Null becomes "", so a null id equals the type's NULL constant.
        this.id = id == null ? "" : id;
        this.hashCode = generateClassSpecificHashCode();
    }

    // Includes the class so equal strings of different id types hash differently.
    private int generateClassSpecificHashCode() {
        // Computed on each call. Class hash codes are not stable across processes, so
        // do not persist this value.
        return getClass().hashCode() * 31 + id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, not instanceof, so a subclass never equals its parent type.
        if (o == null || getClass() != o.getClass()) return false;

        StringIdBase that = (StringIdBase) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return generateClassSpecificHashCode();
    }

    public String stringValue() {
        return id;
    }

    /**
     * A convenience method which returns the id in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        return "StringIdBase: " + id;
    }

    /**
     * True for the empty NULL constants and for any id built from null or "".
     */
    public boolean isEmpty() {
        return id.isEmpty();
    }
}

/*
 * Maps each label key string to a fixed custom variable slot number, and fromKey looks a key up by
 * exact, case-sensitive match.
 */
package uk.co.quarator.echo.enums;

/**
 * Labels that have their own AT Internet custom variable slot.
 */
public enum CustomVarKey {
    APP_NAME("app_name", 1),
    APP_TYPE("app_type", 2),
    ML_VERSION("ml_version", 3);

    private final String key;
    private final int index;

    CustomVarKey(String key, int index) {
        this.key = key;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Throws IllegalArgumentException for a key without a slot.
     */
    public static CustomVarKey fromKey(String key) {
        // Scans the constants in order, so "app_type" gives APP_TYPE with index 2, while null, an
        // unknown key or "App_Type" reaches the throw.
        for (CustomVarKey k : values()) {
            if (k.key.equals(key)) {
                return k;
            }
        }
        throw new IllegalArgumentException("No custom variable for key: " + key);
    }
}

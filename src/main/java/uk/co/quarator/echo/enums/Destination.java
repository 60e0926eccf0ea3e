/*
 * Pairs each destination with a site value string and a level 2 number, and isValid checks a raw
 * value against every constant except DEFAULT.
 */
package uk.co.quarator.echo.enums;

/**
 * Where the AT Internet hits of this app are reported: a site number (the value) and a level 2
 * section. DEFAULT stands for an app that has chosen no destination, so it is not valid for
 * reporting and its hits go to the alternate collector.
 */
public enum Destination {
    DEFAULT("100000", 0),
    SOUNDS("100001", 1),
    SOUNDS_TEST("100002", 1);

    private final String value;
    private final int level2;

    Destination(String value, int level2) {
        this.value = value;
        this.level2 = level2;
    }

    public String getValue() {
        return value;
    }

    public int getLevel2() {
        return level2;
    }

    /**
     * True only for the value of a destination other than DEFAULT.
     */
    public static boolean isValid(String value) {
        // "100001" gives true through SOUNDS, and "100000" matches only DEFAULT, so it gives
        // false. Null or an unknown value falls through to false, because equals never matches it.
        for (Destination d : values()) {
            if (d != DEFAULT && d.value.equals(value)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Background display modes; fromString maps "whenActive" and upper-cases any other name for
 * valueOf.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$ShowBackground {
    ALWAYS, WHEN_ACTIVE;

    public static Style$ShowBackground fromString(String s) {
        return "whenActive".equals(s) ? WHEN_ACTIVE : valueOf(s.toUpperCase());
    }
}

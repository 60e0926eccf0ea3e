/*
 * Wrapping modes; fromString maps "noWrap" and upper-cases any other name for valueOf.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$WrapOption {
    WRAP, NO_WRAP;

    public static Style$WrapOption fromString(String s) {
        return "noWrap".equals(s) ? NO_WRAP : valueOf(s.toUpperCase());
    }
}

/*
 * Block alignment values for a Style: before, center or after.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$DisplayAlign {
    BEFORE, CENTER, AFTER
}

/*
 * Horizontal text alignment values for a Style, including start and end.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$TextAlign {
    LEFT, CENTER, RIGHT, START, END
}

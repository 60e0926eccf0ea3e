/*
 * Visibility values for a Style: visible or hidden.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$Visibility {
    VISIBLE, HIDDEN
}

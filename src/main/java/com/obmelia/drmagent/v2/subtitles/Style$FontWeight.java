/*
 * Font weight values for a Style: normal or bold.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$FontWeight {
    NORMAL, BOLD
}

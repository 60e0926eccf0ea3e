/*
 * Text direction values for a Style: right-to-left or left-to-right.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$Direction {
    RTL, LTR
}

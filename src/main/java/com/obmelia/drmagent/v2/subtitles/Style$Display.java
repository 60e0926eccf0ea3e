/*
 * Display values held in a Style's mDisplay attribute: auto or none.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$Display {
    AUTO, NONE
}

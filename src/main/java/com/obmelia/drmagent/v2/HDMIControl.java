/*
 * Holds a single value, DEFAULT, whose ordinal zero is what the native agent receives.
 */
package com.obmelia.drmagent.v2;

/**
 * HDMI output control handed to the native agent by ordinal.
 */
public enum HDMIControl {
    DEFAULT
}

/*
 * A single permission, PLAY, which the native agent sees as value 1.
 */
package com.obmelia.drmagent.v2;

/**
 * Permissions whose constraints the native agent reports; it receives the ordinal plus one.
 */
public enum DRMPermission {
    PLAY
}

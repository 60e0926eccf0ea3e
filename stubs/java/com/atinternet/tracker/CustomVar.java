/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

public class CustomVar {

    public enum CustomVarType {
        App,
        Screen
    }
}

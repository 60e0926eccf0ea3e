/*
 * Holds the agent's version label, version number and build number as string constants; the
 * private constructor keeps the class from being instantiated.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * Version of this agent, as DRMAgentFactory.getDRMVersion() reports it.
 */
public final class VersionInfo {

    /** The build's label, reported as its build date. */
    public static final String NAME = "source build";

    public static final String VERSION = "2";

    public static final String BUILD = "0";

    private VersionInfo() {
    }
}

/*
 * An immutable pair of strings; the constructor takes the build date before the version, and
 * swapping them still compiles because both are strings.
 */
package com.obmelia.drmagent.v2;

/**
 * Version information of the agent, as built by DRMAgentFactory.getDRMVersion().
 */
public class DRMAgentVersionInfo {

    private final String apiBuildDate;
    private final String apiVersion;

    public DRMAgentVersionInfo(String apiBuildDate, String apiVersion) {
        this.apiBuildDate = apiBuildDate;
        this.apiVersion = apiVersion;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public String getAPIBuildDate() {
        return apiBuildDate;
    }
}

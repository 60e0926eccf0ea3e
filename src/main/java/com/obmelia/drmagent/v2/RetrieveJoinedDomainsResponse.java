package com.obmelia.drmagent.v2;

/**
 * One domain the device has joined; the native agent creates these.
 */
public class RetrieveJoinedDomainsResponse {
}

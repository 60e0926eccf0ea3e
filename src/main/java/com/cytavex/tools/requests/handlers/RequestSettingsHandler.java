/*
 * An abstract bundle of per-request settings: the HTTP client with its parameters, connection
 * manager, credentials and cookies; the timeouts, buffer size and retry count; where the body goes
 * (memory, the data directory, or a DataProcessor chosen per file path); the policy for an
 * existing file; and switches for listeners, space checks and reading content on error.
 */
package com.cytavex.tools.requests.handlers;

import ch.boye.httpclientandroidlib.client.CookieStore;
import ch.boye.httpclientandroidlib.client.CredentialsProvider;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.util.HashMap;

/**
 * Everything a Request asks of its settings: the HTTP client, where and how the body is kept, retries
 * and the listeners it may call.
 */
public abstract class RequestSettingsHandler {
    public abstract HttpParams getHttpParams();

    public abstract DefaultHttpClient getHttpClient();

    public abstract ClientConnectionManager getClientConnectionManager();

    public abstract String getDataDirPath();

    public abstract HashMap<String, String> getCustomHeaders();

    public abstract boolean useCookieStore();

    public abstract CookieStore getCookieStore();

    public abstract void saveCookies();

    public abstract int getRetryCount();

    public abstract int getSocketTimeout();

    public abstract int getConnectionTimeout();

    public abstract int getBufferSize();

    public abstract String getUserAgent();

    public abstract boolean isRedirectListenerEnabled();

    public abstract boolean isProgressListenerEnabled();

    public abstract CredentialsProvider getCredentials();

    public abstract DataProcessor getDataProcessor(String filePath);

    /**
     * Asked per file path, so one settings object can stream some targets through a DataProcessor
     * while writing others to disk.
     */
    public abstract boolean processDataOnTheFly(String filePath);

    public abstract RequestFilePolicies getExistingFilePolicy();

    public abstract boolean shouldEnsureSpaceBeforeStarting();

    public abstract boolean keepDataInMemory();

    public abstract boolean getContentOnError();
}

/*
 * Supplies the HTTP settings for requests. Timeouts, retry count, buffer size and file policies
 * are fixed values, while the constructor builds one pooled connection manager for http and https.
 * The first getHttpClient call pairs that manager with the params from getHttpParams, and later
 * calls reuse that client. The user agent is a static field shared by every instance, captured
 * once from a WebView or set through setUserAgent.
 */
package com.cytavex.tools.requests.handlers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;

import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.CookieStore;
import ch.boye.httpclientandroidlib.client.CredentialsProvider;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.impl.client.BasicCookieStore;
import ch.boye.httpclientandroidlib.impl.client.BasicCredentialsProvider;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DefaultRequestSettingsHandler extends RequestSettingsHandler {
    
    public static final int DEFAULT_SOCKET_TIMEOUT = 20000;
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    public static final int DEFAULT_RETRY_COUNT = 3;
    
    private static final String logTag = "DefaultRequestSettingsHandler";
    
    private ThreadSafeClientConnManager connectionManager = null;
    
    protected BasicCookieStore mBasicCookieStore = null;
    protected CredentialsProvider mCredentialsProvider = null;
    
    /**
     * Because this is static, the first successful capture or setUserAgent call applies to all
     * instances. It stays null when the WebView capture is skipped or fails.
     */
    private static String userAgent = null;
    private DefaultHttpClient httpClient = null;
    
    
    public DefaultRequestSettingsHandler(Context context, int maxConn) {
        // The WebView user agent is read only when none is stored yet and the code runs in the
        // process named after the package. A failure is printed and leaves the value null.
        if (userAgent == null && isInMainProcess(context)) {
            try {
                userAgent = new WebView(context.getApplicationContext()).getSettings().getUserAgentString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //enable the TlsSNI support
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new LgyPlainSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
        // Pooled connections live at most 10 seconds, and the pool allows 20 connections per route
        // and 100 in total.
        connectionManager = new ThreadSafeClientConnManager(schemeRegistry, 10, TimeUnit.SECONDS);
        connectionManager.setDefaultMaxPerRoute(20);
        connectionManager.setMaxTotal(100);
    }
    
    
    /**
     * Finds this process in the running list by pid and compares its name with the package name. A
     * null list or no match gives false.
     */
    private boolean isInMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    if (processInfo.processName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
    
        return false;
    }


    @Override
    public synchronized HttpParams getHttpParams() {
        // Params are built anew on each call: 10000 ms to connect, a 20000 ms socket read timeout
        // and whatever user agent is stored at that moment, possibly null.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, getSocketTimeout());
        HttpProtocolParams.setUserAgent(httpParams, getUserAgent());
        return httpParams;
    }


    @Override
    public DefaultHttpClient getHttpClient() {
        // The params are captured when the client is first created, so a later setUserAgent does
        // not change this client's user agent.
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(getClientConnectionManager(), getHttpParams());
        }
        return httpClient;
    }


    @Override
    public ClientConnectionManager getClientConnectionManager() {
        return connectionManager;
    }
    
    
    @Override
    public String getDataDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    @Override
    public HashMap<String, String> getCustomHeaders() {
        return null;
    }


    @Override
    public boolean useCookieStore() {
        return false;
    }


    @Override
    public CookieStore getCookieStore() {
        return mBasicCookieStore;
    }


    @Override
    public void saveCookies() {}


    @Override
    public int getRetryCount() {
        return DEFAULT_RETRY_COUNT;
    }

    @Override
    public int getSocketTimeout() {
        return DEFAULT_SOCKET_TIMEOUT;
    }


    @Override
    public int getConnectionTimeout() {
        return DEFAULT_CONNECTION_TIMEOUT;
    }


    @Override
    public int getBufferSize() {
        return 4096;
    }


    @Override
    public String getUserAgent() {
        return userAgent;
    }
    
    public void setUserAgent(String userAgent) {
        // Writes the static field, so the change reaches every instance and every params object
        // built afterwards.
        DefaultRequestSettingsHandler.userAgent = userAgent;
    }


    @Override
    public boolean isRedirectListenerEnabled() {
        return true;
    }


    @Override
    public boolean isProgressListenerEnabled() {
        return false;
    }


    @Override
    public CredentialsProvider getCredentials() {
        return mCredentialsProvider;
    }
    
    public void setCredentials(String pUsername, String pPassword){
        mCredentialsProvider = new BasicCredentialsProvider() ;
        // Replaces any earlier provider; the one username and password apply to every host and
        // every port.
        mCredentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(pUsername, pPassword));
    }
    

    @Override
    public DataProcessor getDataProcessor(String pFilePath) {
        return null;
    }

    @Override
    public boolean processDataOnTheFly(String pFilePath) {
        return false;
    }

    @Override
    public RequestFilePolicies getExistingFilePolicy() {
        return RequestFilePolicies.RESUME;
    }


    @Override
    public boolean shouldEnsureSpaceBeforeStarting() {
        return true;
    }


    @Override
    public boolean keepDataInMemory() {
        return true;
    }


    @Override
    public boolean getContentOnError() {
        return true;
    }
}

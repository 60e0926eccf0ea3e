/*
 * Describes a single feed fetch: its URL, storage hint flags, cache clearance priority, optional
 * connection timeout, ETag and Last-Modified values, and the TryToken that times its retries.
 * Identity for equals and hashCode rests only on the URL and storage hint. A static counter gives
 * each instance a sequential debugId that toString shows.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.TryToken;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.StorageHint;

public class Request {
    /**
     * The counter is bumped by the constructor and again by clone(Request), so it numbers every
     * instance made.
     */
    private static int objectCount = 0;

    private URL url;
    private int debugId;
    private int storageHint = 0;
    private int cacheClearancePriorty = 0;
    /**
     * Null means no timeout was set on this request.
     */
    private Integer connectionTimeout = null;

    private String eTag = null;
    private String lastModified = null;

    private TryToken tryToken;

    public Request() {
        this.debugId = objectCount++;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public int getStorageHint() {
        return storageHint;
    }

    public void setStorageHint(int storageHint) {
        this.storageHint = storageHint;
    }

    public int getCacheClearancePriorty() {
        return cacheClearancePriorty;
    }

    public void setCacheClearancePriorty(int cacheClearancePriorty) {
        this.cacheClearancePriorty = cacheClearancePriorty;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * These three flags are decoded from the storage hint bits by StorageHint.
     */
    public boolean offNetwork() {
        return (StorageHint.offNetwork(this.storageHint));
    }

    public boolean skipHttpStatusCheck() {
        return (StorageHint.skipHttpStatusCheck(this.storageHint));
    }

    public boolean uiThread() {
        return (StorageHint.uiThread(this.storageHint));
    }

    /**
     * Equality ignores the timeout, tags, token, priority and debugId, so two requests for the
     * same URL and hint are equal. hashCode XORs the same two fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o != null && o instanceof Request) {
            Request cr = (Request) o;
            eq = cr.url.equals(this.url) && cr.storageHint == this.storageHint;
        }
        return eq;
    }

    @Override
    public int hashCode() {
        return this.url.hashCode() ^ this.storageHint;
    }

    public TryToken getTryToken() {
        return tryToken;
    }

    public void setTryToken(TryToken tt) {
        this.tryToken = tt;
    }

    @Override
    public String toString() {
        return this.debugId+" '"+this.url.getPath()+"' "+this.storageHint;
    }


    /**
     * The copy shares the same URL and TryToken references. Because the constructor and
     * clone(Request) each take an id, with objectCount at 5 the copy ends up with id 6 and the
     * counter at 7.
     */
    @Override
    public Request clone() {
        Request request = new Request();
        return clone(request);
    }

    /**
     * Copies every field into the given request, which lets a subclass pass in its own instance.
     * The target's debugId is then overwritten with a new one.
     */
    protected Request clone(Request request) {
        request.setUrl(this.url);
        request.setStorageHint(this.storageHint);
        request.setCacheClearancePriorty(this.cacheClearancePriorty);
        request.setConnectionTimeout(this.connectionTimeout);
        request.setETag(this.eTag);
        request.setLastModified(this.lastModified);
        request.setTryToken(this.tryToken);
        request.debugId = objectCount++;
        return request;
    }

    /**
     * Only the ETag and Last-Modified values are dropped; the URL, hint, timeout and token are
     * kept.
     */
    public void clearRefreshTags() {
        this.eTag = null;
        this.lastModified = null;
    }

}

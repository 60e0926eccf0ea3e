/*
 * Ties a download to one kind of request and an untyped payload, and records when the request was
 * created.
 */
package com.cytavex.hss;

class HSSDownloadRequest {
    public RequestType type;
    public HSSDownload download;
    public Object payload;
    public final long createdAt;

    public static enum RequestType
    {
        RequestTypePlay,
        RequestTypeMainFile,
        RequestTypeSlice,
        RequestTypeLicense,
        RequestTypePlaylist,
        RequestTypeSegment,
        RequestTypeHLSKey,
        RequestTypeExtraFile,
    }

    public HSSDownloadRequest(RequestType type, HSSDownload download, Object payload)
    {
        this.type = type;
        this.download = download;
        this.payload = payload;
        // Wall-clock milliseconds at construction. The field is final, so it is never changed
        // after that.
        this.createdAt = System.currentTimeMillis();
    }
}

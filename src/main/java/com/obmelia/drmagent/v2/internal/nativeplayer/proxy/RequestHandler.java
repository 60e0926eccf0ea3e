/*
 * Declares one method that turns a UrlMapper.MappedEntry into a ContentResponse, a mutable record
 * whose public fields a handler fills in.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;

import java.io.InputStream;

/**
 * Answers the local proxy's requests for the paths the URL mapper knows.
 */
public interface RequestHandler {

    /** The answer to one request: a body, or a stream, or native data by reference. */
    class ContentResponse {
        public boolean handled;
        public String contentType;
        public long offset;
        public int index;
        public byte[] body;
        public InputStream stream;
        public int contentLength;
        public int originalContentLength;
        public boolean encrypted;
        public int targetBandwidth;
        public int dataReference;
        /**
         * The only field given a starting value; all the others begin as zero, false or null.
         */
        public boolean releaseBuffer = true;
    }

    ContentResponse getContentResponse(UrlMapper.MappedEntry entry);
}

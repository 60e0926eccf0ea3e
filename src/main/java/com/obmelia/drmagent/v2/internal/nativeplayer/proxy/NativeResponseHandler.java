/*
 * Defines the callback through which a request path is turned into a response. ResponseHolder is
 * the mutable reply it returns: status, content type and lengths, index, bitrate and target
 * bandwidth. Its body is either an InputStream or a native data reference with a flag saying
 * whether that buffer is released. ProxyClass passes its own implementation to the native HTTP
 * server and fills these package-private fields directly.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import java.io.InputStream;
import java.net.MalformedURLException;

public interface NativeResponseHandler {

    public class ResponseHolder {

        int mBitrate;

        int mContentLength;

        String mContentType;

        int mDataReference;

        boolean mEncrypted;

        int mIndex;

        InputStream mInputStream;

        /**
         * Defaults to true; ProxyClass overwrites it only when the response carries a data
         * reference instead of a body.
         */
        boolean mReleaseBuffer = true;

        int mOriginalContentLength;

        int mStatus;

        int mTargetBandwidth;

        /**
         * Compares every field except mBitrate and mIndex, so holders differing only there are
         * equal; hashCode omits the same two fields and stays consistent. Input streams are
         * compared with their own equals.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof ResponseHolder)) {
                return false;
            }

            final ResponseHolder that = (ResponseHolder)o;

            if (mContentLength != that.mContentLength) {
                return false;
            }

            if (mDataReference != that.mDataReference) {
                return false;
            }

            if (mEncrypted != that.mEncrypted) {
                return false;
            }

            if (mOriginalContentLength != that.mOriginalContentLength) {
                return false;
            }

            if (mReleaseBuffer != that.mReleaseBuffer) {
                return false;
            }

            if (mStatus != that.mStatus) {
                return false;
            }

            if (mTargetBandwidth != that.mTargetBandwidth) {
                return false;
            }

            if (mContentType != null ? !mContentType.equals(that.mContentType) : that.mContentType != null) {
                return false;
            }

            if (mInputStream != null ? !mInputStream.equals(that.mInputStream) : that.mInputStream != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = mContentType != null ? mContentType.hashCode() : 0;
            result = 31 * result + (mInputStream != null ? mInputStream.hashCode() : 0);
            result = 31 * result + mContentLength;
            result = 31 * result + mOriginalContentLength;
            result = 31 * result + mStatus;
            result = 31 * result + mTargetBandwidth;
            result = 31 * result + (mEncrypted ? 1 : 0);
            result = 31 * result + mDataReference;
            result = 31 * result + (mReleaseBuffer ? 1 : 0);
            return result;
        }
    };

    /**
     * ProxyClass's implementation returns null when the path is unmapped, the proxy is shutting
     * down, or content retrieval fails.
     */
    ResponseHolder handle(String target) throws MalformedURLException;

}

/*
 * Supplies content as a byte array; EMPTY returns a new zero-length array on each call.
 */
package bbc.co.uk.mobiledrm.v3.hss;

public interface ContentBytes {
    ContentBytes EMPTY = new ContentBytes() {
        @Override
        public byte[] getBytes() {
            return new byte[0];
        }
    };

    byte[] getBytes();
}

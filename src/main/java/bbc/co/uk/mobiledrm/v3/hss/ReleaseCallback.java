/*
 * Something that can be released; NONE does nothing when released.
 */
package bbc.co.uk.mobiledrm.v3.hss;

public interface ReleaseCallback {
    ReleaseCallback NONE = new ReleaseCallback() {
        @Override
        public void release() {
        }
    };

    void release();
}

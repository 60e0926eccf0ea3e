/*
 * Pairs a fixed numeric code with a message describing a failed license request.
 */
package bbc.co.uk.mobiledrm.v3.licence;

public class DrmError {

    private final int code;
    private final String message;

    public DrmError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

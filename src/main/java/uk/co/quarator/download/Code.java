/*
 * Holds one int, fixed at construction and read back by getCode.
 */
package uk.co.quarator.download;

public class Code {
    private final int code;

    public Code(int code) {

        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

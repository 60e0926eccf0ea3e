/*
 * Holds one string set at construction and hands it back unchanged through getValue.
 */
package bbc.co.uk.mobiledrm.v3.hss;

public final class CustomData {

    private String value;

    public CustomData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

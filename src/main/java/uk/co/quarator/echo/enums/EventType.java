/*
 * Six event kinds, each holding the label key that toString returns, so the key and not the
 * constant name reaches reports.
 */
package uk.co.quarator.echo.enums;

/**
 * Single-valued events; toString is the label key the value is reported and cleaned under.
 */
public enum EventType {
    BBC_SITE("bbc_site"),
    BBC_HASHED_ID("bbc_hid"),
    IPLAYER_AVAIL("content_avail"),
    IPLAYER_STATE("content_state"),
    STORE_ED_TYPE("bbc_store_ed"),
    STORE_REFERRAL("bbc_store_src");

    private final String key;

    EventType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}

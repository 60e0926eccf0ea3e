/*
 * Maps label keys to the CleansingType that LabelCleaner applies to their values, held in one
 * lazily created shared instance. Keys without an entry are treated as CUSTOM.
 */
package uk.co.quarator.analytics.label;

import java.util.HashMap;

/**
 * Lists the cleansing rules to apply to particular keys
 *
 */
public final class CleansingRules extends HashMap<String, CleansingType> {

    private static CleansingRules instance;

    /**
     * Most listed keys are STRICT. name gets COUNTERNAME, event_master_brand gets its own type and
     * bbc_hid is left untouched. non_pips_content_id is listed as CUSTOM, which an absent key
     * would give anyway.
     */
    private CleansingRules() {
        put("app_name", CleansingType.STRICT);
        put("app_type", CleansingType.STRICT);
        put("ml_name", CleansingType.STRICT);
        put("ml_version", CleansingType.STRICT);
        put("bbc_site", CleansingType.STRICT);
        put("ns_st_mp", CleansingType.STRICT);
        put("ns_st_ws", CleansingType.STRICT);
        put("ns_st_pl", CleansingType.STRICT);
        put("bbc_store_pf", CleansingType.STRICT);
        put("bbc_store_ed", CleansingType.STRICT);
        put("bbc_store_fr", CleansingType.STRICT);
        put("bbc_store_src", CleansingType.STRICT);
        put("event_master_brand", CleansingType.EVENT_MASTER_BRAND);
        put("name", CleansingType.COUNTERNAME);
        put("bbc_hid", CleansingType.NO_CLEANSING);
        put("non_pips_content_id", CleansingType.CUSTOM);
    }

    public CleansingType ruleFor(String key) {
        CleansingType type = get(key);
        // For example, ruleFor on an unlisted key such as "title" returns CUSTOM.
        return (null == type) ? CleansingType.CUSTOM : type;
    }

    public static CleansingRules getInstance() {
        // The map is built on the first call, and later calls return that same map.
        if (null == instance) {
            instance = new CleansingRules();
        }
        return instance;
    }
}

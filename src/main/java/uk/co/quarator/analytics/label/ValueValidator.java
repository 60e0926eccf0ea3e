package uk.co.quarator.analytics.label;

import uk.co.quarator.echo.enums.EventType;

/**
 * Validates the values of labels where there are restricted values
 *
 */
public final class ValueValidator {

    /**
     * Checks if a given string is valid, given what is known about the key
     *
     * @param key       type of key to validate
     * @param value     value to validate
     * @return isValid  whether or not the value was valid
     */
    public static boolean isValid(EventType key, String value) {
        if (value == null) {
            return false;
        }
        switch (key) {
            case BBC_HASHED_ID:
                // Only a non-blank hashed ID is accepted; whitespace alone is rejected.
                int length = value.trim().length();
                if (length > 0) return true;
                break;
            case IPLAYER_AVAIL:
                // Matches are exact and case-sensitive, so "Avail" is rejected.
                if (value.equals("avail") || value.equals("unavail") || value.equals("soon")) return true;
                break;
            case IPLAYER_STATE:
                if (value.equals("purchased") || value.equals("free")) return true;
                break;
            case STORE_ED_TYPE:
                if (value.equals("archive") || value.equals("standard")) return true;
                break;
            case STORE_REFERRAL:
                if (value.equals("iplayer") || value.equals("store")) return true;
                break;
            default:
                return true;
        }
        return false;
    }


}

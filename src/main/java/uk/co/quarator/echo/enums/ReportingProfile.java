/*
 * Two profile names, and fromString turns config text into one of them.
 */
package uk.co.quarator.echo.enums;

/**
 * A named set of config values layered over the defaults. DISABLED turns reporting off.
 */
public enum ReportingProfile {
    DEFAULT,
    DISABLED;

    /**
     * A missing profile is DEFAULT; an unknown name throws IllegalArgumentException.
     */
    public static ReportingProfile fromString(String value) {
        // Trims and upper-cases with Locale.UK so that matching does not depend on the device
        // locale. For example, " disabled " gives DISABLED, while an empty or blank string throws.
        return value == null ? DEFAULT : valueOf(value.trim().toUpperCase(java.util.Locale.UK));
    }
}

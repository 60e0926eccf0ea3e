/*
 * Cleans label keys and values. cleanValue looks up the key's CleansingType in the shared
 * CleansingRules and sends the value to one of several regex cleaners. Each cleaner trims the
 * input and rewrites characters outside an allowed set, and it reports through EchoDebug when the
 * result differs from the input. Most cleaners return null for null or blank input, but the
 * countername cleaner substitutes a default.
 */
package uk.co.quarator.analytics.label;

import java.util.Locale;

import uk.co.quarator.echo.util.EchoDebug;

/**
 * Cleans values for labels
 */
public class LabelCleaner {

    private final CleansingRules ruleSource;

    public LabelCleaner() {
        ruleSource = CleansingRules.getInstance();
    }

    public String cleanValue(String key, String value) {
        // Unknown keys get CUSTOM, so their values only lose pipe characters. NO_CLEANSING returns
        // the value as given, null included.
        CleansingType ruleToApply = ruleSource.ruleFor(key);

        switch (ruleToApply) {
            case COUNTERNAME:
                return cleanCountername(value);
            case EVENT_MASTER_BRAND:
                return cleanKey(value);
            case STRICT:
                return cleanHyphenated(value);
            case CUSTOM:
                return cleanPipes(value);
            case NO_CLEANSING:
                return value;
            default:
                return cleanPipes(value);
        }
    }

    public String cleanLabel(String label) {
        return cleanKey(label);
    }

    public String cleanCountername(String label) {
        label = orDefault(label, COUNTERNAME_DEFAULT);

        // A null label becomes the default first. As a result, null, blank and the default itself
        // all return "no.name.page" with an error report.
        if (label.trim().equals("") || label.equals(COUNTERNAME_DEFAULT)) {
            EchoDebug.reportError("Countername should not be null, default countername set");
            return COUNTERNAME_DEFAULT;
        } else {

            // Example: " Home Page!! " lowercases to "home page!!". The run of disallowed
            // characters becomes "_", giving "home_page_". The edge underscore is then stripped,
            // and the suffix makes "home_page.page".
            String clean = label.trim().toLowerCase(Locale.UK);
            clean = clean.replaceAll("[^a-z0-9\\.]+", "_");
            clean = clean.replaceAll("^[\\_]+|[\\_]+$", "");
            // Collapses two or more consecutive dots into one, so "a...b" becomes "a.b".
            clean = clean.replaceAll("[\\.]\\.{1,}", ".");
            clean = ensurePageSuffix(clean);

            warnIfChanged(clean, label);
            return clean;
        }
    }

    /**
     * Returns a new string consisting of the passed string trimmed, with square brackets removed,
     * ampersands replaced with dollar signs and runs of whitespace replaced with an underscore
     *
     * @param label the string to normalize
     * @return null if input is null, otherwise the normalized string
     */
    public String normalizeSpaces(String label) {
        if (label != null) {
            // Example: " [a & b] " becomes "a & b", then "a $ b", then "a_$_b".
            label = label.trim().replaceAll("\\[|\\]", "");
            // The replacement is an escaped dollar sign, because replaceAll reads a bare $ as a
            // group reference.
            label = label.replaceAll("\\&", "\\$");
            label = label.replaceAll("\\s{1,}", "_");
        }
        return label;
    }

    private String cleanKey(String label) {
        label = orDefault(label, "");

        if (label.trim().equals("")) {
            EchoDebug.reportError("Label or Label Key must not be null or empty");
            return null;
        } else {

            String clean = label.trim().toLowerCase(Locale.UK);
            // Each run of characters other than lowercase letters and digits becomes one
            // underscore. For example, "My Label!" gives "my_label" once the edge underscores are
            // stripped.
            clean = clean.replaceAll("[^a-z0-9]+", "_");
            clean = clean.replaceAll("^[\\_]+|[\\_]+$", "");

            warnIfChanged(clean, label);
            return clean;
        }
    }

    private String cleanHyphenated(String label) {
        label = orDefault(label, "");

        if (label.trim().equals("")) {
            EchoDebug.reportError("Label value must not be null or empty");
            return null;
        } else {
            String clean = label.trim().toLowerCase(Locale.UK);
            // Works like cleanKey but uses hyphens, so "BBC One" becomes "bbc-one".
            clean = clean.replaceAll("[^a-z0-9]+", "-");
            clean = clean.replaceAll("^[\\-]+|[\\-]+$", "");

            warnIfChanged(clean, label);
            return clean;
        }
    }

    private String cleanPipes(String label) {
        label = orDefault(label, "");

        // Unlike the other cleaners, blank input here returns null without an error report.
        if (label.trim().equals("")) {
            return null;
        } else {
            String clean = label.trim();
            clean = clean.replaceAll("\\|", "!");

            warnIfChanged(clean, label);
            return clean;
        }
    }

    private String ensurePageSuffix(String label) {
        if (!label.endsWith(COUNTERNAME_SUFFIX)) {
            label += COUNTERNAME_SUFFIX;
        }
        return label;
    }

    /**
     * Compares against the caller's original string, so trimming alone counts as a change and is
     * reported.
     */
    private void warnIfChanged(String clean, String label) {
        if (!(clean.equals(label))) {
            EchoDebug.reportError("Label had to be cleaned from: "
                    + label
                    + " to "
                    + clean + " error only thrown in debug mode");
        }
    }

    private String orDefault(String value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    private static final String COUNTERNAME_SUFFIX = ".page";
    private static final String COUNTERNAME_DEFAULT = "no.name" + COUNTERNAME_SUFFIX;

}

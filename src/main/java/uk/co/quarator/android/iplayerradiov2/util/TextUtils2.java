/*
 * String helpers for title comparison: article-stripping normalization, punctuation-insensitive
 * containment and a null-or-empty check.
 */
package uk.co.quarator.android.iplayerradiov2.util;

public final class TextUtils2 {

    /**
     * Null gives "". Otherwise the title is trimmed and lower-cased, then "a " and then "the " are
     * stripped in that order. For example, "The Archers" becomes "archers", and "A The X" becomes
     * "x", but "The A X" becomes "a x".
     */
    public static String normalizeTitle(String title){
        String normalValue = "";

        if(title != null){
            String lc = title.trim().toLowerCase();

            lc = stripPrefix(lc, "a ");
            lc = stripPrefix(lc, "the ");

            normalValue = lc;
        }

        return normalValue;
    }

    private static String stripPrefix(String name, String prefix){
        if (name.startsWith(prefix)) {
            name = name.substring(prefix.length(), name.length());
        }
        return name;
    }

    /**
     * Drops every character outside ASCII letters, digits and space before comparing, so accented
     * letters vanish too. For example, "Rock & Roll!" becomes "rock  roll" and contains "roll".
     */
    public static boolean containsNormalized(String container, String candidate){
        // strip punctuation and convert to lowercase of containing string
        String normalizedContainer = normalizeForCompare(container);
        // similarly for candidate
        String normalizedCandidate = normalizeForCompare(candidate);

        return normalizedContainer.contains(normalizedCandidate);
    }

    private static String normalizeForCompare(String original){
        return stripPunctuation(original).trim().toLowerCase();
    }

    private static String stripPunctuation(String original){
        return original.replaceAll("[^A-Za-z0-9 ]","");
    }

    /**
     * A string of only spaces is not empty here.
     */
    public static boolean isEmpty(String text) {
        return (text == null) || (text.equals(""));
    }
}

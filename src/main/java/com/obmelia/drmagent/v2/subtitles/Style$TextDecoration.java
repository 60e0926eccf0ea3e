/*
 * Text decoration values; fromString maps the camel-case names lineThrough, noLineThrough,
 * noUnderline and noOverline, and upper-cases any other name for valueOf.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$TextDecoration {
    NONE, UNDERLINE, NO_UNDERLINE, LINE_THROUGH, NO_LINETHROUGH, OVERLINE, NO_OVERLINE;

    public static Style$TextDecoration fromString(String s) {
        return "lineThrough".equals(s) ? LINE_THROUGH :
                "noLineThrough".equals(s) ? NO_LINETHROUGH :
                "noUnderline".equals(s) ? NO_UNDERLINE :
                "noOverline".equals(s) ? NO_OVERLINE : valueOf(s.toUpperCase());
    }
}

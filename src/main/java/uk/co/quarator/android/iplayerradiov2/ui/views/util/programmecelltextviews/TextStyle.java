/*
 * Reordering these constants shifts every ordinal and changes what each attribute value selects.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews;

/**
 * Text style of a programme cell line, by its ordinal in the titleStyle and subtitleStyle
 * attributes; NONE leaves the line out.
 */
enum TextStyle {
    NONE, H1, H2, H3, COPY
}

/*
 * Constants are matched by position, so reordering them changes what existing layout values
 * select.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews;

/**
 * Where the duration row goes in a programme cell, by its ordinal in the labelPosition
 * attribute; NONE leaves it out.
 */
enum LabelPosition {
    NONE, TOP, BOTTOM
}

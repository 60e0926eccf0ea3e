/*
 * Version type names, matched case-insensitively when versions are weighted.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory;

final class ProgrammeTypes {
    static final String ORIGINAL = "Original";
    static final String EDITORIAL = "Editorial";
}

/*
 * Marker type that adds nothing to ProgrammeInfoView, so schedule views can be typed apart from
 * other programme info views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface ScheduleView extends ProgrammeInfoView {
}

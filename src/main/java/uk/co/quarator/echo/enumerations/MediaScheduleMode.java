/*
 * Enum with two constants, ON and OFF, and no other members.
 */
package uk.co.quarator.echo.enumerations;

public enum MediaScheduleMode {
	ON, OFF
}

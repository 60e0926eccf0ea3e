/*
 * Enum with two constants, LIVE and ON_DEMAND, and no other members.
 */
package uk.co.quarator.echo.enumerations;

public enum MediaConsumptionMode {
	LIVE, ON_DEMAND
}

/*
 * Enum with two constants, CLIP and EPISODE, and no other members.
 */
package uk.co.quarator.echo.enumerations;

public enum PIPsType {
	CLIP, EPISODE
}

/*
 * Marker exception built through DataException's package-private constructor.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class UnknownDataException extends DataException
{
}

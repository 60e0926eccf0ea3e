/*
 * Marker data exception created without message or cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class MissingDataException extends BaseDataException
{

}

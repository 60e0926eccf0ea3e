/*
 * Declares an empty class with no members.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.status;

public class Status {
}

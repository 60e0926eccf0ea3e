/*
 * Checked exception that addFile throws when no download has the given id.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

public final class DownloadNotFoundException extends Throwable {

}

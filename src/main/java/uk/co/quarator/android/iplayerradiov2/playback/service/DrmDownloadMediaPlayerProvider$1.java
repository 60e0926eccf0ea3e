/*
 * Declares an empty package-private class with no fields or methods.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

class DrmDownloadMediaPlayerProvider$1 {

}

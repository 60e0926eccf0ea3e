/*
 * Listener for status messages. StatusInfo is a mutable holder for title, message, button text and
 * link.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.net.Uri;

public interface StatusListener {
    final class StatusInfo{

        public String title;
        public String message;
        public String buttonText;
        public Uri uri;
    }
    void onStatus(StatusInfo statusInfo);
}

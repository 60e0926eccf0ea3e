/*
 * Holds the JSON shape that Gson fills for the service status response, with its single message
 * object nested under serviceStatusMessage.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus;

public final class RawServiceStatus {

    /**
     * Package-private so the transformer can null-check it; it stays null when the JSON lacks this
     * key.
     */
    RawServiceStatusMessage serviceStatusMessage;
    
    class RawServiceStatusMessage {

        private boolean active;
        private String message;
        private String url;

        public boolean isActive() {
            return active;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }
        
    }
}

/*
 * Holds the app-side service status: whether a status message is active, its text, and an optional
 * link.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus;

public final class ServiceStatus {

    private boolean active;
    private String message;
    private String url;

    public ServiceStatus(boolean active, String message, String url) {
        this.active = active;
        this.message = message;
        this.url = url;
    }

    public boolean isActive() {
        return active;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Treats both null and an empty string as having no link.
     */
    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }
}

/*
 * Identifies one download by its manifest URL; equality and hashing use only that URL, so separate
 * instances built from the same string match as map keys and list entries.
 */
package bbc.co.uk.mobiledrm.v3.download;

public final class DrmRequest {
    private final String url;

    public DrmRequest(String mpdUrl) {
        this.url = mpdUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DrmRequest) {
            DrmRequest id = (DrmRequest) o;
            return this.url.equals(id.url);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return 65 + url.hashCode();
    }
}

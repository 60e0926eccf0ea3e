package bbc.co.uk.mobiledrm.v3.download;

/**
 * The licence kept for each downloaded request.
 */
public interface LicenseStore {
    /**
     * The licence of the request's download; an invalid licence when there is none.
     */
    License getLicense(DrmRequest request);
}

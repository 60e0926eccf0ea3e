/*
 * Validity flag and end date of a download's licence rights.
 */
package bbc.co.uk.mobiledrm.v3.hss;

public interface DownloadRights {

    boolean isValid();

    long getEndDate();
}

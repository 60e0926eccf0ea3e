/*
 * Describes a single download record: its id, size, status, rights, extra string and licence
 * custom data.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.downloads.HSSDownloadStatus;

public interface DownloadItem {

    void setExtra(String extra);

    String getExtra();

    DownloadRights getRights();

    long getId();

    long getSize();

    HSSDownloadStatus getStatus();

    void setLicenceCustomData(String customData);
}

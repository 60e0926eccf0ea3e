/*
 * Adapts one SDK HSSDownload to DownloadItem and passes each call straight through. The extra
 * string maps to the SDK's first extra field, and rights are wrapped in HssDownloadRights.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadStatus;

public final class HssDownloadItem implements DownloadItem {

    private HSSDownload download;

    public HssDownloadItem(HSSDownload download) {
        this.download = download;
    }

    @Override
    public void setExtra(String extra) {
        download.setExtra1(extra);
    }

    @Override
    public String getExtra() {
        return download.getExtra1();
    }

    @Override
    public DownloadRights getRights() {
        // Null SDK rights give null here rather than a wrapper, so callers must check before
        // calling isValid.
        if (download.getRights() == null) {
            return null;
        }

        // Each call returns a new HssDownloadRights around the SDK's current rights object.
        return new HssDownloadRights(download.getRights());
    }

    @Override
    public long getId() {
        return download.getId();
    }

    @Override
    public long getSize() {
        return download.getSize();
    }

    @Override
    public HSSDownloadStatus getStatus() {
        return download.getStatus();
    }

    @Override
    public void setLicenceCustomData(String customData) {
        download.setLicenseCustomData(customData);
    }
}

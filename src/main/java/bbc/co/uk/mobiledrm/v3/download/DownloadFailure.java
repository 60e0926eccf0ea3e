/*
 * Carries a download failure's fixed FailureType plus an optional detail object whose type the
 * creator picks; info stays null until setInfo is called.
 */
package bbc.co.uk.mobiledrm.v3.download;

public class DownloadFailure<AdditionalInfo> {
    private final FailureType type;

    private AdditionalInfo info;

    public DownloadFailure(FailureType type) {
        this.type = type;
    }

    public void setInfo(AdditionalInfo info) {
        this.info = info;
    }

    public AdditionalInfo getInfo() {
        return info;
    }

    public FailureType getType() {
        return type;
    }
}

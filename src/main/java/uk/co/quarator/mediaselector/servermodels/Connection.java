/*
 * Holds one connection entry as a mutable bean with eight independent properties, each with a
 * getter and a setter. Nothing is validated or defaulted, so every property is null until set, and
 * each getter returns exactly what was last stored.
 */
package uk.co.quarator.mediaselector.servermodels;

public class Connection {
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    private String priority;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    private String protocol;

    public Integer getAuthExpiresOffset() {
        return authExpiresOffset;
    }

    public void setAuthExpiresOffset(Integer authExpiresOffset) {
        this.authExpiresOffset = authExpiresOffset;
    }

    /**
     * Boxed Integer, so it can be null. Unboxing it to an int when it has never been set throws a
     * NullPointerException.
     */
    private Integer authExpiresOffset;

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    private String supplier;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    private String href;

    public String getTransferFormat() {
        return transferFormat;
    }

    public void setTransferFormat(String transferFormat) {
        this.transferFormat = transferFormat;
    }

    private String transferFormat;

    public String getAuthExpires() {
        return authExpires;
    }

    public void setAuthExpires(String authExpires) {
        this.authExpires = authExpires;
    }

    private String authExpires;


    public void setDpw(String dpw) {
        this.dpw = dpw;
    }

    public String getDpw() {
        return dpw;
    }

    private String dpw;
}

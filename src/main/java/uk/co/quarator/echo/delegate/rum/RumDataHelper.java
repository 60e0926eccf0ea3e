/*
 * Mutable holder for the counter name, trace value and current media details that RumDelegate
 * copies into event labels.
 */
package uk.co.quarator.echo.delegate.rum;

class RumDataHelper{

    public String counterName = null;
    public String trace = null;
    public String mediaContentId = null;
    public String mediaAVType = null;
    public Boolean mediaIsOnDemand = null;
    public String mediaRetrievalType = null;
    public Long mediaLength = null;
    public Integer mediaBitrate = null;
    public String mediaCDN = null;

}

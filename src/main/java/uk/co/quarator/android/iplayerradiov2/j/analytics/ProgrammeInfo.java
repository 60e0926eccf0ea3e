/*
 * Captures a programme's id, tlec and station id in the form DownloadAnalytics sends them. A
 * Programme's id and station id are converted with stringValue, while a DownloadItemReader already
 * supplies them as strings.
 */
package uk.co.quarator.android.iplayerradiov2.j.analytics;

import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

class ProgrammeInfo {

    private final String programmeId;
    /**
     * The constructor overwrites this default only with a non-null tlec, so getTlec never returns
     * null and callers can call stringValue on it directly.
     */
    private TlecId tlec = TlecId.NULL;
    private final String stationId;

    private ProgrammeInfo(String programmeId, TlecId tlec, String stationId) {
        super();
        this.programmeId = programmeId;
        if (tlec != null) {
            this.tlec = tlec;
        }
        this.stationId = stationId;
    }

    public ProgrammeInfo(Programme programme) {
        this(programme.getId().stringValue(), 
             programme.getTlec(), 
             programme.getStationId().stringValue());
    }
    
    public ProgrammeInfo(DownloadItemReader item) {
        this(item.getId(), 
             item.getTlecId(), 
             item.getStationId());
    }

    public String getProgrammeId() {
        return programmeId;
    }

    public TlecId getTlec() {
        return tlec;
    }

    public String getStationId() {
        return stationId;
    }
    
}

/*
 * Holds one media entry's bitrate and connection list exactly as given to the constructor; both
 * getters return those same references, and the list is not copied here.
 */
package uk.co.quarator.mediaselector.servermodels;

import java.util.List;

/**
 * One media entry of a media selection: its bitrate in kbps and the connections it can be
 * played from. Either may be null when absent from the data.
 */
public class Media {
    private Integer bitrate;
    private List<Connection> connection;

    public Media(Integer bitrate, List<Connection> connections) {
        this.bitrate = bitrate;
        this.connection = connections;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public List<Connection> getConnections() {
        return connection;
    }
}

/*
 * Picks the first connection whose transfer format is DASH, or else the first connection in the
 * list.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import java.util.List;

import uk.co.quarator.mediaselector.servermodels.Connection;

class DashStreamPicker {

    private List<Connection> streams;

    public DashStreamPicker(List<Connection> streams) {
        this.streams = streams;
    }

    public Connection pickDashStream() {
        for (Connection stream : streams) {
            if (StreamingFormat.dash.toString().equals(stream.getTransferFormat())) {
                return stream;
            }
        }

        // With no DASH match the first entry wins, and an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return streams.get(0);
    }

}

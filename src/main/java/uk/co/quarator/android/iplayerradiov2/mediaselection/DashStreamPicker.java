package uk.co.quarator.android.iplayerradiov2.mediaselection;

import java.util.List;

import uk.co.quarator.mediaselector.c.b;

class DashStreamPicker {

    private List<b> streams;

    public DashStreamPicker(List<b> streams) {
        this.streams = streams;
    }

    /**
     * Returns the first dash stream, else the first in the list; an empty list throws.
     */
    public b pickDashStream() {
        for (b stream : streams) {
            if (StreamingFormat.dash.toString().equals(stream.d())) {
                return stream;
            }
        }

        return streams.get(0);
    }

}

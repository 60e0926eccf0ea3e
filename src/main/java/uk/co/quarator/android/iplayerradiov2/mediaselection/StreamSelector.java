/*
 * Chooses, from a list of media entries, the one whose bitrate is nearest a target, optionally
 * preferring entries that offer a DASH connection.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.mediaselector.servermodels.Connection;
import uk.co.quarator.mediaselector.servermodels.Media;

public final class StreamSelector {

    public static Media selectClosest(List<Media> streams, Bitrate bitrate) {
        Media chosenStream = null;
        int targetBitrate = bitrate.getKbps();
        // -1 marks that no candidate has been seen yet, since real differences are never negative.
        int minBitrateDifference = -1;

        for (Media stream : streams) {
            Integer averageBitrate = stream.getBitrate();

            if (averageBitrate != null) {
                int bitrateDifference = Math.abs(targetBitrate - averageBitrate);
                // The <= lets a later tie win: a target of 128 with 96 then 160 gives differences
                // of 32 and 32, so 160 is kept. Entries without a bitrate are skipped, and if none
                // is usable the result is null.
                if (minBitrateDifference == -1 || bitrateDifference <= minBitrateDifference) {
                    minBitrateDifference = bitrateDifference;
                    chosenStream = stream;
                }
            }
        }

        return chosenStream;
    }

    public static Media selectDashClosest(List<Media> streams, Bitrate bitrate) {
        List<Media> dashStreams = new ArrayList<Media>();

        for (Media stream : streams) {
            for (Connection connection : stream.getConnections()) {
                if (StreamingFormat.dash.toString().equals(connection.getTransferFormat())) {
                    dashStreams.add(stream);
                    break;
                }
            }
        }

        // If no entry has a DASH connection, all entries are considered instead.
        if (dashStreams.size() > 0) {
            return selectClosest(dashStreams, bitrate);
        } else {
            return selectClosest(streams, bitrate);
        }
    }

}

/*
 * Declares the entry type for a station's schedule, a plain holder that Gson can turn to and from
 * JSON.
 */
package uk.co.quarator.android.iplayerradio.model.schedule;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.model.ScheduleEpisode;

/**
 * A station's schedule; its entries are the broadcasts, each with its start, end and episode.
 * The widget stores lists of entries as JSON (ScheduleStore).
 */
public class Schedule {

    /**
     * Gson reads and writes the fields directly; the accessors are for app code.
     */
    public static class ScheduleEntry {
        /**
         * The start and end are kept as given; nothing checks that the end is after the start.
         */
        private Date start;
        private Date end;
        private ScheduleEpisode episode;

        public Date getStart() {
            return start;
        }

        public void setStart(Date start) {
            this.start = start;
        }

        public Date getEnd() {
            return end;
        }

        public void setEnd(Date end) {
            this.end = end;
        }

        public ScheduleEpisode getEpisode() {
            return episode;
        }

        public void setEpisode(ScheduleEpisode episode) {
            this.episode = episode;
        }
    }
}

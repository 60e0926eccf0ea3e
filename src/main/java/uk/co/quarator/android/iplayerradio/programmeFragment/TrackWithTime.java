package uk.co.quarator.android.iplayerradio.programmeFragment;

public class TrackWithTime {
}

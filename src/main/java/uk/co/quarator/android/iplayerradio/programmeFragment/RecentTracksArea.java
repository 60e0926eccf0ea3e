package uk.co.quarator.android.iplayerradio.programmeFragment;

public class RecentTracksArea extends android.widget.LinearLayout {
}

package uk.co.quarator.android.iplayerradio.programmeFragment;

public class SynopsisArea extends android.widget.LinearLayout {
}

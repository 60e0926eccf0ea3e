package uk.co.quarator.android.iplayerradio.view;

public class ExpandableSection extends android.widget.LinearLayout {
}

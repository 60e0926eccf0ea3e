package uk.co.quarator.android.iplayerradio.view;

public class RelativeLayout2 extends android.widget.RelativeLayout {
}

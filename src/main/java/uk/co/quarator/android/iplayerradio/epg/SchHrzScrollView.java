package uk.co.quarator.android.iplayerradio.epg;

public class SchHrzScrollView extends android.widget.HorizontalScrollView {
}

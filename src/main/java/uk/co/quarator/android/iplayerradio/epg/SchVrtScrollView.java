package uk.co.quarator.android.iplayerradio.epg;

public class SchVrtScrollView extends android.widget.ScrollView {
}

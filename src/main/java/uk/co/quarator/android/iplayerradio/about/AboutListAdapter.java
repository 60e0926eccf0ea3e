package uk.co.quarator.android.iplayerradio.about;

public class AboutListAdapter extends android.widget.BaseAdapter {
}

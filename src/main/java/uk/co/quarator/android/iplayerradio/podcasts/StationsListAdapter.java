package uk.co.quarator.android.iplayerradio.podcasts;

public class StationsListAdapter extends android.widget.BaseAdapter {
}

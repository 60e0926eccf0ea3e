package uk.co.quarator.android.iplayerradio.categories;

public class SearchResultsAdapter extends android.widget.BaseAdapter {
}

package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Station;

/**
 * The stations that have podcasts, one row each with the station's title.
 */
public class StationsListAdapter extends ArrayAdapter<Station> {

    public StationsListAdapter(Context context, List<Station> stations) {
        super(context, android.R.layout.simple_list_item_1, stations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        return row;
    }
}

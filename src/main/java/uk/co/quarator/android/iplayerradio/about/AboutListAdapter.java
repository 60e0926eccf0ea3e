/*
 * Adapts a list of pages to one-line rows, setting each row's title and a click handler that opens
 * the page's URL in a view intent.
 */
package uk.co.quarator.android.iplayerradio.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Page;

/**
 * The links of the about screen: each row shows a page's title and opens its URL.
 */
public class AboutListAdapter extends ArrayAdapter<Page> {

    private final Activity mActivity;

    public AboutListAdapter(List<Page> pages, Activity activity) {
        super(activity, android.R.layout.simple_list_item_1, pages);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and the click listener is replaced on every bind, so a
        // recycled row always opens the page it now shows rather than its old one.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
        final Page page = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(page.getTitle());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows for pages without a URL are still shown but do nothing when tapped.
                if (page.getUrl() != null) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
                }
            }
        });
        return row;
    }
}

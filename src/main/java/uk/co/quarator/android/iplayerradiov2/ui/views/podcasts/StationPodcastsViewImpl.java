/*
 * Inflates the station podcasts layout into this RelativeLayout and looks up its single
 * ErrorListView child once, in the constructor. showLoading is passed straight on to that list
 * view, and getGenericListView returns the same instance so callers fill and control it directly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.e.homefeed.HomeGenericView;

public final class StationPodcastsViewImpl extends RelativeLayout implements HomeGenericView {

    private ErrorListView genericListView;

    public StationPodcastsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationPodcastsViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_station_podcasts_view, this, true);

        // The lookup runs after inflation so the child exists, and the same list view is used for
        // the life of this view.
        genericListView = (ErrorListView) findViewById(R.id.generic_list_view);
    }

    @Override
    public void showLoading() {
        genericListView.showLoading();

    }

    @Override
    public ErrorListView getGenericListView() {
        return genericListView;
    }

}

/*
 * Header row for a podcast's episode list. It inflates its layout into this RelativeLayout, then
 * passes a title and an episode count straight to a title TextView and an ItemsAvailableView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastAllEpisodesHeaderView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ItemsAvailableView;

public final class PodcastAllEpisodesHeaderViewImpl extends RelativeLayout implements PodcastAllEpisodesHeaderView {
    private final TextView podcastTitle;
    private final ItemsAvailableView itemsAvailableView;

    public PodcastAllEpisodesHeaderViewImpl(Context context) {
        this(context, null, 0);
    }

    public PodcastAllEpisodesHeaderViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastAllEpisodesHeaderViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot true, the layout's views become children of this header, so the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.m_podcast_episodes_list_header_view, this, true);
        this.podcastTitle = (TextView) findViewById(R.id.podcast_title);
        this.itemsAvailableView = (ItemsAvailableView) findViewById(R.id.items_available_view);
    }

    @Override
    public void setTitle(String title) {
        podcastTitle.setText(title);
    }

    @Override
    public void setPodcastEpisodes(int num) {
        // The count goes to ItemsAvailableView unchanged, and how it is shown, including for zero,
        // is left to that view.
        itemsAvailableView.setEpisodesAvailable(num);
    }
}

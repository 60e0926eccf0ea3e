/*
 * One row of a podcast's episode list. It holds a title and a date label inside
 * ProgrammeCellTextViews, an image, and a playback-progress indicator. Clicks on the row go to an
 * EpisodeItemClickListener built with this view, which sits in the same package as the
 * package-private selection listener field. The row also holds an untyped controller object.
 * PodcastAllEpisodesViewImpl reads that controller back to push playback progress into rows whose
 * controller is an EpisodeItemController.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastAllEpisodesItemView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class PodcastAllEpisodesItemViewImpl extends RelativeLayout implements PodcastAllEpisodesItemView {
    private ProgrammeCellTextViews textViews;
    private ImageView imageView;
    private PlaybackProgressView listenedToIndicator;

    /**
     * Opaque to this class, and set and read by whoever binds the row. For example,
     * PodcastAllEpisodesViewImpl.updateProgress checks whether it is an EpisodeItemController.
     */
    private Object controller;

    /**
     * Package-private, and null until setOnItemSelectedListener runs.
     */
    OnEpisodeSelectedListener itemSelectedListener;

    public PodcastAllEpisodesItemViewImpl(Context context) {
        this(context, null, 0);
    }

    public PodcastAllEpisodesItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastAllEpisodesItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_podcast_episodes_list_item_view, this, true);

        textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
        imageView = (ImageView) findViewById(R.id.image);

        // The click listener is created with this row, not with the current selection listener,
        // which is still null here.
        setOnClickListener(new EpisodeItemClickListener(this));

        listenedToIndicator = (PlaybackProgressView)findViewById(R.id.listened_to_indicator);
    }

    @Override
    public void setTitle(String text) {
        textViews.setDisplayTitle(text);
    }

    @Override
    public void setPublishedDate(Date date) {
        // A new formatter is built per call. The pattern gives a two-digit day, an abbreviated
        // English month name and a four-digit year, whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String formattedDate = sdf.format(date);
        textViews.setLabel(formattedDate);
    }


    @Override
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // setImage shows the image at once. setImageWithFade leaves the visibility change to
        // ViewUtils.fadeIn.
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setImageWithFade(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        ViewUtils.fadeIn((View) imageView);
    }

    @Override
    public void setOnItemSelectedListener(OnEpisodeSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(Object controller) {
        this.controller = controller;
    }

    @Override
    public void setPlaybackProgress(float progress) {
        // Progress is passed through unchanged, and its valid range is whatever
        // PlaybackProgressView accepts.
        listenedToIndicator.setPlaybackProgress(progress);
    }
}

/*
 * Renders one podcast episode cell as a RelativeLayout inflated from its own layout, and meets the
 * PodcastAllEpisodesItemView contract. Titles and English-formatted publish dates are written into
 * TextViews, bitmaps go into an ImageView, and progress goes to a PlaybackProgressView. A
 * TrackListCellHelper built around this view is kept in step with drawable state changes and size
 * changes, and it draws an overlay after the children on every draw. An opaque controller object
 * is stored for whoever binds the cell, and taps become item selections through an
 * ItemClickListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.podcasts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastAllEpisodesItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListCellHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PodcastEpisodeModuleItemView extends RelativeLayout implements PodcastAllEpisodesItemView {

    private ImageView imageView;
    private final TrackListCellHelper cellHelper;
    /**
     * Opaque to this class: it is stored and returned untouched, and is null until setController
     * is called.
     */
    private Object controller;
    private PlaybackProgressView listenedToIndicator;

    public PodcastEpisodeModuleItemView(final Context context) {
        this(context, null);
    }

    public PodcastEpisodeModuleItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and a zero default style, so every
     * path inflates the layout before the lookups.
     */
    public PodcastEpisodeModuleItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_podcast_module_item_view, this, true);

        imageView = (ImageView) findViewById(R.id.image);
        // The helper receives this view, so its drawable state, size and overlay calls below all
        // refer to the same cell.
        cellHelper = new TrackListCellHelper(this);

        listenedToIndicator = (PlaybackProgressView)findViewById(R.id.listened_to_indicator);
    }

    @Override
    protected void drawableStateChanged() {
        // Super runs first so the view's drawable state is already updated when the helper reads
        // it.
        super.drawableStateChanged();
        cellHelper.updateDrawableState();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The helper gets the new width and height on each size change, before the next draw uses
        // them.
        cellHelper.resize(w, h);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the overlay is painted on top of every child view.
        cellHelper.drawOverlay(canvas);
    }


    @Override
    public void setTitle(final String title) {
        // The TextView is looked up again on each call rather than kept in a field.
        final TextView titleTextView = (TextView) findViewById(R.id.podcast_episode_title);
        titleTextView.setText(title);
    }

    @Override
    public void setPublishedDate(Date date){
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared.
        // Locale.ENGLISH fixes the month names regardless of device language, so day 5 of March
        // shows as "05 Mar" followed by the four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String formatted = format.format(date);
        final TextView subTitleTextView = (TextView) findViewById(R.id.published_date);
        subTitleTextView.setText(formatted);
    }

    @Override
    public void setImage(final Bitmap bitmap) {
        // Forces the image visible before setting the bitmap, so it shows even if it was hidden
        // earlier.
        imageView.setVisibility(VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageWithFade(final Bitmap bitmap) {
        // Unlike setImage, this does not set VISIBLE itself; showing the image is left to
        // ViewUtils.fadeIn.
        imageView.setImageBitmap(bitmap);
        ViewUtils.fadeIn((View) imageView);
    }

    @Override
    public void setOnItemSelectedListener(PodcastItemSelectedListener listener) {
        // A view holds only one click listener, so each call replaces the earlier wrapper built
        // from this view and the listener.
        setOnClickListener(new ItemClickListener(this, listener));
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(final Object controller) {
        this.controller = controller;
    }

    @Override
    public void setPlaybackProgress(float progress) {
        // The float is passed through unchanged; this class neither checks nor scales its range.
        listenedToIndicator.setPlaybackProgress(progress);
    }
}

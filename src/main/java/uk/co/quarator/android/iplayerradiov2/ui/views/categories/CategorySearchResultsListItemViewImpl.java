/*
 * Draws one row of category search results: a thumbnail, a ProgrammeCellTextViews block for title,
 * synopsis and label, and a playback-progress indicator. The constructor inflates the layout and
 * looks up these three children, which every setter below then writes to. The row also holds an
 * untyped controller object that callers fetch through getController, for example to push playback
 * progress into it. Station name and broadcast date both write the same label, so whichever setter
 * runs last decides what is shown. resetItem clears text and image and restores full opacity so
 * the row can be reused for another item.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.ContentItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.ItemSelectionListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class CategorySearchResultsListItemViewImpl extends RelativeLayout implements ContentItemView {

    private final ImageView imageView;
    private final ProgrammeCellTextViews textViews;
    private final PlaybackProgressView listenedToIndicator;
    /**
     * Untyped and null until setController is called; this class only stores and returns it.
     */
    private Object controller;

    public CategorySearchResultsListItemViewImpl(final Context context) {
        this(context, null);
    }

    public CategorySearchResultsListItemViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySearchResultsListItemViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_category_search_results_list_item_view, this, true);

        listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
        textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    public void setTitle(final String title) {
        textViews.setDisplayTitle(title);
    }

    @Override
    public void setSecondaryText(final String text) {
        textViews.setSynopsis(text);
    }

    @Override
    public void setStationName(final String stationName) {
        // Shares the label with setBroadcastDate, so a later date call replaces the station name.
        textViews.setLabel(stationName);
    }

    @Override
    public void setBroadcastDate(Date broadcastDate) {
        // A null date leaves the label empty, which also clears any station name shown there.
        String dateString = "";
        if (broadcastDate != null) {
            // The pattern gives a two-digit day, a three-letter month and a four-digit year;
            // Locale.ENGLISH keeps the month abbreviation in English whatever the device locale,
            // and a new formatter per call means no SimpleDateFormat instance is shared.
            final DateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            dateString = dateFormatter.format(broadcastDate);
        }
        textViews.setLabel(dateString);
    }

    @Override
    public void setImage(final Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageWithFade(final BitmapHolder image) {
        // The bitmap is set before the fade starts, so the fade reveals the new image rather than
        // the old one.
        imageView.setImageBitmap(image.getBitmap());
        ViewUtils.fadeIn(imageView);
    }

    @Override
    public void resetItem() {
        textViews.reset();
        imageView.setImageBitmap(null);
        // Puts alpha back to fully opaque in case a fade left it below 1, so a reused row does not
        // start half transparent.
        imageView.setAlpha(1f);
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(final Object newController) {
        controller = newController;
    }

    @Override
    public void setOnSelectedListener(final ItemSelectionListener listener) {
        // Replaces any earlier click listener on the whole row; the wrapper is given this row
        // along with the selection listener.
        setOnClickListener(new SearchResultSelectedClickListener(this, listener));
    }

    @Override
    public void setPlaybackProgress(final float progress) {
        listenedToIndicator.setPlaybackProgress(progress);
    }

}

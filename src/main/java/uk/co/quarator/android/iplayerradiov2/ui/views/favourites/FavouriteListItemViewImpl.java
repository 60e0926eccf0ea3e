/*
 * Shows one favourite as a list row, with title, synopsis, image and an episode count. It does not
 * inflate its own layout; it finds its child views in onFinishInflate, so the setters only work
 * after the XML has been inflated. Clicks on the row and on the delete button are wrapped in
 * listener objects that receive this row. The controller slot holds any object the caller
 * attaches.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteRemovedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DisplayUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ItemsAvailableView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class FavouriteListItemViewImpl extends RelativeLayout implements FavouriteListItemView {

    /**
     * Public fields, null until onFinishInflate has run.
     */
    public TextView title;
    public TextView synopsis;
    public ImageView image;
    private Button deleteButton;
    /**
     * Opaque to this view: it is stored and returned but never read here.
     */
    private Object controller;
    private ItemsAvailableView episodesAvailableView;

    public FavouriteListItemViewImpl(Context context) {
        this(context, null);
    }

    public FavouriteListItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouriteListItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        episodesAvailableView = (ItemsAvailableView) findViewById(R.id.items_available_view);
        synopsis = (TextView) findViewById(R.id.synopsis);
        image = (ImageView) findViewById(R.id.image);
        deleteButton = (Button) findViewById(R.id.delete_favourite_button);
        // In compact layout the synopsis stays hidden; setSynopsis still sets its text.
        if (DisplayUtils.isCompactLayout(getContext())) {
            synopsis.setVisibility(View.GONE);
        }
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
    public void setTitle(String title) {
        this.title.setText(title);
        // The delete button's accessibility label is built by formatting R.string.remove_favourite
        // with the title.
        deleteButton.setContentDescription(getResources().getString(R.string.remove_favourite, title));
    }

    @Override
    public void setEpisodeCount(int numberOfFavourites) {
        episodesAvailableView.setEpisodesAvailable(numberOfFavourites);
    }

    @Override
    public void setSynopsis(String synopsis) {
        this.synopsis.setText(synopsis);
    }

    @Override
    public void setImage(Bitmap image) {
        // A null bitmap makes the image INVISIBLE rather than GONE, so it keeps its space and the
        // row does not reflow.
        if (image == null) {
            this.image.setVisibility(INVISIBLE);
        }
        else {
            this.image.setVisibility(VISIBLE);
        }
        this.image.setImageBitmap(image);
    }

    @Override
    public void setImageWithFadeIn(Bitmap image) {
        setImage(image);
        // Forces the image visible even when the bitmap is null, overriding setImage's choice.
        this.image.setVisibility(VISIBLE);
        // Stops any running animation so the fade-in starts cleanly.
        this.image.clearAnimation();
        ViewUtils.fadeIn((View) this.image);
    }

    @Override
    public void setOnSelectedListener(FavouriteSelectedListener favouriteClickListener) {
        // Replaces any earlier row click listener; the wrapper gets this row so the callback can
        // tell which favourite was chosen.
        setOnClickListener(new FavouriteItemClickListener(this, favouriteClickListener));
    }

    @Override
    public void setOnRemovedListener(FavouriteRemovedListener favouriteRemovedListener) {
        // Each call replaces the delete button's listener.
        deleteButton.setOnClickListener(new FavouriteRemoveClickListener(this, favouriteRemovedListener));
    }
}

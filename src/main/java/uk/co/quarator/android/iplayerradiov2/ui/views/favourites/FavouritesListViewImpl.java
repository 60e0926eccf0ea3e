/*
 * Favourites list screen: a RecyclerView with loading, list, empty and error states, plus a sort
 * menu. setFavourites and showNoFavourites each create a new adapter sized to the item count.
 * setSortOrder and setListItemViewWillAppearListener forward to that adapter, so they must be
 * called after one of those two methods. The sort menu fades in with a non-empty list and fades
 * out when the list is empty.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesSortViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.SortClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class FavouritesListViewImpl extends RelativeLayout implements FavouritesListView {

    private final FailedToLoadViewImpl failedToLoadView;
    private final ProgressBar loadingSpinner;
    private final FavouritesSortViewImpl sortMenu;
    private final View noFavouritesView;
    private final RecyclerView favouritesList;
    /**
     * Null until setFavourites or showNoFavourites runs; it is replaced on each of those calls.
     */
    private FavouritesListAdapter adapter;

    public FavouritesListViewImpl(Context context) {
        this(context, null);
    }

    public FavouritesListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouritesListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_favourites_list, this, true);
        this.failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        this.loadingSpinner = (ProgressBar)findViewById(R.id.loading_spinner);
        this.sortMenu = (FavouritesSortViewImpl)findViewById(R.id.favourites_sort_menu);
        this.noFavouritesView = findViewById(R.id.no_favourites);
        this.favouritesList = (RecyclerView)findViewById(R.id.favourites_list);
        // Clears the will-not-draw flag so the list's own onDraw gets called.
        favouritesList.setWillNotDraw(false);
        favouritesList.setLayoutManager(createLayoutManager(context, attrs));
    }

    private LinearLayoutManager createLayoutManager(Context context, AttributeSet attrs) {
        // Orientation is read from the XML attributes; reverseLayout is false, so items run from
        // the start edge.
        return new LinearLayoutManager(context, OrientationHelper.getOrientation(context, attrs), false);
    }

    @Override
    public void setSortOrder(int sortOrder) {
        // Requires an adapter, so it must come after setFavourites or showNoFavourites.
        adapter.setSortOrder(sortOrder);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        // Any earlier error view is hidden before the switch.
        failedToLoadView.setVisibility(View.GONE);
        ViewUtils.crossFade(favouritesList, loadingSpinner);
    }

    @Override
    public void showError() {
        // The list is hidden at once and the spinner cross-fades to the error view.
        favouritesList.setVisibility(View.GONE);
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    @Override
    public void setFavourites(List<Favourite> favouritesList) {
        // The adapter receives only the count, not the Favourite objects. Because a new adapter is
        // made each time, a listener set on the previous adapter is dropped and has to be set
        // again.
        adapter = new FavouritesListAdapter(favouritesList.size());
        this.favouritesList.setAdapter(adapter);
        failedToLoadView.setVisibility(View.GONE);
        noFavouritesView.setVisibility(View.GONE);
        ViewUtils.crossFade(loadingSpinner, this.favouritesList);
        ViewUtils.fadeIn(sortMenu);
    }

    @Override
    public void showNoFavourites() {
        // A zero-sized adapter empties the list while the empty-state view is shown.
        adapter = new FavouritesListAdapter(0);
        this.favouritesList.setAdapter(adapter);
        failedToLoadView.setVisibility(View.GONE);
        ViewUtils.crossFade(loadingSpinner, noFavouritesView);
        // Sorting an empty list makes no sense, so the menu fades out.
        ViewUtils.fadeOut(sortMenu);
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener retryClickListener) {
        failedToLoadView.setRetryClickListener(retryClickListener);
    }

    @Override
    public void setListItemViewWillAppearListener(ItemEventListener<FavouriteListItemView> listItemViewWillAppearListener) {
        // Goes to the current adapter only; it must be set again after each setFavourites or
        // showNoFavourites.
        adapter.setListItemViewWillAppearListener(listItemViewWillAppearListener);
    }

    @Override
    public void setSortClickListener(SortClickListener sortClickListener) {
        sortMenu.setSortClickListener(sortClickListener);
    }

    @Override
    public void showSortMenu() {
        // Unlike setFavourites, which fades the menu in, this leaves the animation to the menu's
        // own show.
        sortMenu.show();
    }

    @Override
    public void hideSortMenu() {
        sortMenu.hide();
    }
}

/*
 * Inflates the favourites layout, keeps its generic list view with extra top padding, and returns
 * that list as an ErrorListView. setFavouritesItems opens a removal confirmation dialog. Its
 * delete button calls show on the given LoadingView and its cancel button calls hide on it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListViewImpl;

public final class FavouritesContainerViewImpl extends RelativeLayout implements FavouritesView {

    private final GenericListViewImpl listView;

    public FavouritesContainerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouritesContainerViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_favourites_view, this, true);
        // The cast needs the layout's generic_list_view to be a GenericListViewImpl; any other
        // type makes construction throw a ClassCastException.
        listView = (GenericListViewImpl) findViewById(R.id.generic_list_view);
        // getDimensionPixelOffset converts the dimension to whole pixels by truncating.
        listView.setListViewTopPadding(getResources().getDimensionPixelOffset(R.dimen.favourites_list_top_padding));
    }

    @Override
    public ErrorListView getFavouritesListView() {
        // Returns the same instance on every call, typed so that callers see only the
        // ErrorListView interface.
        return listView;
    }

    @Override
    public void setFavouritesItems(final LoadingView loadingView) {
        // A new dialog is built and shown on each call, so repeated calls open several dialogs.
        // Closing one with back or by touching outside calls neither button listener, so the
        // LoadingView is left as it was.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.remove_this_item)
                .setMessage(R.string.alert_dialog_favourites_message)
                .setPositiveButton(R.string.alert_dialog_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming removal shows the loading view.
                                loadingView.show();
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling hides the loading view.
                                loadingView.hide();
                            }
                        }).create().show();
    }
}

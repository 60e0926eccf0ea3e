/*
 * A container view that inflates the follows layout into itself, exposes the list inside it, and
 * on request asks the user, through a confirmation dialog, whether to remove an item. The dialog's
 * two buttons drive a loading view: confirming shows it and cancelling hides it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.follows;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsListHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListViewImpl;

public final class FollowsContainerViewImpl extends RelativeLayout implements FollowsListHolder{

    private final GenericListViewImpl listView;

    public FollowsContainerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowsContainerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching to this view makes the layout's children children of this RelativeLayout, so
        // the list lookup below can find them.
        LayoutInflater.from(context).inflate(R.layout.m_follows_view, this, true);

        listView = (GenericListViewImpl) findViewById(R.id.generic_list_view);
    }

    @Override
    public ErrorListView getFollowsListView() {return listView;}
    @Override
    public void setFollowsItems(final LoadingView loadingView) {

        // A new dialog is built and shown on every call, and the listeners only touch the given
        // loading view. Dismissing the dialog without pressing either button calls neither
        // listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.remove_this_item)
                .setMessage(R.string.alert_dialog_follows_message)
                .setPositiveButton(R.string.alert_dialog_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadingView.show();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadingView.hide();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}

/*
 * Base for the picker dialogs: the constructor creates an AlertDialogFragment, inflates the given
 * layout and installs it as the dialog content. Subclasses then look up their widgets in mView and
 * add buttons through mBuilder before a caller shows the dialog. Every show overload ends in the
 * fragment's show, using the tag "CustomPickerDialog" when no name is given.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import uk.co.quarator.android.iplayerradio.dialogfragments.AlertDialogFragment;

public abstract class CustomPickerDialogBuilder {

    protected Context mContext;
    protected AlertDialogFragment mDialogFragment;
    protected AlertDialogFragment.Builder mBuilder;
    protected View mView;

    protected CustomPickerDialogBuilder(Context context, int layoutId) {
        mContext = context;
        mDialogFragment = AlertDialogFragment.newInstance(mContext);
        mBuilder = mDialogFragment.getBuilder();
        // The layout is inflated without a parent because the dialog, not a view hierarchy here,
        // becomes its container.
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        mBuilder.setView(mView);
    }

    public void setTitle(String title) {
        mBuilder.setTitle(title);
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), "CustomPickerDialog");
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "CustomPickerDialog");
    }

    public void show(Activity activity, String name) {
        show(activity.getFragmentManager(), name);
    }

    public void show(FragmentManager fragmentManager, String name) {
        mDialogFragment.show(fragmentManager, name);
    }
}

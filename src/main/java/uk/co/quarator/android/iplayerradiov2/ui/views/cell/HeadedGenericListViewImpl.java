/*
 * Adds header callbacks to the generic list by looking up the same content view id as the parent
 * and using it as a HeaderAwareView; every header method is passed straight to it.
 * GenericCellHeaderView is a type variable of this class, not a concrete class, so the cast in
 * onFinishInflate is unchecked and fails only if the view is not a HeaderAwareView at all.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;

public class HeadedGenericListViewImpl<GenericCellHeaderView> extends GenericListViewImpl implements HeaderListView<GenericCellHeaderView> {

    HeaderAwareView<GenericCellHeaderView>  headedList;

    public HeadedGenericListViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadedGenericListViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The parent's lookups must run first so its own fields are set before this one is.
        super.onFinishInflate();
        headedList = (HeaderAwareView<GenericCellHeaderView>) findViewById(R.id.generic_list_content_view);
    }

    @Override
    public void setOnHeaderWillAppearListener(final HeaderAwareView.HeaderWillAppearListener<GenericCellHeaderView> headerWillAppearListener) {
        headedList.setOnHeaderWillAppearListener(headerWillAppearListener);
    }

    @Override
    public void onHeaderShown() {
        headedList.onHeaderShown();
    }

    @Override
    public void onHeaderHidden() {
        headedList.onHeaderHidden();
    }
}

/*
 * Adds a header to a paged list. Paging, loading and item display go to an inner PagedController,
 * while this class tracks whether a header listener has been supplied and tells the HeaderListView
 * to show or hide its header. The header counts as ready only after setHeaderListener is called.
 * That readiness is applied when a view attaches, and again whenever the listener is set while a
 * view is attached. Saved state bundles the readiness flag with the inner controller's state so
 * both come back together.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView.HeaderWillAppearListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;

public class HeaderPagedController<MODEL_TYPE extends UniqueId, HEADER_VIEW_TYPE> extends BaseViewController
{
    private final PagedController<MODEL_TYPE> pagedController;
    /**
     * Set only by setHeaderListener and cleared by hideHeader; decides whether an attaching view
     * shows its header.
     */
    private boolean headerReady = false;
    private HeaderWillAppearListener headerListener;

    public HeaderPagedController(Dependencies viewContext, MessageHandler messageBus, PageTaskFactory loader, CellBinder<MODEL_TYPE> itemSource, PlayQueueContext playQueueContext, boolean usePage)
    {
        pagedController = new PagedController<MODEL_TYPE>(viewContext, messageBus, loader, itemSource, playQueueContext, usePage);
    }

    @Override
    public void onViewInflated(Object view)
    {
        attachView((HeaderListView) view);
    }

    /**
     * Base bookkeeping runs first so hasView is true for the header calls below. The view's
     * header-appear callback is routed through the field, so a listener set later still receives
     * it.
     */
    public void attachView(final HeaderListView<HEADER_VIEW_TYPE> view)
    {
        super.onViewInflated(view);
        pagedController.attachView(view);

        if (headerReady)
        {
            view.onHeaderShown();
        }
        else
        {
            hideHeader();
        }

        view.setOnHeaderWillAppearListener(new HeaderWillAppearListener<HEADER_VIEW_TYPE>()
        {
            @Override
            public void onHeaderWillAppear(HEADER_VIEW_TYPE headerView)
            {
                // The view may ask for its header before any listener has been set; in that case
                // the call is dropped.
                if (headerListener != null)
                {
                    headerListener.onHeaderWillAppear(headerView);
                }
            }
        });
    }

    private void hideHeader()
    {
        headerReady = false;
        if (hasView())
        {
            ((HeaderListView) getView()).onHeaderHidden();
        }
    }

    /**
     * Setting the listener is what marks the header ready. If a view is already attached it is
     * told to show the header now; otherwise attachView does it later.
     */
    public void setHeaderListener(HeaderWillAppearListener<HEADER_VIEW_TYPE> headerListener)
    {
        this.headerListener = headerListener;
        headerReady = true;
        if (hasView())
        {
            ((HeaderListView) getView()).onHeaderShown();
        }
    }

    public void highlightItem(String itemId)
    {
        pagedController.highlightItem(itemId);
    }

    /**
     * Captures the flag and the inner controller's state at the moment it is built, so later
     * changes to the flag do not alter the saved value.
     */
    private class HeaderState
    {
        final boolean headerWasReady;
        final Object pagedState;

        public HeaderState()
        {
            headerWasReady = headerReady;
            pagedState = pagedController.getState();
        }
    }

    @Override
    public void onViewDestroyed()
    {
        super.onViewDestroyed();
        pagedController.onViewDestroyed();
    }

    @Override
    public void restoreState(Object state)
    {
        // A null state leaves the current readiness and inner state untouched.
        if (state != null)
        {
            HeaderState savedState = (HeaderState) state;
            headerReady = savedState.headerWasReady;
            pagedController.restoreState(savedState.pagedState);
        }
    }

    @Override
    public Object getState()
    {
        return new HeaderState();
    }

    public void setPlayQueueContext(PlayQueueContext playQueueContext)
    {
        pagedController.setPlayQueueContext(playQueueContext);
    }
}

/*
 * Keeps the list of models shown by one ErrorListView and switches that view between its spinner,
 * list, failed and no-results states through a ViewStateGate. When a view is bound with no items,
 * the controller marks the gate pending and asks its ListEmptyListener to load. setItems then
 * shows the items and starts the gate, while clearItems shows the no-results view. Cells are bound
 * on demand by position through the CellBinder, and the items, the cleared flag and the gate's
 * state outlive view destruction and are saved and restored as one snapshot.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ViewStateGate;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class ModelListController<MODEL_TYPE extends UniqueId> extends BaseViewController
{
    @SuppressWarnings("unused")
    private static final String TAG = "g";

    // Dependencies
    private final MessageHandler messageBus;
    private final ListEmptyListener emptyListener;
    private final CellBinder<MODEL_TYPE> binder;
    private final ViewStateGate stateController;

    // Current state
    private List<MODEL_TYPE> items = null;
    /**
     * When false, binding a view without items requests no load.
     */
    private boolean loadOnEmpty = true;
    /**
     * Set by every clearItems call, with or without a view, and reset by setItems; it lets
     * bindView show the no-results view again after the list was cleared.
     */
    private boolean clearedWhileDetached = false;


    public ModelListController(MessageHandler bus, CellBinder<MODEL_TYPE> binder, ListEmptyListener emptyListener, boolean loadOnEmpty,
                               Dependencies config)
    {
        this.messageBus = bus;
        this.binder = binder;
        this.emptyListener = emptyListener;
        this.loadOnEmpty = loadOnEmpty;
        // Gate callbacks: onStart (items shown) brings in the list, onStop (load released after a
        // failure) the failed view and onReady (load pending) the spinner, by the list views'
        // state names; each is skipped while no view is attached.
        this.stateController = new ViewStateGate(new ViewStateGate.GateListener()
        {
            @Override
            public void onStart()
            {
                if (hasView())
                    ((ErrorListView) getView()).showLoading();
            }

            @Override
            public void onStop()
            {
                if (hasView())
                    ((ErrorListView) getView()).showContent();
            }

            @Override
            public void onReady()
            {
                if (hasView())
                    ((ErrorListView) getView()).showError();
            }
        });
    }

    public void setItems(List<MODEL_TYPE> items)
    {
        clearedWhileDetached = false;
        this.items = items;
        showItems(items);
    }

    public void startLoading()
    {
        stateController.unpend();
    }

    public void clearItems()
    {
        items = null;
        clearedWhileDetached = true;
        // ErrorListView's state names as the list views implement them: showLoadingMore shows the
        // no-results view, showLoading the list, showContent the failed view, showError the
        // spinner (the gate below calls them so too).
        if (hasView())
            ((ErrorListView) getView()).showLoadingMore();
    }

    @Override
    public void onViewDestroyed()
    {
        // The items and flags are kept and only the gate is hidden, so a later bindView can show
        // the same list without loading again.
        super.onViewDestroyed();
        stateController.hide();
    }

    /**
     * The listener is asked to load again first, then the gate's refreshIfVisible runs.
     */
    private void onRetry()
    {
        emptyListener.onEmpty();
        stateController.refreshIfVisible();
    }

    @Override
    public void onViewInflated(Object view)
    {
        bindView((ErrorListView) view);
    }

    public void scrollToId(String id)
    {
        if (hasView())
        {
            int seriesPosition = indexOfId(id);
            if (seriesPosition >= 0)
                ((ErrorListView) getView()).setCurrentViewAtCenter(seriesPosition);
        }
    }

    /**
     * Linear scan that returns -1 when no items are set or when no unique id equals searchId, and
     * otherwise the position of the first match.
     */
    public int indexOfId(String searchId)
    {
        if (items == null)
            return -1;

        for (MODEL_TYPE item : items)
        {
            if (item.getUniqueId().equals(searchId))
                return items.indexOf(item);
        }
        return -1;
    }

    @Override
    public Object getState()
    {
        return new ModelListState(this);
    }

    @Override
    public void restoreState(Object savedState)
    {
        // A null state is ignored; because bindView reads these fields, restoring must come before
        // the view is bound for the saved list to appear without a new load.
        if (savedState != null)
        {
            ModelListState data = (ModelListState) savedState;
            clearedWhileDetached = data.clearedWhileDetached;
            items = data.items;
            stateController.restoreState(data.viewState);
        }
    }

    /**
     * A list that is set but empty still counts as having items, so bindView shows it instead of
     * requesting a load.
     */
    public boolean hasItems()
    {
        return items != null;
    }

    public int itemCount()
    {
        return (items != null) ? items.size() : 0;
    }

    public void bindView(ErrorListView view)
    {
        super.onViewInflated(view);

        stateController.show();

        // Cells ask for data by position; positions outside the current list, or any position
        // while items is null, leave the cell unbound, so with 3 items position 3 is skipped.
        view.setOnBindViewListener(new PagedListView.BindViewListener<ListScreenView>()
        {
            @Override
            public void onBindView(ListScreenView parent, ListPositionView cell)
            {
                int position = cell.getPosition();
                if (items != null && items.size() > position && position >= 0)
                    binder.bind(parent, items.get(position), cell);
            }
        });

        view.setRetryClickListener(new FailedToLoadView.RetryListener()
        {
            @Override
            public void onRetry()
            {
                ModelListController.this.onRetry();
            }
        });

        view.setGoToDownloadsClickListener(new FailedToLoadView.GoToDownloadsListener()
        {
            @Override
            public void onGoToDownloads()
            {
                messageBus.handle(new DownloadsSelectedMsg());
            }
        });

        // Drops any failed view left from before: the spinner shows until one of the cases below
        // (or a later setItems) sets the state.
        view.showError();
        // Four outcomes: no items with loadOnEmpty requests a load, any list that is set (even an
        // empty one) is shown, a cleared list shows no-results again, and otherwise the spinner
        // stays.
        if (items == null && loadOnEmpty)
        {
            stateController.markPending();
            emptyListener.onEmpty();
        }
        else if (items != null)
        {
            showItems(items);
        }
        else if (clearedWhileDetached)
        {
            clearItems();
        }
    }

    /**
     * setItems calls this even without a view, and then only the stored field changes; with a
     * view, the current and total counts are both set to the full size.
     */
    private void showItems(List<MODEL_TYPE> items)
    {
        if (hasView())
        {
            ((ErrorListView) getView()).setCurrentCount(items.size());
            ((ErrorListView) getView()).setTotalCount(items.size());
            // The no-results view goes; the spinner fades out and the list in.
            ((ErrorListView) getView()).hideLoadingMore();
            ((ErrorListView) getView()).showLoading();
            stateController.start();
        }
    }

    public interface ListEmptyListener
    {
        void onEmpty();
    }

    /**
     * Holds the same list reference as the controller, not a copy, together with the cleared flag
     * and the gate's saved state.
     */
    private class ModelListState
    {
        private final List<MODEL_TYPE> items;
        private final Object           viewState;
        private final boolean          clearedWhileDetached;

        public ModelListState(ModelListController<MODEL_TYPE> controller)
        {
            this.items = controller.items;
            this.clearedWhileDetached = controller.clearedWhileDetached;
            this.viewState = stateController.saveState();
        }
    }
}

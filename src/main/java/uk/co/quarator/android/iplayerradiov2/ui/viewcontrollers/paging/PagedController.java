/*
 * Runs a paged list screen. It owns an ItemListController for the item list and paging, a
 * PlayAllController fed with the same items, and a ViewStateGate whose callbacks switch the
 * ErrorListView between loading, content and error displays. Control starts in attachView, which
 * binds the list and calls updateView; that calls back onLoadMore, which runs a task from the
 * PageTaskFactory. On success the page passes through onPageLoaded to the play queue, the gate,
 * the list and the page listener, while failures post network or timeout messages and stop the
 * loading display. replaceLoader swaps the data source and rebuilds the list controller, and
 * results from an old loader or for a gone view are discarded.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RmsErrorException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TimeoutDataException;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.Condition;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ErrorDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NetworkErrorMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ViewStateGate;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ViewStateGate.GateListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ItemListController.ItemBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ItemListController.ItemMerger;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ItemListController.LoadMoreListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playall.PlayAllController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView.GoToDownloadsListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView.RetryListener;

public final class PagedController<MODEL_TYPE extends UniqueId> extends BaseViewController implements ItemBinder<ListScreenView, MODEL_TYPE>, LoadMoreListener
{
    private static final String TAG = "b";
    private final Dependencies viewContext;
    private final MessageHandler messageBus;
    private PageTaskFactory<MODEL_TYPE> loader;
    private PlayAllController<MODEL_TYPE> playQueue;
    private ItemListController<ListScreenView, MODEL_TYPE> listController;
    private final CellBinder<MODEL_TYPE> itemSource;
    private final ViewStateGate lifecycleGuard;
    private final TaskQueue settings;
    /**
     * Defaults to the NONE listener, which ignores every page.
     */
    private PageListener listener = PageListener.NONE;

    public interface PageListener
    {
        public static final PageListener NONE = new PageListener()
        {

            @Override
            public void onPageLoaded(int pageNumber)
            {
            }
        };

        void onPageLoaded(int page);
    }

    /**
     * Every public constructor ends here. When usePage is false, the play queue is the instance
     * from PlayAllController.getEmpty rather than a new controller. The list controller gets this
     * object as both load listener and item binder, so page requests and row binding come back
     * here.
     */
    PagedController(Dependencies viewContext, MessageHandler messageBus, PageTaskFactory loader, CellBinder<MODEL_TYPE> itemSource,
                    ItemMerger<MODEL_TYPE> itemMerger, PlayQueueContext playQueueContext, boolean usePage)
    {
        this.viewContext = viewContext;
        this.messageBus = messageBus;
        this.itemSource = itemSource;
        this.loader = loader;

        settings = viewContext.getConfigProvider();

        if (usePage)
        {
            this.playQueue = new PlayAllController<MODEL_TYPE>(viewContext, messageBus, playQueueContext);
        }
        else
        {
            this.playQueue = PlayAllController.getEmpty();
        }

        listController = new ItemListController<ListScreenView, MODEL_TYPE>(viewContext, this, itemMerger);
        listController.setItemBinder(this);

        // The gate's callbacks reach the view only while one is attached: onStart shows loading,
        // onStop shows content and onReady shows the error display.
        lifecycleGuard = new ViewStateGate(new GateListener()
        {
            @Override
            public void onStart()
            {
                if (hasView())
                {
                    ((ErrorListView) getView()).showLoading();
                }
            }

            @Override
            public void onStop()
            {
                if (hasView())
                {
                    ((ErrorListView) getView()).showContent();
                }
            }

            @Override
            public void onReady()
            {
                if (hasView())
                {
                    ((ErrorListView) getView()).showError();
                }
            }
        });
    }

    /**
     * Defaults usePage to true and uses the appending merger of the next constructor.
     */
    public PagedController(Dependencies viewContext, MessageHandler messageBus, PageTaskFactory loader, CellBinder<MODEL_TYPE> itemSource, PlayQueueContext playQueueContext)
    {
        this(viewContext, messageBus, loader, itemSource, playQueueContext, true);
    }

    public PagedController(Dependencies viewContext, MessageHandler messageBus, PageTaskFactory loader, CellBinder<MODEL_TYPE> itemSource, PlayQueueContext playQueueContext, boolean usePage)
    {
        // Default merger: each new page's items are appended as they arrive
        this(viewContext, messageBus, loader, itemSource, new ItemMerger<MODEL_TYPE>()
        {
            @Override
            public Iterable<MODEL_TYPE> merge(Iterable<MODEL_TYPE> originalList, Iterable<MODEL_TYPE> newList)
            {
                return newList;
            }
        }, playQueueContext, usePage);
    }

    /**
     * Takes a custom merger and defaults usePage to true.
     */
    public PagedController(Dependencies viewContext, MessageHandler messageBus, PageTaskFactory loader, CellBinder<MODEL_TYPE> itemSource, ItemMerger<MODEL_TYPE> itemMerger, PlayQueueContext playQueueContext)
    {
        this(viewContext, messageBus, loader, itemSource, itemMerger, playQueueContext, true);
    }

    public void updateItems(List<SortOption> layout)
    {
        playQueue.setSortOptions(layout);
    }

    public void updatePosition(int position)
    {
        playQueue.setSelectedSortIndex(position);
    }

    public void setPlayQueueContext(PlayQueueContext playQueueContext)
    {
        playQueue.setQueueContext(playQueueContext);
    }

    @Override
    public void onViewInflated(Object view)
    {
        attachView((ErrorListView) view);
    }

    /**
     * The list is attached before updateView, which on a fresh list requests page 1 through
     * onLoadMore. The retry button re-runs refresh, and the downloads button posts
     * DownloadsSelectedMsg.
     */
    public void attachView(final ErrorListView view)
    {
        super.onViewInflated(view);
        listController.attachView(view);
        lifecycleGuard.show();
        listController.updateView();
        view.setRetryClickListener(new RetryListener()
        {
            @Override
            public void onRetry()
            {
                refresh();
            }
        });
        view.setGoToDownloadsClickListener(new GoToDownloadsListener()
        {
            @Override
            public void onGoToDownloads()
            {
                messageBus.handle(new DownloadsSelectedMsg());
            }
        });
        view.show();
        playQueue.bindView(view);
    }

    @Override
    public void onViewDestroyed()
    {
        super.onViewDestroyed();
        listController.onViewDestroyed();
        lifecycleGuard.hide();
        playQueue.onViewDestroyed();
    }

    public void refresh()
    {
        // updateView either shows the end row and counts or, with no pages yet, requests page 1;
        // the gate is then asked to refresh if it is visible.
        listController.updateView();
        lifecycleGuard.refreshIfVisible();
    }

    @Override
    public void bind(ListScreenView view, MODEL_TYPE item, ListPositionView position)
    {
        itemSource.bind(view, item, position);
    }

    @Override
    public Object getState()
    {
        return new SavedState(this);
    }

    @Override
    public void restoreState(Object state)
    {
        if (state != null)
        {
            SavedState savedState = (SavedState) state;
            listController.restoreState(savedState.listState);
            lifecycleGuard.restoreState(savedState.headerState);
            playQueue.restoreState(savedState.footerState);
        }
    }

    /**
     * The loader field is set first, so any task still running from the old loader fails its
     * doWhile check and its page is dropped. The old list controller is reset, and the new one is
     * bound and asked to load page 1 if a view is attached.
     */
    public void replaceLoader(PageTaskFactory loader, ItemMerger<MODEL_TYPE> itemMerger)
    {
        this.loader = loader;
        detach();
        listController = new ItemListController<ListScreenView, MODEL_TYPE>(viewContext, this, itemMerger);
        listController.setItemBinder(this);
        if (hasView())
        {
            listController.attachView((PagedListView) getView());
            listController.updateView();
        }
    }

    /**
     * Resets the list and the gate. With a view attached, the list is also told the view is gone,
     * which clears its loading flag.
     */
    public void detach()
    {
        listController.reset();
        lifecycleGuard.reset();
        if (hasView())
        {
            listController.onViewDestroyed();
        }
    }

    /**
     * Snapshots the list, gate and play-queue states when built; restoreState hands them back in
     * the same order.
     */
    private class SavedState
    {
        final Object listState;
        final Object headerState;
        final Object footerState;

        public SavedState(PagedController<MODEL_TYPE> iPlayerRadioController)
        {
            listState = listController.getState();
            headerState = lifecycleGuard.saveState();
            footerState = playQueue.getState();
        }
    }

    private void onPageLoaded(Page<MODEL_TYPE> page, int pageNumber)
    {
        // Page 1 replaces the play queue's items, so a reload starts it afresh; later pages are
        // appended.
        if (pageNumber == 1)
        {
            playQueue.setItems(page.getModelList());
        }
        else
        {
            playQueue.addItems(page.getModelList());
        }
        // The gate is started before the list receives the page.
        lifecycleGuard.start();

        listController.onPageLoaded(page, pageNumber);
        PageListener l = listener;
        if (l != null)
        {
            l.onPageLoaded(pageNumber);
        }
    }

    public void highlightItem(String itemId)
    {
        listController.scrollToItem(itemId);
    }

    public void removeItem(String itemId)
    {
        // The item is dropped from both the list and the play queue so they stay in step.
        listController.removeItemById(itemId);
        playQueue.removeItem(itemId);
    }

    @Override
    public void onLoadMore(final int pageNumber)
    {

        // The gate is marked pending before the task starts; a failure unpends it.
        lifecycleGuard.markPending();
        loader.createPageTask(pageNumber, settings).doWhile(new Condition()
        {
            // The result is dropped once the view is gone or the loader has been replaced
            PageTaskFactory currentLoader = loader;

            @Override
            public boolean isTrue()
            {
                return hasView() && currentLoader == loader;
            }
        }).onException(new OnException()
        {
            @Override
            public void onException(Exception ex)
            {
                // Only RmsErrorException and TimeoutDataException post a message; any other
                // exception just ends the pending and loading states.
                if (ex instanceof RmsErrorException)
                {
                    messageBus.handle(new NetworkErrorMessage((RmsErrorException) ex));
                }
                else if (ex instanceof TimeoutDataException)
                {
                    messageBus.handle(new ErrorDetailMessage((TimeoutDataException) ex));
                }
                lifecycleGuard.unpend();
                listController.hideLoading();
            }
        }).whenFinished(new WhenFinished<Page<MODEL_TYPE>>()
        {
            @Override
            public void whenFinished(Page<MODEL_TYPE> page)
            {
                // pageNumber is the page that was requested, so the list records exactly that page
                // as loaded.
                onPageLoaded(page, pageNumber);
            }

        }).start();
    }
}

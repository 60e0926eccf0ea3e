/*
 * Keeps the growing list of items for a paged list view and decides when to ask for the next page.
 * PageState records the items, the next page number, the highest page loaded, and the loaded and
 * total counts. A LoadMoreListener is asked for pages and onPageLoaded feeds the results back; the
 * ItemMerger picks which new items are appended, and the ItemBinder fills each row the view asks
 * for. setItemBinder must be called before attachView. Scrolling triggers further loads until the
 * list is exhausted, and is held off while a load is in flight.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView.BindViewListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView.ViewScrollListener;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ItemListController<T_ITEM_VIEW, T_ITEM_MODEL extends UniqueId> extends BaseViewController
{

    private static final String TAG = "e";
    /**
     * True from the moment a page is requested until onPageLoaded, hideLoading, onViewDestroyed or
     * reset clears it; scroll-triggered loads are held off meanwhile.
     */
    private boolean loading = false;
    private PageState<T_ITEM_MODEL> pageState = new PageState<T_ITEM_MODEL>();
    private final LoadMoreListener loadMoreListener;
    private ItemBinder<T_ITEM_VIEW, T_ITEM_MODEL> itemBinder;
    private final ItemMerger<T_ITEM_MODEL> itemMerger;

    /**
     * Mutable paging bookkeeping that getState hands out and restoreState takes back as the same
     * object, not a copy. nextPage starts at 1, so hasPages is false until a page arrives.
     */
    private static class PageState<T_ITEM_MODEL>
    {
        private int nextPage = 1;
        private List<T_ITEM_MODEL> items = new ArrayList<T_ITEM_MODEL>();
        private int totalCount = 0;
        /**
         * Sum of raw page sizes as delivered, before merging, so it can exceed items.size when the
         * merger drops items. The end test compares this count with totalCount, not the list size.
         */
        private int loadedCount = 0;
        private boolean exhausted = false;
        private int maxPageLoaded = 0;
    }

    public interface LoadMoreListener
    {
        void onLoadMore(int pageNumber);
    }

    public interface ItemBinder<T_ITEM_VIEW, T_ITEM_MODEL>
    {
        void bind(T_ITEM_VIEW itemView, T_ITEM_MODEL model, ListPositionView pages);
    }

    public interface ItemMerger<T_ITEM_MODEL>
    {
        Iterable<T_ITEM_MODEL> merge(Iterable<T_ITEM_MODEL> originalList, Iterable<T_ITEM_MODEL> newList);
    }

    @Override
    public void onViewInflated(Object view)
    {
        attachView((PagedListView) view);
    }

    public ItemListController(Dependencies viewContext, LoadMoreListener loadMoreListener, ItemMerger<T_ITEM_MODEL> itemMerger)
    {
        super(viewContext);
        this.loadMoreListener = loadMoreListener;
        this.itemMerger = itemMerger;
    }

    public void setItemBinder(ItemBinder<T_ITEM_VIEW, T_ITEM_MODEL> itemBinder)
    {
        this.itemBinder = itemBinder;
    }

    public void attachView(final PagedListView view)
    {
        super.onViewInflated(view);
        // Throws IllegalStateException when no binder was set, before any listener can reach
        // bindItem with a null binder.
        checkItemBinder();
        attachListeners(view);
    }

    @Override
    public void onViewDestroyed()
    {
        // The flag is cleared because a request in flight may never report back once the view is
        // gone, which would otherwise block every later load.
        super.onViewDestroyed();
        loading = false;
    }

    private void checkItemBinder()
    {
        if (itemBinder == null)
        {
            throw new IllegalStateException("No item view factory set");
        }
    }

    private void bindItem(T_ITEM_VIEW itemView, int position, ListPositionView listPositionView)
    {

        // The view may ask for a row outside the current list, for example after removals; such
        // positions are logged and the row is left unbound.
        if (position >= 0 && position < pageState.items.size())
        {
            T_ITEM_MODEL model = getItem(position);
            itemBinder.bind(itemView, model, listPositionView);
        }
        else
        {
            Logger.error(TAG, "onItemWillAppear called with invalid position: " + (position) + " , state.programmeList: " + pageState.items);
        }
    }

    private T_ITEM_MODEL getItem(int position)
    {
        return pageState.items.get(position);
    }

    private boolean canLoadMore()
    {
        return !loading && !pageState.exhausted;
    }

    public void updateView()
    {
        // With pages already loaded, the end row is shown while more can be fetched and cleared
        // otherwise, and then the counts are pushed. On a fresh state the first page is requested
        // instead.
        if (hasPages())
        {
            if (canLoadMore())
            {
                ((PagedListView) getView()).showEnd();
            }
            else
            {
                ((PagedListView) getView()).clear();
            }
            updateCounts();
        }
        else
        {
            loadNextPage();
        }
    }

    private boolean hasPages()
    {
        // nextPage moves past 1 only in onPageLoaded, so this is true once any page has arrived.
        return pageState.nextPage > 1;
    }

    private void attachListeners(final PagedListView radioPagedListView)
    {
        radioPagedListView.setOnBindViewListener(new BindViewListener<T_ITEM_VIEW>()
        {
            @Override
            public void onBindView(T_ITEM_VIEW itemView, ListPositionView listPositionView)
            {
                bindItem(itemView, listPositionView.getPosition(), listPositionView);
            }
        });
        radioPagedListView.setOnViewScrollListener(new ViewScrollListener()
        {
            @Override
            public void onScrolled()
            {
                // Each scroll notification asks for the next page unless a request is already out
                // or the list is exhausted.
                if (canLoadMore())
                {
                    loadNextPage();
                }
            }
        });
    }

    private void appendPage(Page<T_ITEM_MODEL> page)
    {
        // onPageLoaded has already added this page to loadedCount and set totalCount, so
        // isLastPage below sees the new figures.
        mergeItems(page);
        if (hasView())
        {
            updateCounts();
        }

        // For example, with totalCount 45 and pages of 20, 20 and 5, loadedCount reaches 45 after
        // the third page and the list is marked exhausted. An empty page ends the list too, even
        // if the counts disagree.
        if (isLastPage() || page.isEmpty())
        {
            pageState.exhausted = true;
            if (hasView())
            {
                ((PagedListView) getView()).clear();
            }
        }
    }

    private void mergeItems(Page<T_ITEM_MODEL> page)
    {
        // The merger receives the current list and the new page and returns only what should be
        // appended; existing items are never replaced here.
        final Iterable<T_ITEM_MODEL> mergedList = itemMerger.merge(pageState.items, page.getModelList());

        for (T_ITEM_MODEL newItem : mergedList)
        {
            pageState.items.add(newItem);
        }
    }

    private boolean isLastPage()
    {
        return pageState.totalCount == pageState.loadedCount;
    }

    private void updateCounts()
    {
        ((PagedListView) getView()).setTotalCount(pageState.totalCount);
        // A total of zero makes the view show its loading-more state.
        if (pageState.totalCount == 0)
        {
            ((PagedListView) getView()).showLoadingMore();
        }
        ((PagedListView) getView()).setCurrentCount(pageState.items.size());
    }

    /**
     * Called from updateView and from scrolling, and needs an attached view because showEnd is
     * called on it. The page-number test below is the only check made here; for example, after
     * page 2 has loaded, maxPageLoaded is 2 and nextPage is 3, so page 3 is requested.
     */
    public void loadNextPage()
    {
        // Only the page right after the highest one loaded so far is requested
        if (pageState.nextPage == (pageState.maxPageLoaded + 1))
        {
            loadMoreListener.onLoadMore(pageState.nextPage);
            loading = true;
            ((PagedListView) getView()).showEnd();
        }
    }

    @Override
    public Object getState()
    {
        // Returns the live PageState, so later loads and reset also change what was saved.
        return pageState;
    }

    @Override
    public void restoreState(Object state)
    {
        if (state != null)
        {
            pageState = (PageState<T_ITEM_MODEL>) state;
        }
    }

    public void hideLoading()
    {
        // Used after a failed load: clearing the flag lets scrolling retry, and the end row is
        // cleared.
        loading = false;
        if (hasView())
        {
            ((PagedListView) getView()).clear();
        }
    }

    public void onPageLoaded(Page<T_ITEM_MODEL> page, int pageLoaded)
    {
        // maxPageLoaded only ever grows, while nextPage follows whichever page was just delivered.
        if (pageLoaded > pageState.maxPageLoaded)
        {
            pageState.maxPageLoaded = pageLoaded;
        }
        pageState.loadedCount += page.size();
        pageState.totalCount = page.getTotalCount();
        appendPage(page);
        loading = false;
        pageState.nextPage = pageLoaded + 1;
    }

    public void scrollToItem(String itemId)
    {
        if (hasView())
        {
            // Every item whose id matches is reported to the view through onItemsInserted at its
            // index.
            for (int i = 0; i < pageState.items.size(); i++)
            {
                if (pageState.items.get(i).getUniqueId().equals(itemId))
                {
                    ((PagedListView) getView()).onItemsInserted(i);
                }
            }
        }
    }

    public void removeItemById(String itemId)
    {
        // Nothing is removed while no view is attached. The view is told the index before the item
        // is taken out of the list, and emptying the list switches the view to its loading-more
        // state.
        if (hasView())
        {
            for (int i = 0; i < pageState.items.size(); i++)
            {
                T_ITEM_MODEL item = pageState.items.get(i);
                if (item.getUniqueId().equals(itemId))
                {
                    ((PagedListView) getView()).onItemsRemoved(i);
                    pageState.items.remove(item);
                    if (pageState.items.size() == 0)
                    {
                        ((PagedListView) getView()).showLoadingMore();
                    }
                }

            }
        }
    }

    /**
     * Resets the existing PageState in place rather than making a new one, so a state object
     * handed out earlier by getState is reset as well. An attached view is shown zero counts.
     */
    public void reset()
    {
        pageState.exhausted = false;
        pageState.items = new ArrayList<T_ITEM_MODEL>();
        pageState.totalCount = 0;
        pageState.loadedCount = 0;
        pageState.nextPage = 1;
        pageState.maxPageLoaded = 0;
        loading = false;
        if (hasView())
        {
            ((PagedListView) getView()).setCurrentCount(0);
            ((PagedListView) getView()).setTotalCount(0);
        }

    }

}

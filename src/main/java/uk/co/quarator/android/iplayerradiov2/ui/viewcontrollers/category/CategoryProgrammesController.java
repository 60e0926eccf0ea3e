/*
 * Shows a paged list of the programmes in one category, sorted by popularity, by release or from A
 * to Z, with sort options shown in the list for switching between them. The current sort order
 * decides which category search task each page request creates; changing the order swaps the paged
 * controller's loader and moves the sort selector. Tapping a cell sends an id message whose kind
 * depends on the programme type, scrolling sends the list position, and the play-all context
 * carries the category or subcategory selection. Saved state holds the id, the order and the list
 * state, and the list state is restored only when the order is unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByAzMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByPopularityMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByReleaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationScopedIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SubcategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ComponentBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.ImageLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.StatsActionListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ItemListController.ItemMerger;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption.SortAction;

public final class CategoryProgrammesController extends BaseViewController
{
    private final MessageHandler messageBus;
    private final Dependencies context;
    private String categoryId;
    private String parentCategoryId;
    /**
     * createSearchTask reads this at each page request, so a change affects only the pages
     * requested afterwards.
     */
    private SortOrder2 sortOrder;
    private final PagedController<Programme> programmeList;

    public CategoryProgrammesController(final Dependencies context,
                             final MessageHandler messageBus,
                             String categoryId,
                             final SortOrder2 sortOrder,
                             final ComponentBinder<Programme> componentBinder,
                             StatsReporter statsReporter,
                             final CellLabels labels,
                             String sectionId, String subCategory,  String parentCategoryId)
    {
        super(context);
        this.context = context;
        this.messageBus = messageBus;
        this.categoryId = categoryId;
        this.sortOrder = sortOrder;
        this.parentCategoryId = parentCategoryId;

        // The cell binder combines thumbnail loading, stats-click handling, image state keys,
        // playback progress and stats reporting for each programme cell.
        TopLevelBinder<Programme> cellBinder = new TopLevelBinder<Programme>(
                componentBinder,
                new ProgrammeThumbnailLoader(context),
                new StatsActionListener<Programme>()
                {
                    @Override
                    public void onStatsClicked(Programme programme)
                    {
                        // Episodes send ProgrammeIdMsg; brands and series send StationScopedIdMsg
                        // with the station id; any other type sends nothing.
                        switch (programme.getType())
                        {
                            case EPISODE:
                                sendMessage(new ProgrammeIdMsg(programme.getId()));
                                break;
                            case BRAND:
                            case SERIES:
                                sendMessage(new StationScopedIdMsg(programme.getId().stringValue(), programme.getStationId()));
                                break;
                        }

                    }
                },
                context.getUiDelegate(),
                new ImageLookup<Programme>()
                {
                    @Override
                    public ControllerStateKey imageFor(Programme programme)
                    {
                        // getClass() here returns the anonymous ImageLookup's class, so each key
                        // pairs that class with the programme's unique id.
                        return new ControllerStateKey(getClass(), programme.getUniqueId());
                    }
                },
                new PlaybackProgressProvider(context.getPlaybackStateService()),
                statsReporter);

        programmeList = new PagedController<Programme>(context, messageBus, createPageSource(), cellBinder, programmeMerger, createPlayQueueContext(categoryId, sectionId, subCategory));
        // The options are added in the order popular, release, A–Z, which matches the indexes 0, 1
        // and 2 that getSortOrderIndex returns.
        List<SortOption> sortOptions = new ArrayList<SortOption>();
        sortOptions.add(new SortOption(labels.getPopularLabel(), new SortAction()
        {
            @Override
            public void onSelected()
            {
                // The message is sent even when this order is already selected, but in that case
                // setSortOrder changes nothing.
                sendMessage(new SortByPopularityMessage());
                setSortOrder(SortOrder2.POPULAR);
            }
        }));
        sortOptions.add(new SortOption(labels.getReleaseLabel(), new SortAction()
        {
            @Override
            public void onSelected()
            {
                sendMessage(new SortByReleaseMessage());
                setSortOrder(SortOrder2.RELEASE);
            }
        }));
        sortOptions.add(new SortOption(labels.getAzLabel(), new SortAction()
        {
            @Override
            public void onSelected()
            {
                sendMessage(new SortByAzMessage());
                setSortOrder(SortOrder2.AZ);
            }
        }));
        programmeList.updateItems(sortOptions);
        // Moves the selector to the order passed to the constructor.
        programmeList.updatePosition(getSortOrderIndex());
    }

    private PlayQueueContextImpl createPlayQueueContext(String categoryId, String sectionId, String subCategory)
    {
        // A non-empty subcategory gives a subcategory context scoped under parentCategoryId; a
        // null or empty one falls back to the category and section context.
        if (subCategory != null && !subCategory.isEmpty())
        {
            return new PlayQueueContextImpl(subCategory, new SubcategorySelectedMsg(parentCategoryId,sectionId,subCategory), PlayQueueType.PLAYALL, false);
        }
        else
        {
            return new PlayQueueContextImpl(sectionId, new CategorySelectedMsg(categoryId, sectionId), PlayQueueType.PLAYALL, false);
        }
    }

    private void sendMessage(BaseMessage message)
    {
        messageBus.handle(message);
    }


    private int getSortOrderIndex()
    {
        int index;
        // A null sortOrder makes this enum switch throw NullPointerException; the default shares
        // the POPULAR branch.
        switch (sortOrder)
        {
            case RELEASE:
                index = 1;
                break;
            case AZ:
                index = 2;
                break;
            default:
            case POPULAR:
                index = 0;
                break;
        }
        return index;
    }

    public void setSortOrder(SortOrder2 sortOrder)
    {
        // Choosing the same order again does nothing, so the list is not reloaded.
        if (sortOrder != this.sortOrder)
        {
            this.sortOrder = sortOrder;
            // The new page source reads the updated sortOrder, so the pages loaded from now on
            // come from the matching search.
            programmeList.replaceLoader(createPageSource(), programmeMerger);
            programmeList.updatePosition(getSortOrderIndex());
        }
    }

    private PageTaskFactory createPageSource()
    {
        return new PageTaskFactory()
        {
            @Override
            public ServiceTask<Page<Programme>> createPageTask(int page, TaskQueue queue) { return createSearchTask(page); }
        };
    }

    @Override
    public void onViewInflated(Object view)
    {
        bindView((ErrorListView)view);
    }

    public void bindView(ErrorListView view)
    {
        // The base class takes the view before the list attaches to it.
        super.onViewInflated(view);
        programmeList.attachView(view);
        view.setScrollListener(new ScrollableListView.ScrollListener()
        {
            @Override
            public void onScrolled(int position)
            {
                // Every scroll reports its position on the message bus.
                messageBus.handle(new IndexSelectedMsg(position));
            }
        });
    }

    @Override
    public void onViewDestroyed()
    {
        super.onViewDestroyed();
        // The base controller lets go of the view first, then the list does.
        programmeList.onViewDestroyed();
    }

    private ServiceTask<Page<Programme>> createAzSearchTask(int page)
    {
        return context.getModelServices().getSearchServices().createCategorySearchAzTask(categoryId, page, context.getConfigProvider());
    }

    private ServiceTask<Page<Programme>> createLatestSearchTask(int page)
    {
        return context.getModelServices().getSearchServices().createCategorySearchLatestTask(categoryId, page, context.getConfigProvider());
    }

    private ServiceTask<Page<Programme>> createMostPopularSearchTask(int page)
    {
        return context.getModelServices().getSearchServices().createCategorySearchMostPopularTask(categoryId, page, context.getConfigProvider());
    }

    /**
     * RELEASE maps to the latest search and AZ to the A–Z search; every other value, POPULAR
     * included, maps to the most-popular search.
     */
    private ServiceTask<Page<Programme>> createSearchTask(int page)
    {
        if (sortOrder == SortOrder2.RELEASE)
        {
            return createLatestSearchTask(page);
        }
        else if (sortOrder == SortOrder2.AZ)
        {
            return createAzSearchTask(page);
        }
        else
        {
            return createMostPopularSearchTask(page);
        }
    }

    @Override
    public Object getState()
    {
        SavedState state = new SavedState();
        state.categoryId = categoryId;
        state.sortOrder = sortOrder;
        state.listState = programmeList.getState();
        return state;
    }

    @Override
    public void restoreState(Object state)
    {
        if (state != null)
        {
            SavedState savedState = (SavedState)state;
            // The id is restored before the list, so later page tasks search the saved category.
            categoryId = savedState.categoryId;
            // the saved list state only applies to the sort order it was taken with
            if (sortOrder == savedState.sortOrder)
            {
                programmeList.restoreState(savedState.listState);
            }
        }
    }

    public void selectProgramme(PlayableId id)
    {
        // The item is matched by the id's string value.
        programmeList.highlightItem(id.stringValue());
    }

    private static class SavedState
    {
        private String categoryId;
        private SortOrder2 sortOrder;
        private Object listState;
    }

    // each newly loaded page replaces the items shown so far
    private static ItemMerger<Programme> programmeMerger = new ItemMerger<Programme>()
    {
        @Override
        public Iterable<Programme> merge(Iterable<Programme> original, Iterable<Programme> changes) { return changes; }
    };


    /**
     * Supplies the int labels given to the three sort options, in popular, release, A–Z order.
     */
    public interface CellLabels
    {
        int getPopularLabel();
        int getReleaseLabel();
        int getAzLabel();
    }
}

/*
 * Shows one module of programmes related to a given programme, in one of three modes. Setting a
 * programme id fetches that programme and picks a tlec: its series tlec in SERIES mode, where the
 * module title is also set, or its own tlec in the other modes. The listener is told of that
 * choice, and then a page of programmes for the tlec is fetched. The loaded page has the current
 * programme removed and is capped at maxItems; the module is then shown, or hidden if nothing is
 * left. Both asynchronous steps check that the view is still bound and that the id they started
 * with is still current, and a deactivated list stops loading and showing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;

public final class ProgrammeListController extends BaseViewController<ModuleView>
{
    private static final String TAG = "c";

    private final CellBinder<Programme> itemBinder;
    private final ProgrammeServices programmeServices;
    /**
     * initialItems feeds the page offset in loadNextPage; maxItems caps how many programmes are
     * shown.
     */
    private final int initialItems;
    private final int maxItems;
    private final TaskQueue requestContext;
    private final MessageHandler messageBus;
    private SeeAllMessageFactory seeAllFactory;
    /**
     * Fixed for each instance. It decides which tlec of the loaded programme is followed, and it
     * is passed to the listener.
     */
    private final ListMode mode;

    /**
     * programmes is the full loaded page minus the current programme. visibleProgrammes is its
     * first maxItems items, and cells bind from visibleProgrammes by position.
     */
    private List<Programme> programmes = new ArrayList<Programme>();
    private List<Programme> visibleProgrammes = new ArrayList<Programme>();

    private PageLoader pageLoader;
    private ProgrammeId programmeId = ProgrammeId.NULL;
    private TlecId tlecId = TlecId.NULL;

    /**
     * Cleared only by deactivate. While it is false, selectTlec skips loading and showList does
     * nothing.
     */
    private boolean active = true;
    private ProgrammeListener listener = ProgrammeListener.NO_OP;

    @Override
    public void onViewInflated(ModuleView view)
    {
        bindView(view);
    }

    public ProgrammeListController(Dependencies dependencies, MessageHandler messageBus, CellBinder<Programme> itemBinder, SeeAllMessageFactory seeAllFactory, PageLoader pageLoader, int initialItems, int maxItems, ListMode mode)
    {
        this.messageBus = messageBus;
        this.itemBinder = itemBinder;
        this.seeAllFactory = seeAllFactory;
        this.pageLoader = pageLoader;
        this.programmeServices = dependencies.getModelServices().getProgrammeServices();
        this.requestContext = dependencies.getConfigProvider();
        this.initialItems = initialItems;
        this.maxItems = maxItems;
        this.mode = mode;
    }

    public void setListener(ProgrammeListener listener)
    {
        // Null is swapped for NO_OP, so code that calls the listener never needs a null check.
        if (listener != null)
        {
            this.listener = listener;
        }
        else
        {
            this.listener = ProgrammeListener.NO_OP;
        }
    }

    public ListMode getMode()
    {
        return mode;
    }

    public void setProgrammeId(ProgrammeId programmeId)
    {
        this.programmeId = programmeId;

        // Without a view the id is only stored, and bindView loads it later.
        if (hasView())
        {
            loadProgramme();
        }
    }

    public void bindView(ModuleView view)
    {
        super.onViewInflated(view);
        // Loads on every bind, so a restored programmeId is fetched again after the view is
        // recreated.
        if (programmeId != null)
        {
            loadProgramme();
        }
    }

    private void loadProgramme()
    {
        // The id is captured so the task can tell whether setProgrammeId changed it while the
        // request was running.
        final ProgrammeId capturedId = programmeId;
        ServiceTask<Programme> task = programmeServices.createProgrammeTask(programmeId, requestContext);
        task.doWhile(new ServiceTask.Condition()
        {
            @Override
            public boolean isTrue()
            {
                // False once the view is gone or another id has been set, so a late result for an
                // older id is not applied.
                return hasView() && capturedId != null && capturedId.equals(programmeId);
            }
        });
        task.whenFinished(new ServiceTask.WhenFinished<Programme>()
        {
            @Override
            public void whenFinished(Programme programme)
            {
                onProgrammeLoaded(programme);
            }

            private void onProgrammeLoaded(Programme programme)
            {
                if (mode == ListMode.SERIES)
                {
                    // In SERIES mode the programme's series tlec is followed and the module takes
                    // the series title; EPISODES and CLIPS follow the programme's own tlec.
                    selectTlec(programme.getSeriesTlec());
                    if (hasView())
                    {
                        getView().setModuleTitle(programme.getSeriesTitle());
                    }
                }
                else
                {
                    selectTlec(programme.getTlec());
                }
            }
        });
        task.onException(new ServiceTask.OnException()
        {
            @Override
            public void onException(Exception exception)
            {
                // On failure the module is hidden rather than showing an error.
                showEmptyState();
            }
        });
        task.start();
    }

    private void selectTlec(final TlecId tlecId)
    {
        // The listener is told before any loading starts. SeriesEpisodesSync can deactivate this
        // list inside this call, and the active check below then stops the page load.
        listener.onSelectionChanged(mode, tlecId);
        setTlecId(tlecId);

        if (hasView() && active)
        {
            loadNextPage();
        }
    }

    /**
     * A deactivated list hides its module and won't load pages or show a list again. Nothing
     * here sets active back to true.
     */
    void deactivate()
    {
        active = false;
        if (hasView())
        {
            getView().hideModule();
        }
    }

    boolean isActive()
    {
        return active;
    }

    private void setTlecId(TlecId tlecId)
    {
        // Null is stored as TlecId.NULL because loadNextPage tests for NULL by identity.
        if (tlecId == null)
        {
            this.tlecId = TlecId.NULL;
        }
        else
        {
            this.tlecId = tlecId;
        }
    }

    void loadNextPage()
    {
        // Captured so the validity check can compare it with the field when the page arrives.
        final TlecId currentTlecId = tlecId;
        if (currentTlecId != TlecId.NULL)
        {
            uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> task;
            // one item more than initially shown, as long as that stays within the limit
            int offset = initialItems;
            // Example: initialItems 5 and maxItems 8 give an offset of 6, while initialItems 9 and
            // maxItems 8 leave it at 9.
            if (offset <= maxItems)
            {
                offset++;
            }
            task = pageLoader.fetchPage(currentTlecId, offset);
            task.setOnModelLoadedListener(new ModelLoadedListener()
            {
                @Override
                public void onModelLoaded(Object model)
                {
                    // The listener hands back an Object, which is cast here to the page type the
                    // loader produces.
                    onPageLoaded((Page<Programme>) model);
                }

                public void onPageLoaded(Page<Programme> programmePage)
                {
                    List<Programme> programmeList = programmePage.getModelList();
                    onProgrammesLoaded(programmeList);
                }
            });
            task.setValidityChecker(new ValidityCheck()
            {
                @Override
                public boolean isValid()
                {
                    // A page for a tlec that has since been replaced, or one arriving when no view
                    // is bound, is not applied.
                    return hasView() && currentTlecId.equals(tlecId);
                }
            });

            task.setOnErrorListener(new ErrorListener()
            {
                @Override
                public void onError(BaseDataException exception)
                {
                    showEmptyState();
                }
            });

            task.enqueueAtFront(requestContext);
        }
    }

    private void onProgrammesLoaded(List<Programme> programmes)
    {
        // The programme being viewed is taken out first, so it is neither shown nor counted toward
        // maxItems.
        removeCurrentProgramme(programmes);

        this.programmes = programmes;
        this.visibleProgrammes = limitItems(this.programmes);
        // The listener hears of every load, even an empty one, and this is what lets
        // SeriesEpisodesSync compare the two lists.
        listener.onModeChanged(mode);

        if (visibleProgrammes.isEmpty())
        {
            showEmptyState();
        }
        else
        {
            showList();
        }
    }

    private void removeCurrentProgramme(List<Programme> programmes)
    {
        // Works on the loaded list itself, so that list must allow removal through its iterator.
        // Only the first matching id is removed.
        Iterator<Programme> it = programmes.iterator();
        while (it.hasNext())
        {
            Programme programme = it.next();
            if (programmeId != null && programmeId.equals(programme.getId()))
            {
                it.remove();
                break;
            }
        }
    }

    private List<Programme> limitItems(List<Programme> programmes)
    {
        // Example: 12 programmes with maxItems 10 give a subList view of the first 10, backed by
        // programmes; 7 programmes are returned unchanged.
        if (programmes.size() > maxItems)
        {
            return programmes.subList(0, maxItems);
        }
        return programmes;
    }

    List<Programme> getProgrammes()
    {
        return programmes;
    }

    private void showEmptyState()
    {
        if (hasView())
        {
            getView().hideModule();
        }
    }

    private void showList()
    {
        if (hasView() && active)
        {
            ModuleView view = getView();
            ScrollableListView listView = view.getRecyclerView();
            view.showModule();
            listView.setOnBindViewListener(new PagedListView.BindViewListener<ListScreenView>()
            {
                @Override
                public void onBindView(ListScreenView view, ListPositionView position)
                {
                    int index = position.getPosition();
                    // Negative positions are skipped; any other index is read straight from
                    // visibleProgrammes.
                    if (index >= 0)
                    {
                        Programme programme = visibleProgrammes.get(index);
                        itemBinder.bind(view, programme, position);
                    }
                }
            });
            int size = visibleProgrammes.size();
            // Total and current count are both set to the visible size, so no further paging is
            // set up here.
            listView.setTotalCount(size);
            listView.setCurrentCount(size);
            view.setSeeAllClickListener(new TapListener()
            {
                @Override
                public void onTap()
                {
                    // Uses tlecId as it stands at tap time, not as it was when the list was shown.
                    BaseMessage message = seeAllFactory.createSeeAllMessage(tlecId);
                    messageBus.handle(message);
                }
            });
        }
    }

    public void scrollToPlayable(PlayableId playableId)
    {
        if (hasView())
        {
            // The loop has no break, so if several programmes match, the last one ends up centred.
            for (int i = 0; i < visibleProgrammes.size(); i++)
            {
                Programme programme = visibleProgrammes.get(i);
                if (playableId.stringValue().equals(programme.getId().stringValue()))
                {
                    ModuleView view = getView();
                    view.getRecyclerView().setCurrentViewAtCenter(i);
                }
            }
        }
    }

    /**
     * The state holds the same list and id objects, not copies; visibleProgrammes may be a view
     * backed by programmes.
     */
    public ProgrammeListState createSavedState()
    {
        ProgrammeListState state = new ProgrammeListState();
        state.programmes = programmes;
        state.visibleProgrammes = visibleProgrammes;
        state.tlecId = tlecId;
        state.programmeId = programmeId;
        return state;
    }

    @Override
    public Object getState()
    {
        return createSavedState();
    }

    @Override
    public void restoreState(Object state)
    {
        if (state != null)
        {
            restoreFromState(state);
        }
    }

    /**
     * Only the fields are restored; the view is refreshed when bindView loads the programme again.
     */
    private void restoreFromState(Object state)
    {
        ProgrammeListState listState = (ProgrammeListState) state;
        programmes = listState.programmes;
        visibleProgrammes = listState.visibleProgrammes;
        tlecId = listState.tlecId;
        programmeId = listState.programmeId;
    }

    public enum ListMode
    {
        EPISODES, CLIPS, SERIES
    }

    interface ProgrammeListener
    {
        /**
         * Implemented by SeriesEpisodesSync. onSelectionChanged fires when a tlec is picked, and
         * onModeChanged fires after each page load.
         */
        ProgrammeListener NO_OP = new ProgrammeListener()
        {
            @Override
            public void onSelectionChanged(ListMode listMode, TlecId tlecId)
            {

            }

            @Override
            public void onModeChanged(ListMode listMode)
            {

            }
        };

        void onSelectionChanged(ListMode listMode, TlecId tlecId);

        void onModeChanged(ListMode listMode);
    }

    private static class ProgrammeListState
    {
        public ProgrammeId programmeId;
        List<Programme> programmes = new ArrayList<Programme>();
        List<Programme> visibleProgrammes = new ArrayList<Programme>();
        TlecId tlecId;
    }
}

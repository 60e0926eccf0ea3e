/*
 * Shows the programmes of one collection as a paged list with a title header, and makes that list
 * a play-all queue for the collection. Paging, binding and highlighting are handed to a
 * HeaderPagedController, and this controller supplies only the header title and the play queue
 * context. On each bindView it either reuses a collection title and id it already knows, from an
 * earlier load or from restoreState, or runs the injected collection task to learn them. getState
 * and restoreState carry the title, the id and the paged controller's state across view
 * recreation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.collection;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CollectionSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.collection.CollectionFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.CollectionProgrammesPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class CollectionViewController extends BaseViewController
{
    /**
     * Receives every view attach, destroy, highlight and state call; the context passed to the
     * constructor stays in force only until playCollection replaces it.
     */
    private HeaderPagedController<Programme, ListTitleView> playQueueController;
    private final ServiceTask<Collection> collectionTask;
    private String                        collectionTitle;
    /**
     * Set together with collectionTitle by playCollection or restoreState; while either is null,
     * the next bindView runs collectionTask again.
     */
    private CollectionId                  collectionId;

    public CollectionViewController(MutableDependencies config, CollectionFragment fragment,
                                    CollectionProgrammesPageLoader dataProvider, CellBinder<Programme> titleBinder,
                                    ServiceTask<Collection> collectionTask, PlayQueueContext context)
    {
        this.collectionTask = collectionTask;
        this.playQueueController = new HeaderPagedController<Programme, ListTitleView>(config, fragment, dataProvider, titleBinder, context, true);
    }

    @Override
    public void onViewInflated(Object view)
    {
        bindView((HeaderListView) view);
    }

    public void selectProgramme(String programmeId)
    {
        playQueueController.highlightItem(programmeId);
    }

    /**
     * The base call must come first because it records the view, so the hasView condition given to
     * the collection task is true.
     */
    public void bindView(HeaderListView view)
    {
        super.onViewInflated(view);

        playQueueController.attachView(view);

        // A rebind after restoreState, or after an earlier load, takes this branch and reapplies
        // the header and context without another fetch.
        if (collectionTitle != null && collectionId != null)
            playCollection(collectionId, collectionTitle);
        else
            loadCollection();
    }

    /**
     * Storing the id and title first lets later bindView and getState calls skip the fetch; the
     * listener captures title, so every header the paged controller reports gets this collection's
     * title.
     */
    private void playCollection(final CollectionId id, final String title)
    {
        this.collectionTitle = title;
        this.collectionId = id;
        playQueueController.setHeaderListener(new HeaderAwareView.HeaderWillAppearListener<ListTitleView>()
        {
            @Override
            public void onHeaderWillAppear(ListTitleView headerView)
            {
                headerView.setTitle(title);
            }
        });
        // The context labels the queue with the title, carries a CollectionSelectedMsg for this
        // id, and uses PLAYALL with the final flag false.
        playQueueController.setPlayQueueContext(new PlayQueueContextImpl(title, new CollectionSelectedMsg(id), PlayQueueType.PLAYALL, false));
    }

    private void loadCollection()
    {
        // The task's result is cast to Collection and passed to playCollection; the hasView
        // condition ties the task to the attached view, and exceptions go to
        // ServiceTask.nullOnException.
        collectionTask.whenFinished(new ServiceTask.WhenFinished()
        {
            @Override
            public void whenFinished(final Object results)
            {
                onCollectionLoaded((Collection) results);
            }

            public void onCollectionLoaded(Collection collection)
            {
                playCollection(collection.collectionId, collection.title);
            }
        }).doWhile(new ServiceTask.Condition()
        {
            @Override
            public boolean isTrue()
            {
                return hasView();
            }
        }).onException(ServiceTask.nullOnException).start();
    }

    @Override
    public void onViewDestroyed()
    {
        super.onViewDestroyed();
        playQueueController.onViewDestroyed();
    }

    @Override
    public Object getState()
    {
        return new CollectionState();
    }

    /**
     * A null state is ignored; because bindView reads collectionTitle and collectionId, this must
     * run before the view is bound for the saved collection to be reused rather than loaded again.
     */
    @Override
    public void restoreState(Object savedState)
    {
        if (savedState != null)
        {
            CollectionState state = (CollectionState) savedState;
            this.collectionTitle = state.title;
            this.collectionId = state.id;
            playQueueController.restoreState(state.playQueueState);
        }
    }

    /**
     * Field initializers run before the constructor body, so the id, the title and the paged
     * controller's state are all captured when getState builds the snapshot; later reassignment of
     * the controller's fields does not alter it.
     */
    private class CollectionState
    {
        private final CollectionId id    = collectionId;
        private final String title       = collectionTitle;
        private final Object playQueueState;

        public CollectionState()
        {
            playQueueState = playQueueController.getState();
        }
    }
}

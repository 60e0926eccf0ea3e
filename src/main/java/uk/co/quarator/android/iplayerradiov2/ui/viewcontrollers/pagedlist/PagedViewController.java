/*
 * Runs a paged list through a HeaderPagedController and, when My Radio is enabled, binds a
 * FeatureProgrammeController to the list header's follow button. The constructor wraps the given
 * PageTaskFactory, so every page task the presenter creates is a PageTask that forwards to the
 * real task. bindView attaches the presenter and then sets the header listener, while reportEvent
 * passes list-change results straight to the reporter. getState snapshots the saved query, the
 * page index and the presenter state, and restoreState writes them back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FeatureProgrammeController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class PagedViewController<MODEL_TYPE extends UniqueId> extends BaseViewController implements PagedController<MODEL_TYPE> {

    private final Dependencies controllerContext;
    private final MessageHandler messages;
    private final HeaderPagedController<MODEL_TYPE, FollowButtonView> pagedPresenter;
    /**
     * Owner declares no methods, and the value is stored as given.
     */
    private final Owner owner;
    private final FeatureProgrammeController reporter;
    private final TlecId tlecId;
    /**
     * Only restoreState assigns this; setQuery does not store its argument.
     */
    private String savedQuery;
    /**
     * Stays -1 until restoreState copies a page index from a saved state.
     */
    private int savedPageIndex = -1;

    @Override
    public void onViewInflated(Object view) {
        // The cast throws ClassCastException for any view that is not a HeaderListView.
        bindView((HeaderListView) view);
    }

    public PagedViewController(
            Dependencies controllerContext,
            MessageHandler messages,
            final PageTaskFactory<MODEL_TYPE> pageTaskFactory,
            TopLevelBinder<MODEL_TYPE> topLevelBinder,
            Owner owner,
            TlecId tlecId,
            PlayQueueContext playQueueContext
    ) {
        this.controllerContext = controllerContext;
        this.messages = messages;
        this.owner = owner;
        this.tlecId = tlecId;
        // Each page task from the caller's factory is wrapped, so the presenter's chained
        // whenFinished, doWhile and onException calls return the wrapper rather than the inner
        // task.
        PageTaskFactory<MODEL_TYPE> decoratedPageTaskFactory = new PageTaskFactory<MODEL_TYPE>() {
            @Override
            public ServiceTask<Page<MODEL_TYPE>> createPageTask(int position, TaskQueue dataSource) {
                return new PageTask(pageTaskFactory.createPageTask(position, dataSource));
            }
        };
        pagedPresenter = new HeaderPagedController<MODEL_TYPE, FollowButtonView>(controllerContext, messages, decoratedPageTaskFactory, topLevelBinder, playQueueContext, false);

        // Created once per controller, so the same reporter is rebound to each follow button that
        // appears.
        reporter = FeatureProgrammeController.create(controllerContext, messages);
    }

    private void reportPageView() {
        // When My Radio is disabled, no header listener is set here, so the follow button is never
        // bound to the reporter.
        if (controllerContext.getNavigationTarget().isMyRadioEnabled()) {
            pagedPresenter.setHeaderListener(new HeaderAwareView.HeaderWillAppearListener<FollowButtonView>() {
                @Override
                public void onHeaderWillAppear(FollowButtonView followButtonView) {
                    // The TLEC id is passed before the view is bound, and this repeats each time
                    // the header appears.
                    reporter.onTlecChanged(tlecId);
                    reporter.bindView(followButtonView);
                }
            });
        }
    }

    @Override
    public void reportEvent(TlecId tlecId, ListChangeResult listChangeResult) {
        reporter.onTlecResult(tlecId, listChangeResult);
    }

    @Override
    public void bindView(HeaderListView headerListView) {
        // Calls the superclass directly because this class's onViewInflated(Object) delegates back
        // to bindView, and calling it here would recurse without end.
        super.onViewInflated(headerListView);
        pagedPresenter.attachView(headerListView);
        reportPageView();
    }

    @Override
    public void onViewDestroyed() {
        // Base teardown runs first, then the presenter drops its view.
        super.onViewDestroyed();
        pagedPresenter.onViewDestroyed();
    }

    @Override
    public Object getState() {
        // SavedState's field initializers run in its constructor, so the returned object is a
        // snapshot taken now, including the presenter's current state.
        return new SavedState();
    }

    @Override
    public void restoreState(Object state) {
        // A null state leaves everything unchanged; any other object that is not a SavedState
        // fails the cast.
        if (state != null) {
            SavedState savedState = (SavedState) state;
            savedQuery = savedState.query;
            // Presenter state is restored from the same snapshot that getState built.
            pagedPresenter.restoreState(savedState.presenterState);
            savedPageIndex = savedState.pageIndex;
        }
    }

    @Override
    public void setQuery(String query) {
        // The query only highlights a matching item in the presenter.
        pagedPresenter.highlightItem(query);
    }

    /**
     * Holds copies of savedQuery and savedPageIndex taken at construction, not live views of this
     * controller's fields.
     */
    private class SavedState {
        private final String query = savedQuery;
        private final Object presenterState = pagedPresenter.getState();
        private final int pageIndex = savedPageIndex;
    }

    @Override
    public void setPlayQueueContext(PlayQueueContext playQueueContext) {
        pagedPresenter.setPlayQueueContext(playQueueContext);
    }

    private class PageTask implements ServiceTask<Page<MODEL_TYPE>> {
        private ServiceTask<Page<MODEL_TYPE>> wrappedTask;
        private WhenFinished<Page<MODEL_TYPE>> finishedCallback;

        public PageTask(ServiceTask<Page<MODEL_TYPE>> wrappedTask) {
            this.wrappedTask = wrappedTask;
        }

        @Override
        public ServiceTask<Page<MODEL_TYPE>> whenFinished(WhenFinished<Page<MODEL_TYPE>> callback) {
            // Because the callback is kept in a field, the forwarder always calls whichever
            // callback was given last.
            this.finishedCallback = callback;
            wrappedTask.whenFinished(new WhenFinished<Page<MODEL_TYPE>>() {
                @Override
                public void whenFinished(Page<MODEL_TYPE> result) {
                    if (finishedCallback != null) {
                        finishedCallback.whenFinished(result);
                    }
                }
            });
            // Returning the wrapper keeps further chained calls on it.
            return this;
        }

        @Override
        public ServiceTask<Page<MODEL_TYPE>> onException(OnException when) {
            // The exception handler and the loop condition go straight to the inner task without
            // wrapping.
            wrappedTask.onException(when);
            return this;
        }

        @Override
        public ServiceTask<Page<MODEL_TYPE>> doWhile(Condition doWhile) {
            wrappedTask.doWhile(doWhile);
            return this;
        }

        @Override
        public void start() {
            wrappedTask.start();
        }

    }

    /**
     * Marker type with no methods.
     */
    public interface Owner {
    }

}

/*
 * Shows a paged list through a HeaderPagedController whose header is a ListTitleView that displays
 * a title and a count label. The title comes from a ServiceTask<String>. The number comes from
 * each finished page's total count, which is captured by wrapping every page task in PageTask. The
 * two values can arrive in either order, so applyTitle and applyPageIndex each store their value
 * and set the header listener only once the other value is present. Title and page index survive
 * getState and restoreState, so a rebind with a known title skips the reload.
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
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class TitledPagedViewController<MODEL_TYPE extends UniqueId> extends BaseViewController implements PagedController<MODEL_TYPE> {

    private final TitleProvider owner;
    private final ServiceTask<String> titleSource;
    private final HeaderPagedController<MODEL_TYPE, ListTitleView> pagedPresenter;
    private String title;
    /**
     * -1 means no page result has arrived yet; after that it holds the total count reported by the
     * most recently finished page.
     */
    private int pageIndex = -1;

    @Override
    public void onViewInflated(Object view) {
        // The cast throws ClassCastException for any other view type.
        bindView((HeaderListView) view);
    }

    public TitledPagedViewController(
            Dependencies controllerContext,
            MessageHandler messages,
            final PageTaskFactory<MODEL_TYPE> pageTaskFactory,
            TopLevelBinder<MODEL_TYPE> topLevelBinder,
            TitleProvider owner,
            ServiceTask<String> titleSource,
            PlayQueueContext playQueueContext
    ) {
        this.owner = owner;
        this.titleSource = titleSource;
        // Wrapping every page task lets each finished page report its total count before the
        // presenter's own callback runs.
        PageTaskFactory<MODEL_TYPE> decoratedPageTaskFactory = new PageTaskFactory<MODEL_TYPE>() {
            @Override
            public ServiceTask<Page<MODEL_TYPE>> createPageTask(int position, TaskQueue dataSource) {
                return new PageTask(pageTaskFactory.createPageTask(position, dataSource));
            }
        };
        pagedPresenter = new HeaderPagedController<MODEL_TYPE, ListTitleView>(controllerContext, messages, decoratedPageTaskFactory, topLevelBinder, playQueueContext, false);

    }

    private void applyTitle(String title) {
        this.title = title;
        // A negative index means no page has finished, so the title is only cached until
        // applyPageIndex finds it.
        if (pageIndex < 0) {
            // wait for page result
        } else {
            showTitleAndIndex(title, pageIndex);
        }
    }

    private void applyPageIndex(int index) {
        this.pageIndex = index;
        // Example: a page that finishes with total count 12 while the title is still null only
        // stores 12; the later applyTitle then shows both.
        if (index < 0) {
            // no page index yet
        } else if (title == null) {
            // title not set yet, wait for set title
        } else {
            showTitleAndIndex(title, index);
        }
    }

    private void showTitleAndIndex(final String title, final int index) {
        // Each call sets a new listener with the title and index captured as finals, so the header
        // shows the values from the latest call when it next appears.
        pagedPresenter.setHeaderListener(new HeaderAwareView.HeaderWillAppearListener<ListTitleView>() {
            @Override
            public void onHeaderWillAppear(ListTitleView listTitleView) {
                listTitleView.setTitle(title);
                // A count of 0 shows only the title; owner.titleFor is asked for a label only when
                // the count is above 0.
                if (index > 0) {
                    listTitleView.setItemLabel(index, owner.titleFor(index));
                }
            }
        });
    }

    @Override
    public void bindView(HeaderListView headerListView) {
        super.onViewInflated(headerListView);
        pagedPresenter.attachView(headerListView);
        // A null title means it was never loaded or the load failed, so a failed load is tried
        // again on the next bind.
        if (title == null) {
            loadTitle();
        } else {
            // Reapplying a cached or restored title sets the header listener for the new view when
            // a page index is already known.
            applyTitle(title);
        }
    }

    private void loadTitle() {
        // The same titleSource instance is used on every call.
        titleSource.whenFinished(new ServiceTask.WhenFinished<String>() {
            @Override
            public void whenFinished(String result) {
                applyTitle(result);
            }
        }).doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // hasView() is given as the task's condition, tying the task to this controller
                // still having a view.
                return hasView();
            }
        }).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                // title is left unset
            }
        }).start();
    }

    @Override
    public void reportEvent(TlecId tlecId, ListChangeResult listChangeResult) {
        // no-op
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Base teardown runs first, then the presenter drops its view.
        pagedPresenter.onViewDestroyed();
    }

    @Override
    public Object getState() {
        // SavedState's field initializers run now, so the snapshot holds the current title, page
        // index and presenter state.
        return new SavedState();
    }

    @Override
    public void restoreState(Object state) {
        // Null leaves state untouched, and other types fail the cast. Restoring only sets title
        // and pageIndex; the header listener is set later, when bindView calls applyTitle.
        if (state != null) {
            SavedState savedState = (SavedState) state;
            title = savedState.title;
            pagedPresenter.restoreState(savedState.presenterState);
            pageIndex = savedState.pageIndex;
        }
    }

    @Override
    public void setQuery(String query) {
        pagedPresenter.highlightItem(query);
    }

    private class SavedState {
        private final String title = TitledPagedViewController.this.title;
        private final Object presenterState = pagedPresenter.getState();
        private final int pageIndex = TitledPagedViewController.this.pageIndex;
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
            // Because the callback is kept in a field, the forwarder always calls the most
            // recently given callback.
            this.finishedCallback = callback;
            wrappedTask.whenFinished(new WhenFinished<Page<MODEL_TYPE>>() {
                @Override
                public void whenFinished(Page<MODEL_TYPE> result) {
                    // The page's total count becomes pageIndex and is applied before the
                    // presenter's callback; result is dereferenced here, so it must be non-null.
                    applyPageIndex(result.getTotalCount());
                    if (finishedCallback != null) {
                        finishedCallback.whenFinished(result);
                    }
                }
            });
            return this;
        }

        @Override
        public ServiceTask<Page<MODEL_TYPE>> onException(OnException when) {
            // The exception handler and the loop condition pass straight to the inner task.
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
     * Supplies the item label shown beside the count in the header, keyed by that count.
     */
    public interface TitleProvider {
        String titleFor(int index);
    }

}

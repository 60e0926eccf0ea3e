/*
 * Keeps a follow button in line with whether the current tlec is followed. The tlec id and a
 * cached follow state are the shared state: setTlecId resets the cache when the id changes, and
 * refreshFollowState either fetches the state through FollowsService, reuses the cache, or hides
 * the button. View callbacks update the cache and post a FollowedMessage or TlecIdMessage on the
 * message handler with the current id. Async results are applied only while the same tlec is
 * current and a view is bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class FollowButtonController extends BaseViewController<FollowsActions> {

    /**
     * TlecId.NULL means no tlec, and the button is then disabled.
     */
    private TlecId tlecId = TlecId.NULL;
    /**
     * UNKNOWN means the next refresh must fetch; any other value is reused without starting a
     * task.
     */
    private FollowsService.FollowState followState = FollowsService.FollowState.UNKNOWN;
    private Dependencies host;
    /**
     * Its isAvailable() decides whether the follow state is fetched or the button is just hidden.
     */
    private DownloadQueue userSession;
    private FollowsService followsService;
    private TaskQueue deviceContext;
    private MessageHandler messageBus;

    public FollowButtonController(Dependencies host, MessageHandler messageBus) {
        this.host = host;
        this.userSession = host.getIdService();
        this.followsService = host.getModelServices().getFollowsService(userSession);
        this.deviceContext = host.getConfigProvider();
        this.messageBus = messageBus;
    }

    @Override
    public void onViewInflated(FollowsActions view) {
        bindView(view);
    }

    public void bindView(FollowsActions view) {
        // Stores the view first, because refreshFollowState below calls getView().
        super.onViewInflated(view);
        refreshFollowState();
        getView().setFollowsActionListener(createUnfollowedListener());
        getView().setFollowsCallback(createFollowedListener());
    }

    private FollowsActions.FollowsCallback createFollowedListener() {
        return new FollowsActions.FollowsCallback() {
            @Override
            public void onCallback() {
                followState = FollowsService.FollowState.FOLLOWED;
                // The cached state is set even when the view is not updated, so a later refresh
                // shows it.
                if (host.isReady()) {
                    getView().showFollows();
                }
                messageBus.handle(new FollowedMessage(tlecId));
            }
        };
    }

    private FollowsActions.FollowsActionListener createUnfollowedListener() {
        return new FollowsActions.FollowsActionListener() {
            @Override
            public void onFollowsAction() {
                followState = FollowsService.FollowState.NOT_FOLLOWED;
                getView().hideFollows();
                messageBus.handle(new TlecIdMessage(tlecId));
            }
        };
    }

    private void refreshFollowState() {
        if (tlecId.equals(TlecId.NULL)) {
            getView().setFollowsEnabled(false);
        } else {
            getView().setFollowsEnabled(true);
            if (userSession.isAvailable()) {
                if (followState == FollowsService.FollowState.UNKNOWN) {
                    fetchFollowState();
                } else {
                    applyFollowState(followState);
                }
            } else {
                getView().hideFollows();
            }
        }
    }

    private void fetchFollowState() {
        // Captured so the doWhile condition compares against the id current when this fetch
        // started; e.g. if setTlecId switches to another id mid-fetch, the check fails for the old
        // one.
        final TlecId currentTlec = tlecId;
        ServiceTask<FollowsService.FollowState> task = followsService.createIsFollowingTask(currentTlec, deviceContext);

        task.whenFinished(new ServiceTask.WhenFinished<FollowsService.FollowState>() {
            @Override
            public void whenFinished(FollowsService.FollowState followState) {
                onStateLoaded(followState);
            }

            public void onStateLoaded(FollowsService.FollowState followState) {
                applyFollowState(followState);
            }
        });

        task.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                handleFollowError(e);
            }
        });

        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return isCurrentTlec(currentTlec);
            }
        });

        task.start();
    }

    private void handleFollowError(Exception e) {
        // Not being logged in counts as not followed and is cached; other errors only hide the
        // button and leave the cache UNKNOWN, so the next refresh fetches again.
        if (e instanceof NotLoggedInException) {
            applyFollowState(FollowsService.FollowState.NOT_FOLLOWED);
        } else {
            showNotFollowing();
        }
    }

    private boolean isCurrentTlec(TlecId tlecId) {
        return hasView() && tlecId.equals(FollowButtonController.this.tlecId);
    }

    private void showNotFollowing() {
        if (hasView()) {
            getView().hideFollows();
        }
    }

    private void applyFollowState(FollowsService.FollowState followState) {
        this.followState = followState;
        if (hasView()) {
            // UNKNOWN matches no case: it is stored but the view is left unchanged.
            switch (followState) {
                case FOLLOWED:
                    getView().showFollows();
                    break;
                case NOT_FOLLOWED:
                    getView().hideFollows();
                    break;
            }
        }
    }

    public void onTlecResult(TlecId tlecId, ListChangeResult result) {
        // Only a SUCCESS for the tlec on screen shows the button; the cached state is not changed
        // here.
        if (isCurrentTlec(tlecId) && result == ListChangeResult.SUCCESS) {
            getView().showFollows();
        }
    }

    public void setTlecId(TlecId tlecId) {
        // Null is compared as TlecId.NULL, so setting the same id again keeps the cache: e.g.
        // FOLLOWED stays, and the refresh shows it without a fetch.
        if (!this.tlecId.equals(tlecId != null ? tlecId : TlecId.NULL)) {
            followState = FollowsService.FollowState.UNKNOWN;
        }
        if (tlecId != null) {
            this.tlecId = tlecId;
        } else {
            this.tlecId = TlecId.NULL;
        }
        // Without a view only the id is stored; bindView runs the refresh later.
        if (hasView()) {
            refreshFollowState();
        }
    }
}

/*
 * Tracks whether one programme is a favourite and whether its tlec is followed, and drives a promo
 * button from those two flags. Attaching a view runs two service queries one after the other,
 * favourite first and then following, chained through the private Callback, and redraws the button
 * once both have reported. Change events update a flag only when they name this programme or its
 * tlec, and they redraw only when that flag actually flips. The tap handler reads the flags at tap
 * time and posts a flags message or an open message, depending on whether the environment is
 * ready.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeFlagsMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeOpenMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class FollowButtonController extends BaseViewController {

    private final MessageHandler messageBus;
    private final Programme programme;
    private final Dependencies environment;
    private final FavouriteProgrammeService favouriteService;
    private final FollowsService followsService;
    private final TaskQueue taskExecutor;

    /**
     * Both start false. A favourite query that throws leaves isFavourite at its old value, so the
     * promo stays shown unless following is true.
     */
    private boolean isFavourite = false;
    private boolean isFollowing = false;

    public FollowButtonController(Dependencies environment, MessageHandler messageBus, Programme programme) {
        this.messageBus = messageBus;
        this.programme = programme;
        this.environment = environment;
        favouriteService = environment.getModelServices().getFavouriteProgrammeService(environment.getIdService());
        followsService = environment.getModelServices().getFollowsService(environment.getIdService());
        taskExecutor = environment.getConfigProvider();
    }

    public void attachView(PromoActions view) {
        // Calls the base class's inflation handling directly. This class's own onViewInflated
        // calls attachView, so calling it here would recurse.
        super.onViewInflated(view);
        // Following is queried only after the favourite query completes, and the button is drawn
        // only after both. If the following query throws, its error handler redraws the button
        // itself and this chain's final callback never runs.
        checkFavourite(new Callback() {
            @Override
            public void onComplete() {
                checkFollowing(new Callback() {
                    @Override
                    public void onComplete() {
                        updateButton();
                    }
                });
            }
        });
    }

    /**
     * Runs the same two-step query as attachView, but the final step posts a ProgrammeFlagsMessage
     * with the fresh flags instead of redrawing. If the following query throws, the button is
     * redrawn and no message is posted.
     */
    public void onToggleClicked() {
        checkFavourite(new Callback() {
            @Override
            public void onComplete() {
                checkFollowing(new Callback() {
                    @Override
                    public void onComplete() {
                        messageBus.handle(new ProgrammeFlagsMessage(programme.getId(), isFavourite, isFollowing));
                    }
                });
            }
        });
    }

    void onFavouriteChanged(ProgrammeId programme, ListOperation listOperation) {
        boolean oldState = isFavourite;
        // An event for any other programme leaves the flag unchanged.
        isFavourite = programme.equals(this.programme.getId()) ? listOperation == ListOperation.ADD : isFavourite;
        // Redraws only on a real change. For this programme, an ADD while already a favourite
        // leaves the flag true and skips updateButton; a REMOVE while a favourite sets it false
        // and redraws.
        if(oldState != isFavourite) {
            updateButton();
        }
    }

    void onFollowChanged(TlecId tlec, ListChange followUnfollowEvent) {
        boolean oldState = isFollowing;
        // Matched on the programme's tlec, not its id; an event for another tlec leaves the flag
        // unchanged.
        isFollowing = tlec.equals(this.programme.getTlec()) ? followUnfollowEvent == ListChange.ADD : isFollowing;
        if(oldState != isFollowing) {
            updateButton();
        }
    }

    private void updateButton() {
        if (hasView()) {
            final PromoActions view = (PromoActions) getView();
            // Either flag hides the promo; only a programme that is neither a favourite nor
            // followed shows it. For example, isFavourite false and isFollowing true leads to
            // hidePromo.
            if(isFavourite || isFollowing) {
                view.hidePromo();
            }else{
                view.showPromo();
            }
            // The listener is replaced on every redraw. It reads isFavourite and isFollowing when
            // tapped, so a tap after a flag change posts the current values, not those at install
            // time.
            view.setButtonClickListener(new TapListener() {

                @Override
                public void onTap() {
                    if(environment.isReady()) {
                        messageBus.handle(new ProgrammeFlagsMessage(programme.getId(), isFavourite, isFollowing));
                    }else{
                        messageBus.handle(new ProgrammeOpenMessage(programme.getId()));
                    }
                }
            });
        }
    }

    /**
     * Queries by the programme's tlec, not its id. Its error path redraws the button directly with
     * the flag unchanged and does not call the callback.
     */
    private void checkFollowing(final Callback callback) {
        followsService
                .createIsFollowingTask(programme.getTlec(), taskExecutor)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return hasView();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        updateButton();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<FollowsService.FollowState>() {

                    @Override
                    public void whenFinished(FollowsService.FollowState followState) {
                        deliver(followState);
                    }

                    void deliver(FollowsService.FollowState followState) {
                        // Any state other than FOLLOWED counts as not following.
                        isFollowing = followState == FollowsService.FollowState.FOLLOWED;
                        callback.onComplete();
                    }
                })
                .start();
    }

    /**
     * Unlike checkFollowing, an error here still calls the callback. The chain therefore carries
     * on to the following query with isFavourite unchanged.
     */
    private void checkFavourite(final Callback callback) {
        favouriteService
                .createIsFavouriteProgrammeTask(programme.getId(), taskExecutor)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return hasView();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        callback.onComplete();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<FavouriteProgrammeService.FavouriteProgrammeState>() {

                    @Override
                    public void whenFinished(FavouriteProgrammeService.FavouriteProgrammeState result) {
                        deliver(result);
                    }

                    void deliver(FavouriteProgrammeService.FavouriteProgrammeState state) {
                        // Any state other than FAVOURITE_PROGRAMME counts as not a favourite.
                        isFavourite = state == FavouriteProgrammeService.FavouriteProgrammeState.FAVOURITE_PROGRAMME;
                        callback.onComplete();
                    }
                })
                .start();
    }

    @Override
    public void onViewInflated(Object view) {
        attachView((PromoActions) view);
    }

    /**
     * Continuation that runs the favourite and following queries one after another, each step
     * resuming from the previous task's finish or error handler.
     */
    private interface Callback {
        void onComplete();
    }
}

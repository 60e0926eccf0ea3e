/*
 * Backs a programme actions view: on attach it fetches the programme, fills in the titles and
 * follow visibility, and wires the favourite and follow buttons. The favourited and followed flags
 * come from the constructor and are shown at once; each button tap posts a message on the bus,
 * flips its flag and updates the view. Only the two flags are kept across getState and
 * restoreState, and the programme itself is fetched again on each attach.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails;

import static uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.nullOnException;

import android.view.View;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.Condition;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStatusMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeActionsView;

public class ProgrammeViewController extends BaseViewController {

    private final Dependencies dataSource;
    private final MessageHandler messageBus;
    private final ProgrammeId programmeId;
    private final ProgrammeServices programmeServices;
    private final TaskQueue dataProvider;

    private Programme programme;
    private boolean favourited;
    private boolean followed;

    @Override
    public void onViewInflated(Object view) {
        attachView((ProgrammeActionsView) view);
    }

    public ProgrammeViewController(Dependencies dataSource,
            MessageHandler messageHandler, String programmeId, boolean isFavourite, boolean isFollowed) {
        this.dataSource = dataSource;
        this.messageBus = messageHandler;
        // Wraps the raw id string; it stays fixed for the controller's life.
        this.programmeId = new ProgrammeId(programmeId);
        this.favourited = isFavourite;
        this.followed = isFollowed;
        this.programmeServices = dataSource.getModelServices().getProgrammeServices();
        // Task queue from the config provider, passed to each programme task this controller
        // starts.
        this.dataProvider = dataSource.getConfigProvider();
    }

    public void attachView(ProgrammeActionsView view) {
        super.onViewInflated(view);
        // The doWhile condition ties the task to hasView(), and failures go to nullOnException.
        programmeServices.createProgrammeTask(programmeId, dataProvider)
                .whenFinished(new WhenFinished<Programme>() {
                    @Override
                    public void whenFinished(Programme programme) {
                        handleProgramme(programme);
                    }

                    private void handleProgramme(Programme result) {
                        bindProgramme(result, view);
                    }
                })
                .doWhile(new Condition() {
                    @Override
                    public boolean isTrue() {
                        return hasView();
                    }
                })
                .onException(nullOnException)
                .start();

        // Flags are set right after start() is called, without waiting for the fetch to finish.
        view.setFavourited(favourited);
        view.setFollowed(followed);
    }

    private void bindProgramme(Programme result, ProgrammeActionsView view) {
        view.setLabels(result.getDisplaySubtitle(), result.getDisplayTitle());

        // Follow is shown only when the programme has a tlec that is neither null nor TlecId.NULL.
        view.setFollowVisibility(result.getTlec() != null && result.getTlec() != TlecId.NULL);

        // Click listeners are attached only here, so neither button can toggle before a programme
        // has been bound.
        view.setFavouriteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        view.setFollowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        // Stored last; the toggles read this field to build their messages.
        programme = result;
    }

    protected void toggleFavourite() {
        // The message is chosen by the state before the flip: favourited posts
        // ProgrammeStatusMessage, not favourited posts ProgrammeSelectedMsg; the flag is then
        // inverted and pushed to the view.
        if (favourited) {
            messageBus.handle(new ProgrammeStatusMessage(programme));
        } else {
            messageBus.handle(new ProgrammeSelectedMsg(programme));
        }
        favourited = !favourited;
        ((ProgrammeActionsView) getView()).setFavourited(favourited);
    }

    protected void toggleFollow() {
        // Same pattern for follows: followed posts ProgrammeMessage, otherwise TlecProgrammeMsg,
        // both with the programme's tlec and the programme.
        if (followed) {
            messageBus.handle(new ProgrammeMessage(programme.getTlec(), programme));
        } else {
            messageBus.handle(new TlecProgrammeMsg(programme.getTlec(), programme));
        }

        followed = !followed;
        ((ProgrammeActionsView) getView()).setFollowed(followed);
    }

    /*
     * Holds the follow/favourite flags between getState and restoreState
     */
    private class SavedState {
        private final boolean favourited;
        private final boolean followed;

        /**
         * Reads the outer controller's flags when built, so the snapshot is fixed at getState
         * time.
         */
        public SavedState() {
            this.favourited = ProgrammeViewController.this.favourited;
            this.followed = ProgrammeViewController.this.followed;

        }
    }

    @Override
    public Object getState() {
        return new SavedState();
    }

    @Override
    public void restoreState(Object state) {
        // A null state leaves the constructor flags in place; otherwise both flags are restored
        // and pushed to the view, which must already be attached since getView() is cast and used
        // directly.
        if (state != null) {
            SavedState savedState = (SavedState) state;
            favourited = savedState.favourited;
            followed = savedState.followed;
            ((ProgrammeActionsView) getView()).setFavourited(favourited);
            ((ProgrammeActionsView) getView()).setFollowed(followed);
        }
    }
}

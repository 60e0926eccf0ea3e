/*
 * Presents the favourite and follow button area of a programme synopsis. bind only installs a view
 * factory; the button layout is inflated, and a FollowButtonController is created for the bound
 * programme, only when that factory's createView runs. Every other method forwards to that
 * controller, so refresh, unbind and the favourite and follow change events do nothing until
 * createView has run at least once.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ViewFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class FavouriteButtonPresenter implements ModelViewController.ModelListener<Programme> {

    private final MessageHandler messageBus;

    private Dependencies controllerEnvironment;
    /**
     * Null until createView runs. Each createView call replaces it with a new controller, so only
     * the most recently created one receives forwarded calls.
     */
    private FollowButtonController followController;

    public FavouriteButtonPresenter(Dependencies controllerEnvironment, MessageHandler messageBus) {
        this.controllerEnvironment = controllerEnvironment;
        this.messageBus = messageBus;
    }

    @Override
    public void bind(SynopsisView view, final Programme programme) {
        view.setSynopsisAction(new ViewFactory() {

            @Override
            public View createView(Context context, ViewGroup parent) {
                // attachToRoot is false, so the parent supplies only layout parameters. The
                // inflated root is cast to PromoActions, so the layout's root view must implement
                // that interface or the cast throws ClassCastException.
                View view = LayoutInflater.from(context).inflate(R.layout.add_to_my_radio_button_container, parent, false);
                followController = new FollowButtonController(controllerEnvironment, messageBus, programme);
                followController.attachView((PromoActions) view);
                return view;
            }
        });
    }

    @Override
    public void unbind() {
        if (followController != null) {
            followController.onViewDestroyed();
        }
    }

    /**
     * Reuses the controller's onToggleClicked, which queries both flags again and then posts a
     * flags message for the programme, rather than redrawing the button.
     */
    public void refresh() {
        if (followController != null) {
            followController.onToggleClicked();
        }
    }

    public void onFavouriteChanged(ProgrammeId programme, ListOperation listOperation) {
        if(followController != null) {
            followController.onFavouriteChanged(programme, listOperation);
        }
    }

    public void onFollowChanged(TlecId programme, ListChange followUnfollowEvent) {
        if(followController != null) {
            followController.onFollowChanged(programme, followUnfollowEvent);
        }
    }
}

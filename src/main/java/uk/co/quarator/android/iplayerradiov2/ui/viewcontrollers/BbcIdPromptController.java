/*
 * Controls a sign-in prompt view, turning its four call-to-action buttons into calls on the
 * download controller and the dismiss store, and into messages sent through the message handler.
 * attachView, which onViewInflated also reaches, records the view, runs the MSI action when the
 * prompt cannot be dismissed, and then configures the view. Sign-in and register pass the
 * dismissable flag and the current dismiss count to the download controller before sending their
 * messages. "Do it later" updates the dismiss store before reporting the count.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import uk.co.quarator.android.iplayerradiov2.application.msi.DismissStore;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiAction;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadController;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlainMessage;
import uk.co.quarator.android.iplayerradiov2.ui.contracts.msi.MsiView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi.DismissMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi.RegisterMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi.SignInMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi.WhySignInMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.util.TimeSource;

public class BbcIdPromptController extends BaseViewController<MsiView> {

    private final DismissStore dismissStore;
    private MessageHandler messageHandler;
    private TimeSource timeSource;
    private MsiView.CtaListener ctaListener;
    private DownloadController downloadController;
    private boolean isDismissable;
    private MsiAction msiAction;

    public BbcIdPromptController(MessageHandler messageHandler, boolean isDismissable, DismissStore dismissStore, TimeSource timeSource, DownloadController downloadController, MsiAction msiAction) {
        this.messageHandler = messageHandler;
        this.isDismissable = isDismissable;
        this.dismissStore = dismissStore;
        this.timeSource = timeSource;
        this.downloadController = downloadController;
        this.msiAction = msiAction;
    }

    public void attachView(MsiView msiView) {
        // Calls the base class directly; calling this class's onViewInflated would re-enter
        // attachView.
        super.onViewInflated(msiView);
        if(!isDismissable){
            // Runs only for a non-dismissable prompt, on every attach, before the listener is
            // installed.
            msiAction.perform();
        }
        configureView();
    }

    private void configureView() {
        MsiView msiView = getView();

        // Lets the view show or hide its dismiss option.
        msiView.setDismissable(isDismissable);

        ctaListener = new MsiView.CtaListener() {
            @Override
            public void onSignInClicked() {
                downloadController.signInWithCredits(isDismissable, dismissStore.getDismissCount());
                messageHandler.handle(new SignInMessage());
            }

            @Override
            public void onRegisterClicked() {
                downloadController.registerWithCredits(isDismissable, dismissStore.getDismissCount());
                messageHandler.handle(new RegisterMessage());
            }

            @Override
            public void onDoItLaterClicked() {
                // The time is stored before the dismissal is recorded, and the count sent in
                // DismissMessage is read after recordDismiss, so it includes whatever that call
                // changed.
                dismissStore.setLastDismissTime(timeSource.currentTimeMillis());
                dismissStore.recordDismiss();
                messageHandler.handle(new DismissMessage(dismissStore.getDismissCount()));
                // A PlainMessage follows the DismissMessage on every "do it later".
                messageHandler.handle(new PlainMessage());
            }

            @Override
            public void onWhySignInClicked() {
                messageHandler.handle(new WhySignInMessage());
            }
        };

        msiView.setBBCIdCTAListener(ctaListener);
    }

    @Override
    public void onViewInflated(MsiView msiView) {
        attachView(msiView);
    }
}

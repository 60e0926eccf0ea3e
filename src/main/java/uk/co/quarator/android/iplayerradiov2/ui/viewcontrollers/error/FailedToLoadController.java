/*
 * Shows the failed-to-load view and turns its go-to-downloads tap into a DownloadsSelectedMsg on
 * the message bus.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error;

import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public final class FailedToLoadController extends BaseViewController {

    private final MessageHandler messageBus;

    @Override
    public void onViewInflated(Object view) {
        // Casts to the concrete view class, so any other view type throws ClassCastException.
        bindView((FailedToLoadViewImpl) view);
    }

    public FailedToLoadController(MessageHandler messageBus){
        this.messageBus = messageBus;
    }

    public void bindView(FailedToLoadViewImpl view) {
        super.onViewInflated(view);
        // A null view is still registered with the base class but gets no show call and no
        // listener.
        if (view != null) {
            view.show();
            view.setGoToDownloadsClickListener(new FailedToLoadView.GoToDownloadsListener() {
                @Override
                public void onGoToDownloads(){
                    messageBus.handle(new DownloadsSelectedMsg());
                }
            });
        }
    }
}

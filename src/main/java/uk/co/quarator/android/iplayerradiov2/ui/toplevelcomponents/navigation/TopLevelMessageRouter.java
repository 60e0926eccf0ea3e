/*
 * Connects app-wide bus messages to navigation: at construction it registers handlers with the
 * host modal fragment, and each handler, when its message arrives, calls one method on the
 * StackNavigator given through setNavigator. The navigator is read only when a handler runs, so
 * setNavigator must be called before the first such message is delivered, and a later call
 * redirects every handler at once. Registration goes through the public registerHandler, which
 * other code can also use to add handlers on the same host.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.navigation;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClearHistoryMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowEpisodesMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ModalFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin.PinDialog;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search2.SearchInputController;

public final class TopLevelMessageRouter {

    private static final String TAG = TopLevelMessageRouter.class.getSimpleName();
    private StackNavigator navigator;
    private ModalFragment host;

    /**
     * Handlers are registered here, before any navigator has been set.
     */
    public TopLevelMessageRouter(ModalFragment host) {
        this.host = host;
        registerHandlers();
    }

    /**
     * Can be called again; every handler reads the field when it runs, so it always uses the
     * latest value.
     */
    public void setNavigator(StackNavigator navigator) {
        this.navigator = navigator;
    }

    private void registerHandlers() {
        registerHandler(ShowProgrammeMessage.class, new MessageBus.Handler2<ShowProgrammeMessage>() {
            @Override
            public void handle(ShowProgrammeMessage message) {
                // The two programme messages differ only in target: this one calls showProgramme
                // and the ProgrammeIdMsg handler below calls openProgramme, both with an empty
                // link.
                navigator.showProgramme(message.getProgrammeId(), LinkFactory.createEmptyLink());
            }
        });

        registerHandler(ProgrammeIdMsg.class, new MessageBus.Handler2<ProgrammeIdMsg>() {
            @Override
            public void handle(ProgrammeIdMsg message) {
                navigator.openProgramme(message.getProgrammeId(), LinkFactory.createEmptyLink());
            }
        });

        registerHandler(ViewAllEpisodesMsg.class, new MessageBus.Handler2<ViewAllEpisodesMsg>() {
            @Override
            public void handle(ViewAllEpisodesMsg message) {
                // All-episodes goes through openTlec with an empty link, while all-clips below
                // uses showTlec, which takes no link.
                navigator.openTlec(message.getTlecId(), LinkFactory.createEmptyLink());
            }
        });

        registerHandler(ViewAllClipsMsg.class, new MessageBus.Handler2<ViewAllClipsMsg>() {
            @Override
            public void handle(ViewAllClipsMsg message) {
                navigator.showTlec(message.getTlecId());
            }
        });

        // The two helper groups add four more message types on the same host.
        registerListHandlers();
        registerMiscHandlers();
    }

    public <T extends BaseMessage> void registerHandler(Class<T> type,
                                                        MessageBus.Handler2<T> handler) {
        // Forwards type and handler unchanged to the host's registerHandler.
        host.registerHandler(type, handler);
    }

    private void registerListHandlers() {
        registerHandler(ShowEpisodesMessage.class, new MessageBus.Handler2<ShowEpisodesMessage>() {
            @Override
            public void handle(ShowEpisodesMessage message) {
                // A ShowEpisodesMessage opens the download settings screen.
                navigator.showDownloadSettings();
            }
        });
    }

    private void registerMiscHandlers() {
        registerHandler(ClearHistoryMessage.class, new MessageBus.Handler2<ClearHistoryMessage>() {
            @Override
            public void handle(ClearHistoryMessage message) {
                // A ClearHistoryMessage opens parental guidance settings, and an unlocked PIN
                // below opens the modify screen.
                navigator.showParentalGuidanceSettings();
            }
        });

        registerHandler(PinDialog.PinUnlockedMessage.class, new MessageBus.Handler2<PinDialog.PinUnlockedMessage>() {
            @Override
            public void handle(PinDialog.PinUnlockedMessage message) {
                navigator.showParentalGuidanceModify();
            }
        });

        registerHandler(SearchInputController.SearchMessage.class, new MessageBus.Handler2<SearchInputController.SearchMessage>() {
            @Override
            public void handle(SearchInputController.SearchMessage message) {
                // A search message returns the stack to settings.
                navigator.returnToSettings();
            }
        });
    }
}

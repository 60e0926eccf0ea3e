/*
 * Entry activity for deep links and play-from-search intents. It waits until the app config is
 * loaded, then sets its layout and registers its @Subscribe methods on a private MessageBus.
 * Messages reaching handle are dispatched to those methods. Each one starts the matching
 * MainActivity view with the referrer and popup flag, then finishes this activity. A URL message
 * is the exception: it hands its text to the playback engine's search instead.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.deeplink;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigLoadingScreen;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivityDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class DeepLinkReceiverActivity extends FragmentActivity implements MessageHandler {

    private static final String TAG = DeepLinkReceiverActivity.class.getCanonicalName();

    private MainActivityDelegate navigator;

    private MessageBus messageBus;

    private Dependencies contentController;

    public DeepLinkReceiverActivity() {
        // The bus and navigator are created in the constructor so they exist before onCreate
        // starts the navigator.
        messageBus = new MessageBus();
        navigator = new MainActivityDelegate(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The navigator is started before config loading because ConfigLoadingScreen is given it.
        navigator.start();
        ConfigServices configServices = ((BBCiPlayerRadioApp) getApplication()).getModelServices().getConfigServices();
        ConfigLoadingScreen configLoadingScreen = new ConfigLoadingScreen(configServices, this, navigator);
        configLoadingScreen.start(new ConfigLoadingScreen.ConfigReadyListener() {
            @Override
            public void onReady() {
                showContent();
            }
        });
    }

    /**
     * Runs only from the config-ready callback. Until then contentController is null, and the
     * UrlMessage handler depends on it.
     */
    public void showContent() {
        setContentView(R.layout.activity_deep_link_receiver);
        contentController = ComponentProvider.createDependencies(this, navigator.getAppComponent());
        // The subscriber methods are attached to messageBus only here, once content is shown.
        MessageSubscriber.register(this, messageBus);
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.ProgrammeMessage msg) {
        MainActivity.startClipView(this, msg.getProgrammeId(), msg.getReferrer(), msg.isSuppressPopups());
        // Finishing keeps this receiver from remaining behind the screen it just launched; every
        // handler below does the same.
        finish();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.ProgrammeSelectionMessage msg) {
        MainActivity.startEpisodeView(this, msg.getProgrammeId(), msg.getReferrer(), msg.isSuppressPopups());
        finish();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.FallbackMessage msg) {
        MainActivity.startHomeView(this, msg.getTitle(), msg.getReferrer(), msg.isSuppressPopups());
        finish();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.ProgrammeAutoplayMessage msg) {
        MainActivity.startBrandView(this, msg.getProgrammeId(), msg.getReferrer(), msg.isSuppressPopups());
        finish();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.StationMessage msg) {
        MainActivity.startStationView(this, msg.getStationId(), msg.getReferrer(), msg.isSuppressPopups());
        finish();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.CollectionMessage msg) {
        MainActivity.startCollectionView(this, msg.getCollectionId(), msg.getReferrer(), msg.isSuppressPopups());
        finish();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(DeepLinkReceiverFragment.UrlMessage msg) {
        String url = msg.getUrl();
        // The query text goes to the playback engine's search, and no MainActivity view is
        // started.
        contentController.getPlaybackEngine().handleSearch(url);
        finish();
    }

    @Override
    public void handle(BaseMessage msg) {
        // A message with no registered subscriber is logged and dropped.
        if (messageBus.hasHandler(msg)) {
            messageBus.handle(msg);
        } else {
            Logger.warn(TAG, "Fragment message not handled: " + msg.getClass().toString());
        }
    }
}

/*
 * Runs the night-mode screen. It loads configuration first and builds its views only when that is
 * ready. After that it keeps the screen on while power is connected and the device has
 * connectivity, and stops when power is disconnected. Messages from fragments reach it through
 * handle and are sent to its own subscribed methods through a MessageBus; a KeepScreenOnMessage
 * also turns keep-screen-on on. onResume asks the window to show over the lock screen and turn the
 * screen on. onDestroy clears keep-screen-on and unregisters both receivers.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigLoadingScreen;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.KeepScreenOnMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivityDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class NightModeActivity extends FragmentActivity implements MessageHandler {

    private static final String TAG = NightModeActivity.class.getSimpleName();
    /**
     * Null until configuration is ready and initViews runs. onBackPressed allows for that.
     */
    private NightModeFragment nightModeFragment;
    private PowerConnectedReceiver stateReceiver;
    private PowerDisconnectedReceiver secondaryReceiver;

    /**
     * Holds this activity's subscribed methods, registered in onCreate. handle sends messages
     * here.
     */
    private MessageBus messageDispatcher = new MessageBus();
    private MainActivityDelegate screenController = new MainActivityDelegate(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so messages that arrive during startup can already
        // reach the subscribed methods.
        MessageSubscriber.register(this, messageDispatcher);
        ConfigChangeStore.obtainStore(this);
        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.screenController.start();

        ConfigServices configServices = getBBCiPlayerRadioApp().getModelServices().getConfigServices();
        ConfigLoadingScreen configLoader = new ConfigLoadingScreen(configServices, this, screenController);
        // Views and power receivers are set up only in this callback. If configuration never
        // becomes ready, the fragment and receivers stay null.
        configLoader.start(new ConfigLoadingScreen.ConfigReadyListener() {
            @Override
            public void onReady() {
                initViews();
            }
        });
    }

    private void initViews() {

        // These flags lay out content behind the status and navigation bars without hiding them,
        // and keep the layout stable when bars change.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        setContentView(R.layout.activity_night_mode);
        nightModeFragment = (NightModeFragment) getSupportFragmentManager().findFragmentById(R.id.night_mode_fragment);
        stateReceiver = new PowerConnectedReceiver(new PowerConnectedReceiver.PowerConnectedCallback() {
            @Override
            public void onPowerConnected() {
                // Connecting power keeps the screen on only when ConnectivityChecker reports a
                // connection. Disconnecting always clears the flag.
                if (new ConnectivityChecker(NightModeActivity.this).isConnected()) {
                    enableKeepScreenOn();
                }
            }
        });
        registerReceiver(stateReceiver, PowerConnectedReceiver.getIntentFilter());

        secondaryReceiver = new PowerDisconnectedReceiver(new PowerDisconnectedReceiver.PowerDisconnectedCallback() {
            @Override
            public void onPowerDisconnected() {
                disableKeepScreenOn();
            }
        });
        registerReceiver(secondaryReceiver, PowerDisconnectedReceiver.getIntentFilter());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // setFlags is called with the same value and mask, so these three window flags are
        // switched on and no others are changed.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void handle(BaseMessage message) {
        // Messages with no subscriber here are logged with their class name and then dropped.
        if (messageDispatcher.hasHandler(message)) {
            messageDispatcher.handle(message);
        } else {
            Logger.warn(TAG, "Fragment message not handled: " + message.getClass().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back. When it is missing or declines, the
        // default back behaviour runs.
        if (nightModeFragment == null || !nightModeFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @MessageSubscriber.Subscribe
    private void onMsg(KeepScreenOnMessage msg) {
        // Keeps the screen on regardless of the power and connectivity checks used by the
        // receiver.
        enableKeepScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disableKeepScreenOn();
        // Null checks are needed because the receivers exist only if initViews ran. They are set
        // back to null so they are never unregistered twice.
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        if (secondaryReceiver != null) {
            unregisterReceiver(secondaryReceiver);
            secondaryReceiver = null;
        }
    }

    private void enableKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void disableKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private BBCiPlayerRadioApp getBBCiPlayerRadioApp() {
        return (BBCiPlayerRadioApp) this.getApplicationContext();
    }

}

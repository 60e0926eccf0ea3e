package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.analytics.AndroidIdHasher;
import uk.co.quarator.android.iplayerradiov2.id.AuthClientFactory;
import uk.co.quarator.android.iplayerradiov2.id.SignInActivity;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.android.iplayerradiov2.notice.CopyrightNotice;
import uk.co.quarator.auth.AuthToolkit;
import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.android.ActivityTarget;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

/**
 * Client project API to manage identity related services.
 */
public class IdentityManager {

    /**
     * Defaults to a no-op listener, so Echo config can be sent before any real listener is
     * registered.
     */
    private EchoListener echoListener = EchoListener.NO_OP;

    /**
     * Initialises the Auth Toolkit with an auth client built from the config
     * and registers a listener on that client.
     */
    public void signIn(Config config, Context applicationContext) {
        AuthToolkit.initialise(
                applicationContext,
                new ActivityTarget(SignInActivity.class),
                new CopyrightNotice().noticeFromContext(applicationContext),
                AuthClientFactory.createAuthClient(config)
        );

        // The registered listener ignores every auth event type.
        AuthToolkit.getAuthClient().addListener(new AuthListener() {
            @Override
            public void onEvent(ErrorEvent error) { }
            @Override
            public void onEvent(LogoutEvent logoutEvent) { }
            @Override
            public void onEvent(UserEvent userEvent) { }

            @Override
            public void onEvent(AuthErrorEvent authErrorEvent) { }

            @Override
            public void onEvent(AuthSuccessEvent authSuccessEvent) { }
        });
    }

    /**
     * Sends the Echo config to the current listener.
     * @param echoConfig the Echo config to send
     * @param context used to generate the Android ID.
     */
    public void sendEchoConfig(StatsConfig.EchoConfig echoConfig, Context context) {
        // The hashed Android ID, not the raw one, is passed to the listener.
        String androidId = AndroidIdHasher.getHashedAndroidId(context);
        echoListener.submit(echoConfig, androidId);
    }

    /**
     * Sets the EchoListener.
     * @param listener the new echo listener
     */
    public void setEchoListener(EchoListener listener) {
        // Passing null here replaces the no-op default, after which sendEchoConfig would throw.
        this.echoListener = listener;
    }

    /**
     * Listens for messages to send Echo and what information to send with it.
     */
    public interface EchoListener {
        void submit(StatsConfig.EchoConfig echoConfig, String androidId);

        EchoListener NO_OP = new EchoListener() {
            @Override
            public void submit(StatsConfig.EchoConfig echoConfig, String androidId) {}
        };
    }
}

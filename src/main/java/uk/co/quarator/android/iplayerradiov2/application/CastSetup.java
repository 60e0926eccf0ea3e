/*
 * Picks the app's cast controller. With cast enabled, it enables the cast companion library's
 * ReconnectionService component and builds a DefaultCastController for the receiver app id held in
 * config. With cast disabled, it returns a NullCastController and leaves the component state
 * untouched.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.libraries.cast.companionlibrary.cast.reconnection.ReconnectionService;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.cast.CastConfig;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.application.cast.DefaultCastController;
import uk.co.quarator.android.iplayerradiov2.application.cast.NullCastController;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.cast.CastControllerImpl;

public final class CastSetup {
    private boolean castEnabled;
    private Context context;
    private ConfigServices configServices;

    public CastSetup(Context context, ConfigServices configServices, boolean castEnabled) {
        this.context = context;
        this.castEnabled = castEnabled;
        this.configServices = configServices;
    }

    /**
     * The receiver id comes from config, so the enabled path needs config to be loaded before it
     * is called.
     */
    public CastController createCastSession() {
        if (castEnabled) {
            enableReconnection();
            return createCastSessionImpl();
        }
        return new NullCastController();
    }

    private void enableReconnection() {
        setComponentsEnabled(reconnectionServices(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private List<Class> reconnectionServices() {
        List<Class> services = new ArrayList<>();
        services.add(ReconnectionService.class);
        return services;
    }

    /**
     * DONT_KILL_APP changes the component state without the package manager stopping the running
     * app.
     */
    private void setComponentsEnabled(List<Class> services, int componentEnabledState) {
        for (Class clazz : services) {
            ComponentName component = new ComponentName(context, clazz);
            context.getPackageManager().setComponentEnabledSetting(component, componentEnabledState, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * The library controller is created from the receiver id and then wrapped in the app's own
     * CastController type.
     */
    private CastController createCastSessionImpl() {
        String receiverId = configServices.getConfig().getCastReceiverAppId();
        CastConfig castConfig = new CastConfig(receiverId);
        uk.co.quarator.cast.CastController castManager = CastControllerImpl.create(context, castConfig);
        return new DefaultCastController(castManager);
    }
}

/*
 * Configuration screen opened when a play widget is placed. It waits for the app config and then
 * shows the station list. Once a station is picked, it records the widget-to-station link, shows a
 * tap-to-refresh placeholder on the widget, starts loading the station's name, colour and image,
 * and returns the widget id as its result. The pick arrives as a StationNameMessage2, routed
 * through handle and the activity's own MessageBus. presenter is started in onCreate, paused in
 * onStop and released in onDestroy.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigLoadingScreen;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivityDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.StationPickerView;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.OrientationUtils;

public final class StationSelectorConfigurationActivity extends Activity implements MessageHandler {
    
    private static final String logTag = "uk.co.quarator.android.iplayerradiov2.widget.StationSelectorConfigurationActivity";
    
    /**
     * Stays null until the config is ready and setupViews runs, which is why onDestroy checks it.
     */
    private StationListController viewController;    
    private MessageBus messageDispatcher = new MessageBus();
    private MainActivityDelegate presenter = new MainActivityDelegate(this);
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.start();
                
        // Set before anything else so that backing out or closing before a station is chosen
        // reports a cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);
        
        ConfigServices configServices = ((BBCiPlayerRadioApp) getApplication()).getModelServices().getConfigServices();
        // The station list needs the loaded config, so all view setup waits for onReady.
        new ConfigLoadingScreen(configServices, this, presenter).start(new ConfigLoadingScreen.ConfigReadyListener() {
            
            @Override
            public void onReady() {
                setupViews();
            }
        });
    }
    
    private void setupViews() {
        viewController = new StationListController(createViewController(), this);
        // Registration happens before the list is reloaded, so a station pick can already reach
        // onMsg.
        MessageSubscriber.register(this, messageDispatcher);
        OrientationUtils.lockPortraitOnPhones(this);
        setContentView(R.layout.activity_widget_station_selector);
        StationPickerView stationPicker = (StationPickerView) findViewById(R.id.all_radio_stations);
        viewController.bindView(stationPicker);
        viewController.reload();
        // The close button sits inside the station picker view, so it is looked up there; closing
        // leaves the cancelled result in place.
        setupCloseButton((View) stationPicker);
    }
    
    private void setupCloseButton(View v) {
        View closeButton = v.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private MutableDependencies createViewController() {
        return ComponentProvider.createDependencies(this, presenter.getAppComponent());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        presenter.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        presenter.release();
        
        if (viewController != null) {
            viewController.onViewDestroyed();
        }
    }
    
    /**
     * Found by MessageSubscriber.register in setupViews; the station id's string form becomes the
     * key stored in the index for this widget.
     */
    @MessageSubscriber.Subscribe
    private void onMsg(final StationNameMessage2 msg) {
        selectStation(msg.getStationId().stringValue());
    }

    @Override
    public void handle(final BaseMessage baseMsg) {
        if (messageDispatcher.hasHandler(baseMsg)) {
            messageDispatcher.handle(baseMsg);
        } else {
            Logger.warn(logTag, "Fragment message not handled: " + baseMsg.getClass().toString());
        }
    }    
    
    /**
     * The index entry is written before asset loading starts, and the placeholder views give the
     * widget a working tap target, a refresh broadcast, until the service pushes the station
     * views.
     */
    private void selectStation(final String stationFilename) {
        AppSettings appSettings = SettingsLookup.resolveSettings(this);
        int appWidgetId = getWidgetId();
        appSettings.getStationIndex().addStationToGroup(stationFilename, appWidgetId);
        saveStation(stationFilename);

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        AppWidgetUpdater updater = new AppWidgetUpdater(manager);
        WidgetPendingIntents intents = new WidgetPendingIntents(this);
        RemoteViews views = intents.createUpdateViews(appWidgetId);
        updater.updateWidget(appWidgetId, views);
        
        WidgetAssetLoadingService.startAssetLoading(this, stationFilename, appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Returning RESULT_OK with the same widget id confirms the placement to the host.
        setResult(RESULT_OK, resultValue);
        finish();
    }
    
    private void saveStation(final String stationFilename) {
        WidgetAnalytics.getInstance(this).trackWidgetAdded(stationFilename);
    }
    
    /**
     * Falls back to INVALID_APPWIDGET_ID when the launching intent's extras hold no id.
     */
    private int getWidgetId() {
        Bundle extras = getIntent().getExtras();
        return extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    
}

/*
 * Lets the user pick a station for a newly placed radio widget. Station data is fetched on a
 * background queue while the pager attaches a national and a local list fragment; whichever
 * arrives second, data or fragment, fills that list. Picking a station may first show a one-time
 * mobile data warning. It then saves the station for the widget id, updates the widget, starts
 * schedule and image fetches, and returns RESULT_OK with the widget id. The player service is
 * bound only while resumed, so playback state can be pushed to widgets, and an app-killed
 * broadcast closes the screen with a full-screen warning.
 */
package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.dialogfragments.AlertDialogFragment;
import uk.co.quarator.android.iplayerradio.exception.AppKilledException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.StationType;
import uk.co.quarator.android.iplayerradio.model.status.Status;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Network;
import uk.co.quarator.android.iplayerradio.view.FullScreenWarning;
import uk.co.quarator.android.iplayerradio.widget.images.ImageLoadingService;
import uk.co.quarator.android.iplayerradio.widget.schedule.ScheduleController;

public class MyRadioStationConfigurationActivity extends FragmentActivity {

    protected static final String TAG = MyRadioStationConfigurationActivity.class.getName();

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; finished() saves the
     * station under this id and returns it to the host.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    private ModelProviderActivityHelper mModelProviderActivityHelper;
    private BackgroundTaskQueue mBackgroundTaskQueue;
    /**
     * Null until the stations task delivers; the attach callbacks check it to decide whether a
     * list can be filled yet.
     */
    private List<Station> mStations;
    /**
     * Set when the pager attaches the matching fragment; onStationsReceived fills only the lists
     * whose fragment is already set.
     */
    private StationListFragment mLocalStationsListFragment;        
    private StationListFragment mNationalStationsListFragment;

	/**
	 * Registered on the application context, so it outlives this activity unless onDestroy
	 * unregisters it.
	 */
	private AppKilledBroadcastReceiver mAppKilledReceiver;
    
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;    

    public static final String LOCAL_TAG = "local";
    public static final String NATIONAL_TAG = "national";

	/**
	 * Non-null only between onServiceConnected and unbind or disconnect; finished() skips the
	 * playback-state refresh while it is null.
	 */
	private PlayerService mPlayerService;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_radio_station_config_container);

        // Tabs and pager exist before the stations request starts, so fragments may attach before
        // or after the data arrives, and both orders are handled.
        setupTabs();

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        setTitle(R.string.select_station);

        // With no widget id this calls finish(), but onCreate still goes on to register the
        // receiver and start the fetch, so onDestroy has both to undo.
        retrieveWidgetIdFromIntent();
        registerAppKilledBroadcastReceiver();
        getStations();
    }

	private void registerAppKilledBroadcastReceiver() {
		  IntentFilter intentFilter = new IntentFilter();
		  // Matches broadcasts whose action is the canonical class name of AppKilledException; the
		  // receiver reads the "status" extra from them.
		  intentFilter.addAction(AppKilledException.class.getCanonicalName());
		  mAppKilledReceiver = new AppKilledBroadcastReceiver();
		  getApplicationContext().registerReceiver(mAppKilledReceiver, intentFilter);
	}

	private void unregisterAppKilledBroadcastReceiver() {
		  getApplicationContext().unregisterReceiver(mAppKilledReceiver);
	}
	
	/**
	 * Shows the warning and closes the screen; the result stays RESULT_CANCELED, so the host drops
	 * the widget.
	 */
	public void onAppKilledBroadcast(Status status) {
		new FullScreenWarning(this,status).show();
		finish();
	}    
	
    @Override
    protected void onResume() {
    	super.onResume();

    	// Binding here and unbinding in onPause keeps the connection to the resumed period only.
    	bindToPlayerService();
    }
 
    @Override
    protected void onPause() {
    	super.onPause();

    	unbindFromPlayerService();
    }
 
    
    private void getStations()
    {
        // One queue is shared: the helper, whose stopTasks runs in onDestroy, and both list
        // fragments get this same instance.
        mBackgroundTaskQueue = new BackgroundTaskQueue();
        mModelProviderActivityHelper = new ModelProviderActivityHelper(this, mBackgroundTaskQueue);
        GetStationsTask getStationsTask = new GetStationsTask(0);
        mBackgroundTaskQueue.addTask(getStationsTask);
    }
    
    private class GetStationsTask extends GetStationsTaskBase {
        public GetStationsTask(int storageHint) {
            super(storageHint);
        }

        @Override
        public void onFail(ModelProviderException e) {
            MyRadioStationConfigurationActivity.this.onGetStationsFailed();
        }

        @Override
        protected void onStationsReceived(List<Station> stations) {
            MyRadioStationConfigurationActivity.this.onStationsReceived(stations);
        }
    }
    
    /**
     * Called back from the task; a list whose fragment has not attached yet is filled later by its
     * attach callback.
     */
    public void onStationsReceived(List<Station> allStations) {
    	mStations = allStations;
    	if(mLocalStationsListFragment != null) {
    		initLocalStations();
    	}
    	if(mNationalStationsListFragment != null) {
    		initNationalStations();
    	}
    }
    
    public void onGetStationsFailed()
    {
        // After finish() the result is still RESULT_CANCELED from onCreate, so no widget is added.
        Toast.makeText(this, R.string.couldnt_add_widget, Toast.LENGTH_LONG).show();
        finish();
    }
    
    private void retrieveWidgetIdFromIntent() {
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
    
    @Override
    public void onDestroy() {
        // Stops the queued tasks so no station callback reaches this activity after it is
        // destroyed.
        mModelProviderActivityHelper.stopTasks();
    	unregisterAppKilledBroadcastReceiver();
        super.onDestroy();
    }
    
    public void onListItemClicked(final String stationId) {
        Prefs prefs = new Prefs(this);
        // The warning appears only when the device supports mobile data and the flag has not been
        // saved; in every other case the widget is configured at once.
        if(Network.isMobileDataSupported(this) && !prefs.hasSeenWidgetDataWarning()) {

            showDataStreamingWarningDialog(stationId);
        }
        else {
            finished(stationId);
        }
    }

    private void showDataStreamingWarningDialog(final String stationId)
    {
        final Prefs prefs = new Prefs(this);
        final AlertDialogFragment dialogFrag = AlertDialogFragment.newInstance(getApplicationContext());
        final AlertDialogFragment.Builder builder = dialogFrag.getBuilder();
        builder.setTitle(getString(R.string.data_warning_title));
        builder.setMessage(getString(R.string.data_warning_message_radio));
        // The OK button only dismisses; saving the flag and configuring the widget happen in the
        // dismiss listener.
        builder.setPositiveButton(getString(R.string.alert_dialog_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFrag.dismiss();
            }
        });
        dialogFrag.setOnDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDialogDismiss() {
                prefs.edit().setHasSeenWidgetDataWarning().commit();
                finished(stationId);
            }
        });
        dialogFrag.show(getFragmentManager(), "DataStreamWarningDialog");
    }

    // stationId should be valid to load when this method is called
    private void finished(String stationId) 
    {
        Prefs prefs = new Prefs(this);
        // The choice is stored keyed by widget id; each step below is given only the station id.
        prefs.edit().setWidgetStationId(stationId, mAppWidgetId).commit();

        // increasing the number of widgets now in STM
        StatsManager statsManager = StatsManager.getInstance(getApplicationContext());
        // The stats counter name is the widget_page string formatted with the station id, so each
        // station gets its own counter.
        String counterName = getString(R.string.widget_page, stationId);
        statsManager.trackView(counterName);

        // Update the app widget
        MyRadioStationWidgetProvider myRadioStationWidgetProvider = new MyRadioStationWidgetProvider(this);
        myRadioStationWidgetProvider.updateAppWidget(mAppWidgetId, stationId);

        //Fetch daily shedule
        ScheduleController scheduleController = new ScheduleController(this);
        scheduleController.getDailySchedule(stationId);
        
        // Get widget's background
        Intent bg_intent = new Intent(this, ImageLoadingService.class);
        bg_intent.setAction("get_bg_image");
        bg_intent.putExtra("stationId", stationId);
        startService(bg_intent);
        
        // Get widget's station logo
        Intent logo_intent = new Intent(this, ImageLoadingService.class);
        logo_intent.setAction("get_station_logo");
        logo_intent.putExtra("stationId", stationId);
        startService(logo_intent);
        
        // update button states (if we're already playing the right stream now
        // the play button state might have to change)
        if (mPlayerService != null) {
        	// Runs only if the service is already bound; an unbound service means the refresh is
        	// skipped.
        	mPlayerService.updateWidgetsWithPlaybackState();
        }

        // Get widget's play button
        Intent play_button_intent = new Intent(this, ImageLoadingService.class);
        play_button_intent.setAction("get_play_button_image");
        play_button_intent.putExtra("stationId", stationId);
        startService(play_button_intent);
        
        // Get widget's pause button
        Intent pause_button_intent = new Intent(this, ImageLoadingService.class);
        pause_button_intent.setAction("get_pause_button_image");
        pause_button_intent.putExtra("stationId", stationId);
        startService(pause_button_intent);
        
        Intent resultValue = new Intent();
        // RESULT_OK with the widget id replaces the CANCELED result set in onCreate, telling the
        // host to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
    
    public void bindToPlayerService() {
	    // BIND_AUTO_CREATE starts the service if needed; mPlayerService is set later in
	    // onServiceConnected, so it can still be null when a station is chosen.
	    bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void unbindFromPlayerService(){
		// unbindService is called only once the connection has delivered the service; the field is
		// cleared either way.
		if(mPlayerService != null){
			unbindService(mPlayerServiceConnection);
		}
		mPlayerService=null;
	}

	private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast expects the service's own PlayerServiceBinder, which hands back the service
			// object directly.
			PlayerService.PlayerServiceBinder playerServiceBinder = (PlayerService.PlayerServiceBinder) binder;
			mPlayerService = playerServiceBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPlayerService = null;
		}
	};

    protected void setupTabs() {
    	final ActionBar actionBar = this.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager)this.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The page listener moves the tab when the user swipes, and the tab listener below moves
        // the pager when a tab is tapped, keeping the two in step.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        ActionBar.TabListener listener = new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            	mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // One tab per adapter page, in page order, so tab position equals pager position: 0 is
        // national, 1 is local.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(listener));
        }
        
        mViewPager.setCurrentItem(0);
    }
    
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment flagged by a boolean argument, NATIONAL_TAG for
            // position 0 and LOCAL_TAG for position 1; onAttachFragment reads only whether the key
            // is present.
            Fragment fragment = new StationListFragment();
            Bundle args = new Bundle();
            switch(position) {
            	case 0 :
            		args.putBoolean(NATIONAL_TAG, true);
            		break;
            	case 1 :
            		args.putBoolean(LOCAL_TAG, true);
            		break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = MyRadioStationConfigurationActivity.this.getString(R.string.national);
                    break;
                case 1:
                    title = MyRadioStationConfigurationActivity.this.getString(R.string.local);
                    break;
            }
            return title;
        }
    }
    
    /* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onAttachFragment(android.support.v4.app.Fragment)
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
				
		StationListFragment stationListFragment = (StationListFragment)fragment;
		// The fragment is classed by which key its arguments contain, not by the boolean value;
		// LOCAL_TAG is checked first.
		if(fragment.getArguments().containsKey(LOCAL_TAG)) { 
			onLocalStationsListAttached(stationListFragment);
		}
		else if(fragment.getArguments().containsKey(NATIONAL_TAG)) {
			onNationalStationsListAttached(stationListFragment);
		}
	}
   
    public void onNationalStationsListAttached(StationListFragment stationListFragment) {
    	mNationalStationsListFragment = stationListFragment;
    	// If stations are already loaded the list is filled now; otherwise onStationsReceived
    	// fills it when they arrive.
    	if(mStations != null) {
    		initNationalStations();
    	}
    }

	public void onLocalStationsListAttached(StationListFragment stationListFragment) {
		mLocalStationsListFragment = stationListFragment;
		if(mStations != null) {
			initLocalStations();
		}
	}
	
	private void initNationalStations() {
		List<Station> nationalStations = new ArrayList<Station>();
		for(Station station : mStations) {
			// Every station whose type is not Local counts as national, so each station lands in
			// exactly one of the two lists.
			if(station.getStationType() != StationType.Local) {
				nationalStations.add(station);
			}
		}
		// Queue, stations and listener are handed over on every call, so a re-attached fragment is
		// fully set up again.
		mNationalStationsListFragment.setBackgroundTaskQueue(mBackgroundTaskQueue);
    	mNationalStationsListFragment.setStations(nationalStations);    	
    	mNationalStationsListFragment.setStationListListener(new StationListListener() {
            @Override
            public void onStationSelected(String stationId) {
                Log.d(TAG, "selected station: " + stationId);
                // Either list's selection runs through onListItemClicked, the single path to the
                // data warning and widget setup.
                onListItemClicked(stationId);
            }
        });
	}
	
	private void initLocalStations() {
		List<Station> localStations = new ArrayList<Station>();
		for(Station station : mStations) {
			if(station.getStationType() == StationType.Local) {
				localStations.add(station);
			}
		}
		mLocalStationsListFragment.setBackgroundTaskQueue(mBackgroundTaskQueue);
    	mLocalStationsListFragment.setStations(localStations);    	
    	mLocalStationsListFragment.setStationListListener(new StationListListener() {
            @Override
            public void onStationSelected(String stationId) {
                Log.d(TAG, "selected station: " + stationId);
                onListItemClicked(stationId);
            }
        });
	}
    
	public class AppKilledBroadcastReceiver extends BroadcastReceiver { 
	 
	   @Override
	   public void onReceive(Context context, Intent intent) {
			// The Status parcelable under "status" is passed on to the full-screen warning.
			Status status = intent.getParcelableExtra("status"); 
		   MyRadioStationConfigurationActivity.this.onAppKilledBroadcast(status);
	   } 
	}
		
	/**
	 * Implemented here for each list fragment, which reports the chosen station's id through it.
	 */
	public interface StationListListener {
	    public void onStationSelected(final String stationId);	 
	}
}

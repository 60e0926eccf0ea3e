/*
 * Tracks whether a fragment is between its create and destroy callbacks, using listeners
 * registered on the fragment's lifecycle event hub in the constructor.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.os.Bundle;

import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase.FragmentLifecycleEvents;

public class FragmentAliveHelper {
	
	/**
	 * Starts false and changes only when the registered create and destroy listeners fire.
	 */
	private boolean mAlive = false;
	
	public FragmentAliveHelper(FragmentBase fragmentBase){
		FragmentLifecycleEvents lifeCycleEventListener = fragmentBase.getLifeCycleEventListener();
		lifeCycleEventListener.onCreate(new FragmentLifecycleEvents.OnCreateListener() {
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
				mAlive = true;
			}
		});
		
		lifeCycleEventListener.onDestroy(new FragmentLifecycleEvents.OnDestroyListener() {
			
			@Override
			public void onDestroy() {
				mAlive = false;
			}
		});
	}
	
	public boolean isAlive(){
		return mAlive;
	}

}

/*
 * Gives support-library fragments a lifecycle event hub, so helper objects can react to fragment
 * callbacks without subclassing. Each overridden callback first runs the framework's own handling,
 * then forwards the same arguments to the nested events object, which calls every listener
 * registered for that callback. Helpers get the hub through getLifeCycleEventListener and must
 * register before the callback they need fires, since nothing is replayed for events already past.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FragmentBase extends Fragment {
	
	/**
	 * One hub per fragment, created with the fragment so helpers can add listeners from their
	 * constructors before onCreate runs.
	 */
	private FragmentLifecycleEvents mLifecycleListener = new FragmentLifecycleEvents();
	
	public FragmentBase() {
		
	}
	
	public FragmentLifecycleEvents getLifeCycleEventListener() {
		return mLifecycleListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so listeners see the fragment's own creation already done.
		// The same super-first order holds for every callback below, including the destroy ones.
		mLifecycleListener.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLifecycleListener.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLifecycleListener.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLifecycleListener.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mLifecycleListener.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mLifecycleListener.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mLifecycleListener.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mLifecycleListener.onResume();
	}
	
	/**
	 * Keeps one list per callback kind. The overloads taking a listener register it, and the
	 * others dispatch. Listeners run in registration order, a listener added twice runs twice, and
	 * none can be removed.
	 */
	public static class FragmentLifecycleEvents {
		
		public interface OnCreateListener {
			void onCreate(Bundle savedInstanceState);
		}
		public interface OnViewCreatedListener {
			void onViewCreated(View view, Bundle savedInstanceState);
		}
		public interface OnDestroyViewListener {
			void onDestroyView();
		}
		public interface OnDestroyListener {
			void onDestroy();
		}
		public interface OnStartListener {
			void onStart();
		}
		public interface OnStopListener {
			void onStop();
		}
		public interface OnPauseListener {
			void onPause();
		}
		public interface OnResumeListener {
			void onResume();
		}

		private List<OnCreateListener> mOnCreateListeners = new ArrayList<OnCreateListener>();
		private List<OnViewCreatedListener> mOnViewCreatedListeners = new ArrayList<OnViewCreatedListener>();
		private List<OnDestroyViewListener> mOnDestroyViewListeners = new ArrayList<OnDestroyViewListener>();
		private List<OnDestroyListener> mOnDestroyListeners = new ArrayList<OnDestroyListener>();
		private List<OnStartListener> mOnStartListeners = new ArrayList<OnStartListener>();
		private List<OnStopListener> mOnStopListeners = new ArrayList<OnStopListener>();
		private List<OnPauseListener> mOnPauseListeners = new ArrayList<OnPauseListener>();
		private List<OnResumeListener> mOnResumeListeners = new ArrayList<OnResumeListener>();

		/**
		 * Registration only appends, with no null check, so a null listener fails only later, when
		 * its callback is dispatched.
		 */
		public void onCreate(OnCreateListener listener) {
			mOnCreateListeners.add(listener);
		}
		public void onViewCreated(OnViewCreatedListener listener) {
			mOnViewCreatedListeners.add(listener);
		}
		public void onDestroyView(OnDestroyViewListener listener) {
			mOnDestroyViewListeners.add(listener);
		}
		public void onDestroy(OnDestroyListener listener) {
			mOnDestroyListeners.add(listener);
		}
		public void onStart(OnStartListener listener) {
			mOnStartListeners.add(listener);
		}
		public void onStop(OnStopListener listener) {
			mOnStopListeners.add(listener);
		}
		public void onPause(OnPauseListener listener) {
			mOnPauseListeners.add(listener);
		}
		public void onResume(OnResumeListener listener) {
			mOnResumeListeners.add(listener);
		}
		
		
		
		/**
		 * A listener must not register another create listener while this loop runs, because
		 * changing an ArrayList during a for-each loop throws ConcurrentModificationException.
		 */
		public void onCreate(Bundle savedInstanceState) {
			for (OnCreateListener l : mOnCreateListeners) {
				l.onCreate(savedInstanceState);
			}
		}
		public void onViewCreated(View view, Bundle savedInstanceState) {
			for (OnViewCreatedListener l : mOnViewCreatedListeners) {
				l.onViewCreated(view, savedInstanceState);
			}
		}
		public void onDestroyView() {
			for (OnDestroyViewListener l : mOnDestroyViewListeners) {
				l.onDestroyView();
			}
		}
		public void onDestroy() {
			for (OnDestroyListener l : mOnDestroyListeners) {
				l.onDestroy();
			}
		}
		public void onStart() {
			for (OnStartListener l : mOnStartListeners) {
				l.onStart();
			}
		}
		public void onStop() {
			for (OnStopListener l : mOnStopListeners) {
				l.onStop();
			}
		}
		public void onPause() {
			for (OnPauseListener l : mOnPauseListeners) {
				l.onPause();
			}
		}
		public void onResume() {
			for (OnResumeListener l : mOnResumeListeners) {
				l.onResume();
			}
		}
		
	}
}

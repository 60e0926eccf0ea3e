/*
 * Implements DownloadQueue on top of AuthStateNotifier, so an action that needs a signed-in user
 * can be started before sign-in and completed after it. Each signInTo and registerTo method stores
 * a pendingAction, tells SignInAnalytics which flow is running, and starts sign-in or
 * registration. The constructor's AuthStateListener runs and clears that action when the signed-in
 * broadcast arrives, and it passes every event on to analytics. Only one action is held at a time,
 * so starting a new flow replaces any earlier unfinished one. The queue and cancel methods call
 * the follow, favourite and track controllers directly, with no sign-in check.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import android.os.Handler;

import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeController;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsController;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.TrackFeedSubmitter;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public final class SignInPresenter implements DownloadQueue
{
	/**
	 * Static and created when the class is initialised, so it binds to that thread's Looper; the
	 * no-argument Handler constructor throws if that thread has no Looper.
	 */
	private static android.os.Handler	handler		= new Handler();

	private final SignInAnalytics		analytics;
	private final AuthStateNotifier		authState;
	private final FollowsController		tlecActions;
	private final FavouriteProgrammeController	programmeActions;
	private final TrackFeedSubmitter	playlistActions;
	/**
	 * The delay before a deferred follow, favourite or track action runs after the signed-in
	 * broadcast; for example, 500 runs it half a second later.
	 */
	private final long					delayMillis;

	private Runnable					pendingAction;
	private final ListenerRegistry		listeners;

	public SignInPresenter(AuthStateNotifier authState, FollowsController tlecActions, FavouriteProgrammeController programmeActions, TrackFeedSubmitter playlistActions, SignInAnalytics analytics,
			long delayMillis)
	{
		pendingAction = null;
		this.analytics = analytics;
		this.authState = authState;
		this.tlecActions = tlecActions;
		this.programmeActions = programmeActions;
		this.playlistActions = playlistActions;
		this.delayMillis = delayMillis;
		// The registry returned by getListenerRegistry; signInAndNotify and registerAndNotify fire
		// it once sign-in completes.
		listeners = new ListenerSet();

		this.authState.addListener(new AuthStateNotifier.AuthStateListener() {

			@Override
			public void onSignedIn()
			{
				SignInPresenter.this.analytics.onSignedIn();
				// Runs the action and then clears it, so it fires at most once. The follow,
				// favourite and track actions only post to the handler, so their work happens
				// delayMillis later, not inside this callback.
				if (pendingAction != null)
				{
					pendingAction.run();
					pendingAction = null;
				}
			}

			@Override
			public void onSignInFailed(String reason)
			{
				SignInPresenter.this.analytics.onSignInFailed(reason);
			}

			@Override
			public void onSignedOut(String reason)
			{
				SignInPresenter.this.analytics.onSignedOut(reason);
			}

		});
	}

	@Override
	public void signInToFollow(final TlecId tlecId)
	{
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						tlecActions.addFollow(tlecId);
					}
				}, delayMillis);
			}
		};
		analytics.signInFollows();
		authState.startSignIn();
	}

	@Override
	public void registerToFollow(final TlecId tlecId)
	{
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						tlecActions.addFollow(tlecId);
					}
				}, delayMillis);
			}
		};
		analytics.registerFollows();
		authState.startRegistration();
	}

	@Override
	public void signInToSubmitTrack(final String feedId, final String trackId)
	{
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						playlistActions.submitTrackFeed(feedId, trackId);
					}
				}, delayMillis);
			}
		};
		analytics.signInTracks();
		authState.startSignIn();
	}

	@Override
	public void registerToSubmitTrack(final String feedId, final String trackId)
	{
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						playlistActions.submitTrackFeed(feedId, trackId);
					}
				}, delayMillis);
			}
		};
		analytics.registerTracks();
		authState.startRegistration();
	}

	@Override
	public void signInFollows()
	{
		// Clears any earlier action, so a follow or favourite left from an abandoned flow does not
		// run on this sign-in.
		pendingAction = null;
		analytics.signInFollows();
		authState.startSignIn();
	}

	@Override
	public void registerFollows()
	{
		pendingAction = null;
		analytics.registerFollows();
		authState.startRegistration();
	}

	@Override
	public void registerToFavourite(final ProgrammeId programmeId)
	{

		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						programmeActions.addFavourite(programmeId);
					}
				}, delayMillis);
			}
		};
		analytics.registerFavourites();
		authState.startRegistration();
	}

	@Override
	public void signInToFavourite(final ProgrammeId programmeId)
	{
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						programmeActions.addFavourite(programmeId);
					}
				}, delayMillis);
			}
		};
		analytics.signInFavourites();
		authState.startSignIn();
	}

	@Override
	public void signInAndNotify()
	{
		// No analytics flow is set here, so SignInAnalytics keeps whatever mode and flow an
		// earlier call left behind.
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				listeners.notifyListeners();
			}
		};
		authState.startSignIn();
	}

	@Override
	public void registerAndNotify()
	{
		pendingAction = new Runnable()
		{
			@Override
			public void run()
			{
				listeners.notifyListeners();
			}
		};
		authState.startRegistration();
	}

	@Override
	public void signInWithCredits(boolean vsi, int credits)
	{
		pendingAction = null;
		analytics.signInWithCredits(vsi, credits);
		authState.startSignIn();
	}

	@Override
	public void registerWithCredits(boolean vsi, int credits)
	{
		pendingAction = null;
		analytics.registerWithCredits(vsi, credits);
		authState.startRegistration();
	}

	@Override
	public boolean isAvailable()
	{
		// Goes through the notifier's edge check, so a query here can trigger the signed-in
		// broadcast and run the pending action.
		return authState.isSignedIn();
	}

	/**
	 * Empty; isAvailable reads the sign-in state live from authState instead.
	 */
	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
		// Analytics runs first so its isSignedIn check sees the state before authState.signOut is
		// called.
		analytics.signOut();
		authState.signOut();
	}

	@Override
	public void queueTlec(TlecId id)
	{
		// A direct call with no sign-in check and no pendingAction, unlike signInToFollow.
		tlecActions.addFollow(id);
	}

	@Override
	public void cancelTlec(TlecId id)
	{
		tlecActions.removeFollow(id);
	}

	@Override
	public void queueProgramme(ProgrammeId id)
	{
		programmeActions.addFavourite(id);
	}

	@Override
	public void cancelProgramme(ProgrammeId id)
	{
		programmeActions.removeFavourite(id);
	}

	@Override
	public void queueById(String feedId, String trackId)
	{
		playlistActions.submitTrackFeed(feedId, trackId);
	}

	@Override
	public void addListener(AuthStateNotifier.AuthStateListener listener)
	{
		// Registers on the shared AuthStateNotifier, so the listener receives the same broadcasts
		// as this presenter's own listener.
		authState.addListener(listener);
	}

	@Override
	public void removeListener(AuthStateNotifier.AuthStateListener listener)
	{
		authState.removeListener(listener);
	}

	@Override
	public void pause()
	{
		// Only forwards to analytics, which records the sign-in or registration page for the
		// current mode.
		analytics.pause();
	}

	@Override
	public void resume()
	{
		analytics.resume();
	}

	@Override
	public ListenerRegistry getListenerRegistry()
	{
		return listeners;
	}

}

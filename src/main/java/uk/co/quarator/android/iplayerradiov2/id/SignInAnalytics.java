/*
 * Records analytics for the sign-in and registration journeys. The set methods choose a mode
 * (sign-in or registration) and a flow (follows, favourites, tracks, or the credit-based MSI or
 * VSI flow), and later callbacks read that state. pause reports the matching page, onSignedIn
 * reports the action for the flow, and failures and token revocations are reported with their
 * reason. Mode and flow are never reset after construction, so they carry over to later callbacks
 * until another set method replaces them.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.Pausable;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;

public class SignInAnalytics implements Pausable, AuthStateNotifier.AuthStateListener
{
	private StatsReporter	tracker;
	private AuthStateNotifier		authState;
	/**
	 * The value returned by storePage in pause and handed back to restorePage in resume; it stays
	 * 0 if resume runs before any pause.
	 */
	private long			startTime;

	private enum SignInMode
	{
		NULL, SIGN_IN, REGISTRATION;
	}

	private enum SignInFlow
	{
		NULL, FOLLOWS, FAVOURITES, TRACKS, MSI, VSI
	}

	private SignInMode		mode;
	private SignInFlow		flow;
	/**
	 * Credits from the last WithCredits call. Only the MSI and VSI flows report them, and the
	 * other set methods leave them unchanged.
	 */
	private int				credits;
	private ReasonCounter	reasonCounter;

	public SignInAnalytics(AuthStateNotifier authState, StatsReporter tracker)
	{
		mode = SignInMode.NULL;
		flow = SignInFlow.NULL;
		credits = 0;
		reasonCounter = new ReasonCounter();
		this.authState = authState;
		this.tracker = tracker;
	}

	public void signInFollows()
	{
		mode = SignInMode.SIGN_IN;
		flow = SignInFlow.FOLLOWS;
	}

	public void signInFavourites()
	{
		mode = SignInMode.SIGN_IN;
		flow = SignInFlow.FAVOURITES;
	}

	public void signInTracks()
	{
		mode = SignInMode.SIGN_IN;
		flow = SignInFlow.TRACKS;
	}

	public void signInWithCredits(boolean vsi, int credits)
	{
		this.credits = credits;
		mode = SignInMode.SIGN_IN;
		if (vsi)
			flow = SignInFlow.VSI;
		else
			flow = SignInFlow.MSI;
	}

	public void registerFollows()
	{
		mode = SignInMode.REGISTRATION;
		flow = SignInFlow.FOLLOWS;
	}

	public void registerFavourites()
	{
		mode = SignInMode.REGISTRATION;
		flow = SignInFlow.FAVOURITES;
	}

	public void registerTracks()
	{
		mode = SignInMode.REGISTRATION;
		flow = SignInFlow.TRACKS;
	}

	public void registerWithCredits(boolean vsi, int credits)
	{
		this.credits = credits;
		mode = SignInMode.REGISTRATION;
		if (vsi)
			flow = SignInFlow.VSI;
		else
			flow = SignInFlow.MSI;
	}

	public void signOut()
	{
		// The click is tracked only while signed in. The check also runs AuthStateNotifier's
		// signed-in edge detection, which may post a broadcast.
		if (authState.isSignedIn())
		{
			tracker.trackAction(null, "click", "sign-out");
		}
	}

	@Override
	public void pause()
	{
		startTime = tracker.storePage();
		// With mode NULL no page is tracked, but storePage has already run and resume will still
		// restore it.
		if (mode == SignInMode.SIGN_IN)
			tracker.trackPage("radio.bbcid_signin.page");
		else if (mode == SignInMode.REGISTRATION)
			tracker.trackPage("radio.bbcid_registration.page");
	}

	@Override
	public void resume()
	{
		tracker.restorePage(startTime);
	}

	@Override
	public void onSignedIn()
	{
		// Flow is NULL only before any set method has been called, since none of them sets it back
		// to NULL; in that case nothing is reported.
		if (flow != SignInFlow.NULL)
		{
			switch (flow)
			{
			case FOLLOWS:
				tracker.trackAction(null, "sign-in", "following");
				break;
			case FAVOURITES:
				tracker.trackAction(null, "sign-in", "favourite");
				break;
			case TRACKS:
				tracker.trackAction(null, "sign-in", "playlister");
				break;
			case MSI:
				reportFlow("msi");
				break;
			case VSI:
				reportFlow("vsi");
				break;
			default:
				// unknown type
				break;
			}
		}
	}

	private void reportFlow(String flow)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("credits_used", Integer.toString(credits));
		// For example, registerWithCredits(true, 2) followed by onSignedIn sends the action
		// registration/vsi with credits_used "2".
		if (mode == SignInMode.REGISTRATION)
			tracker.trackAction(null, "registration", flow, data);
		else
			tracker.trackAction(null, "sign-in", flow, data);
	}

	@Override
	public void onSignInFailed(String reason)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("sign_in_failed_reason", reason);
		// The count is kept per reason for this object's lifetime. The first failure with a given
		// reason sends 1 and the next with that same reason sends 2, independent of other reasons.
		data.put("sign_in_failed_reason_app_session_count", String.valueOf(reasonCounter.increment(reason)));
		tracker.trackAction(null, "sign-in-failed", "failed", data);
	}

	@Override
	public void onSignedOut(String reason)
	{
		// Only "token-revoked" sign-outs from AuthStateNotifier are reported; "unknown" ones are
		// ignored.
		if (reason != null && reason.equals("token-revoked"))
		{
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("error_code", reason);
			tracker.trackAction(null, "service-response", "sign-out", data);
		}
	}

	private class ReasonCounter
	{
		Map<String, Integer>	counts;

		public ReasonCounter()
		{
			counts = new HashMap<String, Integer>();
		}

		private int increment(String reason)
		{
			if (counts.containsKey(reason))
			{
				int count = counts.get(reason).intValue() + 1;
				counts.put(reason, count);
				return count;
			}
			else
			{
				counts.put(reason, 1);
				return 1;
			}
		}
	}

}

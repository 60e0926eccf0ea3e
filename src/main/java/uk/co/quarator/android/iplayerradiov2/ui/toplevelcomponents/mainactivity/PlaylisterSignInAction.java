/*
 * Reports playlister analytics events through StatsReporter. launch registers an instance as a
 * track-feed listener. On the next feed change it reports an "add" action if the changed record id
 * equals the request id, then unregisters itself whether or not the ids matched. launchSignIn
 * builds an instance without a registry and reports a sign-in action at once. Both paths send the
 * parameters built by RecordParams.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry.TrackFeedListener;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

final class PlaylisterSignInAction implements TrackFeedListener {

	private static final String TAG = null;
	private final Context context;
	private final RecordParams params;
	private final String requestId;
	private ListenerRegistry callback;

	static void launch(Context context, ListenerRegistry callback, String requestId, boolean isContextual) {
		PlaylisterSignInAction action = new PlaylisterSignInAction(context, callback, requestId, isContextual);
		callback.addListener(action);
	}

	static void launchSignIn(Context context, String requestId, boolean isContextual) {
		PlaylisterSignInAction action = new PlaylisterSignInAction(context, null, requestId, isContextual);
		action.sendSignInAction();
	}

	private PlaylisterSignInAction(Context context, ListenerRegistry callback, String requestId, boolean isContextual) {
		// Keeping the application context means an instance held by the registry does not keep the
		// caller's context alive.
		this.context = context.getApplicationContext();	
		this.callback = callback;
		this.params = new RecordParams(requestId, isContextual);
		this.requestId = requestId;
	}
	
	private String getActionName() {
		return context.getString(R.string.action_name_playlister);
	}
	
	@Override
	public void onTrackFeedChanged(String trackRecordId) {
		// Only a matching record id produces a report, but the listener is removed on the first
		// change either way, so each launch handles at most one event.
		if( trackRecordId.equals(requestId) ){
			StatsReporter.getInstance(context).trackAction(TAG, getAddAction(), getActionName(), params.toParams());	
		}
		callback.removeListener(this);
	}
	
	private void sendSignInAction() {
		StatsReporter.getInstance(context).trackAction(TAG, context.getString(R.string.action_type_sign_in), context.getString(R.string.action_name_playlister), params.toParams());
	}

	private String getAddAction() {
		return "add";
	}

	private final class RecordParams {

		private final String recordId;
		private boolean includeContext;

		RecordParams(String recordId, boolean includeContext) {
			this.recordId = recordId;
			this.includeContext = includeContext;
		}

		/**
		 * Example: request id "r1" with isContextual true gives record_id = "r1" and context =
		 * "pac". With isContextual false, only record_id is present.
		 */
		StringMap toParams() {
			StringMap params = new StringMap();
			params.put("record_id", recordId);
			if (includeContext) {
				params.put("context", "pac");
			}
			return params;
		}
	}
}

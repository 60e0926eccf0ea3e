/*
 * Audio clip adapter that adds nothing of its own. It passes the activity, task handler, episodes
 * and queue straight to ClipsListAdapter, so audio items use the same two-column grid item layout.
 */
package uk.co.quarator.android.iplayerradio.featuredclips;

import android.app.Activity;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

public class AudioClipsListAdapter extends ClipsListAdapter {

	public AudioClipsListAdapter(Activity context, ModelProviderBgTaskQueueHandler taskHandler, List<Episode> episodes, BackgroundTaskQueue taskQueue) {
		super(context, taskHandler, episodes, taskQueue);
	}

}

/*
 * Builds a task that fetches a Page of programmes for a TlecId and an offset; callers attach
 * listeners to it and then enqueue it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public interface PageLoader
{
    TaskQueue<Page<Programme>> fetchPage(TlecId tlecId, int offset);
}

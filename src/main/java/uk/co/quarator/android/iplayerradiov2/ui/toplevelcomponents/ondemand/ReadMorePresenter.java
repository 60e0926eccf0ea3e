/*
 * Records analytics for the read-more dialog. Each FilterTermMsg posted on the host becomes a page
 * view, and its name is kept. Link clicks are then reported against that last page name.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FilterTermMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class ReadMorePresenter {

    private String readMoreCounterName;
    private BaseDialogFragment host;
    private final StatsReporter tracker;

    public ReadMorePresenter(BaseDialogFragment host) {
        this.host = host;
        // The handler is registered before tracker is assigned; it reads tracker only when a
        // message arrives.
        registerHandlers();
        tracker = StatsReporter.getInstance(host.getActivity());
    }

    private void registerHandlers() {
        host.registerHandler(FilterTermMsg.class, new MessageBus.Handler2<FilterTermMsg>() {
            @Override public void handle(FilterTermMsg message) {
                sendCounter(message.getTerm());
            }
        });
    }

    public void sendCounter(String term) {
        // Stored so that trackLinkClick can report against the same page. Until a term arrives the
        // field stays null.
        readMoreCounterName = host.getString(R.string.track_list_read_more_countername, term);
        tracker.trackPage(readMoreCounterName);
    }

    public void trackLinkClick(String url) {
        String action = host.getString(R.string.action_name_link);
        String label = host.getString(R.string.label_name_link_url);
        // The link's URL is sent with the label resource as its key.
        StringMap params = new StringMap(label, url);
        tracker.trackAction(readMoreCounterName, "click", action, params);
    }
}

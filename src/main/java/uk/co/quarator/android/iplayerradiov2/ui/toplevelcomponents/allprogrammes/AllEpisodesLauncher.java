/*
 * Records an analytics page view for an all-episodes or all-clips page. Constructing it starts an
 * asynchronous programme lookup by TLEC id. The lookup keeps going only while the fragment is
 * added. On completion, showPage builds a page name and event data from the programme and sends
 * them to the StatsReporter taken from a SearchScheduler.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class AllEpisodesLauncher {

    public enum PageType {
        EPISODE, CLIP
    }

    /**
     * Used for reading string resources when the page name is built, and for the isAdded check on
     * the running task.
     */
    private final BaseFragment fragment;
    private final StatsReporter navigator;
    private final PageType pageType;
    private final LinkFactory.Link deeplinkSource;

    public AllEpisodesLauncher(final BaseFragment fragment, final PageType pageType, final LinkFactory.Link deeplinkSource, final TlecId tlecId, final Dependencies controller) {
        this.fragment = fragment;
        this.deeplinkSource = deeplinkSource;
        // The fields are all assigned before the task starts, so showPage sees them set when the
        // result arrives.
        SearchScheduler schedullerActivity = new SearchScheduler(fragment);
        this.navigator = schedullerActivity.getStatsReporter();
        this.pageType = pageType;
        // Constructing this object has a side effect: it starts the lookup right away, and nothing
        // else needs to be called.
        controller.getModelServices().getProgrammeServices().createProgrammeTask(tlecId, controller.getConfigProvider())
                .onException(ServiceTask.nullOnException)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // The task keeps going only while the fragment is still added to its
                        // activity.
                        return fragment.isAdded();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<Programme>() {

                    @Override
                    public void whenFinished(final Programme programme) {
                        showPage(programme);
                    }
                }).start();
    }

    private void showPage(final Programme programme) {
        StringMap eventData = new StringMap();
        // The programme's station id, as a string, is always sent as the master brand. The
        // deeplink source is added only when it is valid.
        eventData.put("event_master_brand", programme.getStationId().stringValue());

        if (deeplinkSource.isValid()) {
            eventData.put("deeplink_from", deeplinkSource.getUrl());
        }

        // A brand or series uses its own id. Any other programme uses its TLEC id, so episodes are
        // reported under their parent.
        final String sid = programme.isBrandOrSeries()
                ? programme.getId().stringValue() : programme.getTlec().stringValue();

        String pageId = this.fragment.getString(R.string.tleo_sid, SearchScheduler.sanitizeId(programme.getDisplayTitle()), sid);
        // CLIP chooses the all-clips page string; every other page type, currently only EPISODE,
        // chooses the all-episodes string.
        String pageName = (pageType == PageType.CLIP)
                ? this.fragment.getString(R.string.all_clips_page, pageId)
                : this.fragment.getString(R.string.all_episodes_page, pageId);
        this.navigator.trackPage(pageName, eventData);

    }
}

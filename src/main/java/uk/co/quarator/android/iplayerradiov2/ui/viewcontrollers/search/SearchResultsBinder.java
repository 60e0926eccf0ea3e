/*
 * The single CellBinder the results list uses for every row. On each bind it reads the current
 * query from the provider and hands the entry to the programme or podcast binder according to the
 * item's kind. Both sub-binders share one message handler, one bitmap cache and one stats
 * reporter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController.SearchResultEntry;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

class SearchResultsBinder implements CellBinder<SearchResultEntry> {

    private final QueryProvider queryProvider;
    private final ProgrammeCellBinder programmeBinder;
    private final PodcastCellBinder podcastBinder;
    private final StatsReporter requestContext;

    /**
     * Read at bind time, not stored, so a cell bound after the query changes gets the new text for
     * its click messages.
     */
    public interface QueryProvider {
        String getQuery();
    }

    public SearchResultsBinder(final Dependencies viewContext,
                               MessageHandler messages,
                               BitmapCache imageCache,
                               QueryProvider queryProvider,
                               String subtitle,
                               StatsReporter request) {
        this.queryProvider = queryProvider;
        this.requestContext = request;

        programmeBinder = new ProgrammeCellBinder(viewContext, messages, imageCache);
        // The subtitle reaches only podcast cells; programme cells take their text from the
        // suggestion.
        podcastBinder = new PodcastCellBinder(viewContext, messages, imageCache, subtitle);
    }

    @Override
    public void bind(final ListScreenView screen, final SearchResultEntry entry, final ListPositionView listPosition) {
        String query = queryProvider.getQuery();
        SearchResultItem suggestion = entry.item;

        // Programme is checked first; an item that is neither a programme nor a podcast leaves the
        // cell untouched.
        if (suggestion.isProgramme()) {
            programmeBinder.bindProgramme(screen, entry, query, listPosition, requestContext);
        } else if (suggestion.isPodcast()) {
            podcastBinder.bindPodcast(screen, suggestion.getPodcast(), query, listPosition, entry, requestContext);
        }

    }

}

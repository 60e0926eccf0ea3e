/*
 * Links a SERIES list and an EPISODES list so that the series module is hidden when it would
 * repeat the episodes module. It registers itself as the listener of each list it binds. When both
 * lists report the same tlec, or when both have loaded and hold the same programmes by id, it
 * deactivates the series list. When the view is destroyed it resets both listeners to NO_OP and
 * drops its references to the lists.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoErrorView;

public class SeriesEpisodesSync extends BaseViewController<PromoErrorView> implements ProgrammeListController.ProgrammeListener
{
    private ProgrammeListController seriesList;
    private ProgrammeListController episodesList;
    private TlecId seriesId;
    private TlecId episodesId;
    /**
     * Each flag is set once its mode has reported a load, and neither is ever cleared.
     */
    private boolean seriesLoaded;
    private boolean episodesLoaded;

    public void bindSeriesList(ProgrammeListController list)
    {
        // A list in any other mode is ignored, so a wrong list cannot take the series slot.
        if (list != null && list.getMode() == ProgrammeListController.ListMode.SERIES)
        {
            seriesList = list;
            seriesList.setListener(this);
        }
    }

    public void bindEpisodesList(ProgrammeListController list)
    {
        if (list != null && list.getMode() == ProgrammeListController.ListMode.EPISODES)
        {
            episodesList = list;
            episodesList.setListener(this);
        }
    }

    @Override
    public void onSelectionChanged(ProgrammeListController.ListMode listMode, TlecId tlecId)
    {
        // A CLIPS selection matches neither case and changes neither id.
        switch (listMode)
        {
            case SERIES:
                seriesId = tlecId;
                break;
            case EPISODES:
                episodesId = tlecId;
        }

        // Example: if both lists follow the same tlec, the series module would repeat the
        // episodes, so the series list is deactivated.
        if (seriesId != null && episodesId != null && seriesId.equals(episodesId))
        {
            seriesList.deactivate();
        }
    }

    @Override
    public void onModeChanged(ProgrammeListController.ListMode listMode)
    {
        // seriesList must already be bound here. Once it has been deactivated, later loads are
        // ignored.
        if (seriesList.isActive())
        {
            switch (listMode)
            {
                case SERIES:
                    seriesLoaded = true;
                    break;
                case EPISODES:
                    episodesLoaded = true;
            }

            if (seriesLoaded && episodesLoaded)
            {
                // Both lists must be bound by the time both flags are set.
                List<Programme> seriesProgrammes = seriesList.getProgrammes();
                List<Programme> episodesProgrammes = episodesList.getProgrammes();

                if (sameProgrammes(seriesProgrammes, episodesProgrammes))
                {
                    seriesList.deactivate();
                }
            }
        }
    }

    /**
     * Compares two lists by id string regardless of order. Example: [b, a] and [a, b] are each
     * sorted into [a, b] and match; lists of different sizes fail before any sorting.
     */
    static boolean sameProgrammes(List<Programme> lhs, List<Programme> rhs)
    {
        if (lhs == rhs)
        {
            return true;
        }
        if (lhs == null || rhs == null || lhs.size() != rhs.size())
        {
            return false;
        }
        // Sorting copies leaves the controllers' own lists in their original order.
        List<Programme> lhsSorted = new ArrayList<Programme>(lhs);
        List<Programme> rhsSorted = new ArrayList<Programme>(rhs);
        ProgrammeIdComparator comparator = new ProgrammeIdComparator();
        Collections.sort(lhsSorted, comparator);
        Collections.sort(rhsSorted, comparator);

        return sameProgrammeIds(lhsSorted, rhsSorted);
    }

    private static boolean sameProgrammeIds(List<Programme> lhs, List<Programme> rhs)
    {
        for (int i = 0; i < lhs.size(); i++)
        {
            Programme lhsProgramme = lhs.get(i);
            Programme rhsProgramme = rhs.get(i);

            // Ids are compared by toString, the same key the comparator sorts on.
            String lhsId = lhsProgramme.getId().toString();
            String rhsId = rhsProgramme.getId().toString();

            if (!lhsId.equals(rhsId))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onViewDestroyed()
    {
        super.onViewDestroyed();

        // Listeners are reset so that lists outliving this view no longer call back here.
        if (seriesList != null)
        {
            seriesList.setListener(null);
            seriesList = null;
        }

        if (episodesList != null)
        {
            episodesList.setListener(null);
            episodesList = null;
        }
    }

    /**
     * Orders programmes by the string form of their ids.
     */
    private static class ProgrammeIdComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareIds((Programme) o1, (Programme) o2);
        }

        public int compareIds(Programme lhs, Programme rhs)
        {
            String lhsId = lhs.getId().toString();
            String rhsId = rhs.getId().toString();
            return lhsId.compareTo(rhsId);
        }
    }
}

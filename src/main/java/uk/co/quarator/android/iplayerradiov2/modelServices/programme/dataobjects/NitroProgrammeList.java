/*
 * Gson-mapped programme list response, with helpers for its first item and its counts.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import uk.co.quarator.android.iplayerradiov2.modelServices.NitroResponse;

public final class NitroProgrammeList
{
    public Nitro nitro;

    public boolean hasItems()
    {
        return nitro.results.items != null ? nitro.results.items.length > 0 : false;
    }

    public NitroProgramme getFirstResultsItem()
    {
        // Requires hasItems to be true; a null or empty array fails here.
        return nitro.results.items[0];
    }

    public int getNumberOfEpisodes()
    {
        return nitro.results.items == null ? 0 : nitro.results.items.length;
    }

    public int getTotalNumberOfEpisodes()
    {
        // Falls back to more_than when total is 0: total 0 with more_than 50 gives 50, while total
        // 12 gives 12.
        return nitro.results.total == 0 ? nitro.results.more_than : nitro.results.total;
    }

    public static class Nitro extends NitroResponse
    {
        public Results results;

        public static class Results {
            public NitroProgramme[] items;
            public int total;
            public int more_than;
        }
    }
}

/*
 * Gson-mapped collection list response, with helpers that count its items.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import uk.co.quarator.android.iplayerradiov2.modelServices.NitroResponse;

public final class NitroCollectionList
{
    public Nitro nitro;

    public boolean hasItems()
    {
        // Needs nitro and results to be present; a null items array and an empty one both give
        // false.
        return nitro.results.items != null ? nitro.results.items.length > 0 : false;
    }

    public int getNumberOfCollections()
    {
        // Returns 0 rather than failing when items is null, so loops bounded by it need no guard.
        return hasItems() ? nitro.results.items.length : 0;
    }


    public static class Nitro extends NitroResponse
    {
        public Results results;

        public static class Results {
            public NitroCollection[] items;
            public int total;
            public int more_than;
        }
    }
}

package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for a list of top level programmes, based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>The top level programme ids to be inserted into the url
 * </ul>
 * </p>
 */
public final class ProgrammeIdsUrl extends AbstractUrlBuilder
{
    public ProgrammeIdsUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The page size equals the number of ids, so a request for three ids asks for a page of three.
     * Each id is put under the same "programmeId" key, and how repeats are stored depends on
     * DynamicParams.
     */
    public String forProgrammeIds(String nitroKey, TopLevelProgrammeIdentifier[] ids)
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("nitroAPIKey", nitroKey);
        dynamicParams.put("pageSize", String.valueOf(ids.length));
        for (TopLevelProgrammeIdentifier id : ids)
        {
            dynamicParams.put("programmeId", id.stringValue());
        }
        setDynamicParams(dynamicParams);
        return build();
    }
}

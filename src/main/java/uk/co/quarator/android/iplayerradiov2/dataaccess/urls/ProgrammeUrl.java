package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

/**
 * <p>
 * Utility to get the url for the programmes service,
 * based on:
 * <ul>
 * <li>The config inlcuding base urls and static parameters
 * <li>Static config params
 * <li>Extra params to be replaced in the url
 * </ul>
 * </p>
 */
public final class ProgrammeUrl extends AbstractUrlBuilder
{
    public ProgrammeUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Puts the pid into the configured url's "programmeId" placeholder by text replacement after
     * the query has been built, so the placeholder may sit in the base url or in a static param
     * value.
     */
    public String forProgramme(String pid)
    {
        ParamList urlParams = new ParamList();
        urlParams.add("programmeId", pid);
        setExtraParams(urlParams);
        return build();
    }
}

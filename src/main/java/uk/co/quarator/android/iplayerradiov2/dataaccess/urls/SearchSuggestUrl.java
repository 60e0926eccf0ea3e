/*
 * Exposes the search suggest base url and static config params for a library: general params as a
 * map, and the category_media_type and category_site params as filter enums. Each filter reads the
 * first value of the first static param with that name and falls back to an ANY value when the
 * param is missing or unmatched.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;
import uk.co.quarator.searchsuggest.service.config.GroupLevelFilter;
import uk.co.quarator.searchsuggest.service.config.MediaTypeFilter;
import uk.co.quarator.searchsuggest.service.config.SiteFilter;

/**
 * <p>
 * Utility to get static search suggest params from config (exposed as hashmap
 * for use by library) as well as base url.
 * </p>
 */
public final class SearchSuggestUrl
{
    private ConfigUrl config;

    public SearchSuggestUrl(ConfigUrl configUrl)
    {
        this.config = configUrl;
    }

    public String baseUrl()
    {
        // The base url goes through UrlPattern with no replacements.
        UrlPattern urlPattern = new UrlPattern(config.getBaseUrl());
        return urlPattern.build();
    }

    public HashMap<String, String> staticParamMap()
    {
        HashMap<String, String> networkMap = new HashMap<String, String>();
        // Unlike AbstractUrlBuilder, this loop needs a non-null static params list.
        for (ConfigUrl.StaticParam param : config.getStaticParams())
        {
            // Params with no values and the two filter params are left out; only the first value
            // is kept, and a later param with the same name overwrites an earlier one.
            if (param.getValues().length > 0 && !param.getName().equals("category_media_type")
                && !param.getName().equals("category_site"))
            {
                networkMap.put(param.getName(), param.getValues()[0]);
            }
        }
        return networkMap;
    }

    /**
     * Get static param defining type of media seleced in list
     * 
     * @return media type
     */
    public MediaTypeFilter mediaTypeFilter()
    {
        String mediaType = staticValue("category_media_type");
        MediaTypeFilter requestedType = MediaTypeFilter.ANY_CAT_MEDIA_TYPE;
        // The null check is needed because a string switch throws on null; any other string keeps
        // the default.
        if (mediaType != null)
        {
            switch (mediaType)
            {
            case "audio":
                requestedType = MediaTypeFilter.AUDIO;
                break;
            case "video":
                requestedType = MediaTypeFilter.VIDEO;
                break;
            }
        }
        return requestedType;
    }

    public SiteFilter siteFilter()
    {
        String site = staticValue("category_site");
        SiteFilter requestedSite = SiteFilter.ANY_CAT_SITE;

        if (site != null)
        {
            if (site.equals("programmes"))
            {
                requestedSite = SiteFilter.PROGRAMMES;
            }
        }
        return requestedSite;
    }

    /**
     * get static param defining types of content seleced in list
     * 
     * @return content tyoe
     */
    public GroupLevelFilter groupLevelFilter()
    {
        // This reads category_site, the same param siteFilter reads, so a value of programmes
        // gives PROGRAMMES there and ANY_GROUP_LEVEL here.
        String contentType = staticValue("category_site");
        GroupLevelFilter requestedContent = GroupLevelFilter.ANY_GROUP_LEVEL;
        if (contentType != null)
        {
            switch (contentType)
            {
            case "episodes":
                requestedContent = GroupLevelFilter.EPISODES;
                break;
            case "tleos":
                requestedContent = GroupLevelFilter.TLEOS;
                break;
            }
        }
        return requestedContent;
    }

    private String staticValue(String filterName)
    {
        for (ConfigUrl.StaticParam param : config.getStaticParams())
        {
            if (param.getName().equals(filterName))
            {
                // A matching param with no values is skipped and the search goes on to later
                // params.
                if (param.getValues().length > 0)
                {
                    return param.getValues()[0];
                }
            }
        }
        return null;
    }

}

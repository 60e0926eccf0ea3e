/*
 * Builds the url for following a brand or series, passing the plural type word and id as extra
 * params to the inherited build.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

/**
 * Follow a Series or a Brand
 */
public class FollowUrl extends AbstractUrlBuilder
{

    public FollowUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    public String forFollow(Programme.Type programmeType, TlecId id) throws MessageDataException
    {
        String typeString;
        // BRAND gives brands and SERIES gives series; any other type throws, leaving the
        // instance's extra params as they were.
        switch (programmeType)
        {
        case BRAND:
            typeString = "brands";
            break;
        case SERIES:
            typeString = "series";
            break;
        default:
            throw new MessageDataException("You can only follow brands or series");
        }
        ParamList urlParams = new ParamList();
        urlParams.add("programmeType", typeString);
        urlParams.add("tlecId", id.stringValue());
        // The new list replaces, rather than adds to, earlier extra params.
        setExtraParams(urlParams);
        return build();
    }
}

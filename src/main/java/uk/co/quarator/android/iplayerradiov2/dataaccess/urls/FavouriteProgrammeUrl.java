/*
 * Builds the url for favouriting an episode or clip by setting programmeType and tlecId as extra
 * params and running the inherited build.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

/**
 * Add an episode or clip to favourites
 */
public class FavouriteProgrammeUrl extends AbstractUrlBuilder
{

    public FavouriteProgrammeUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    public String forFavouriteProgramme(Programme.Type type, ProgrammeId id) throws MessageDataException
    {
        String typeString;
        // Only EPISODE and CLIP map to a path word; any other type throws before the builder's
        // extra params change.
        switch (type)
        {
        case EPISODE:
            typeString = "episodes";
            break;
        case CLIP:
            typeString = "clips";
            break;
        default:
            throw new MessageDataException("You can only favourite episodes or clips");
        }
        ParamList urlParams = new ParamList();
        urlParams.add("programmeType", typeString);
        urlParams.add("tlecId", id.stringValue());
        // Replaces any extra params left on this instance by an earlier call.
        setExtraParams(urlParams);
        return build();
    }
}

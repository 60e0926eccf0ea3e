/*
 * Turns a Nitro availabilities JSON string into a NitroAvailabilitiesList for the Transformer base
 * class, using a Gson built with default settings.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.availabilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.DataSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.m.Transformer;
import uk.co.quarator.android.iplayerradiov2.g.Background;

@Deprecated
public class NitroAvailabilitiesListTransformer extends Transformer<NitroAvailabilitiesList> {

    public NitroAvailabilitiesListTransformer(DataSource<String> source) {
        super(source);
    }

    /** {@inheritDoc} */
    @Override
    protected Gson createGson() {
        // No naming policy is set, so JSON keys map only to fields with identical names.
        return new GsonBuilder().create();
    }

    @Override
    @Background
    protected NitroAvailabilitiesList transformString(String json) {
    	final Gson gson = getGson();
        NitroAvailabilitiesList model = gson.fromJson(json, NitroAvailabilitiesList.class);
        // A null result from Gson becomes a JsonSyntaxException, so callers never receive a null
        // model.
        if (model == null) {
            throw new JsonSyntaxException("Failed to create NitroAvailabilitiesList from json");
        }
        return model;
    }
}

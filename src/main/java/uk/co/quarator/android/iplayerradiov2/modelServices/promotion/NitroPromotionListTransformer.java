/*
 * Turns promotion JSON strings, fetched through the given cachable string provider, into a
 * `NitroPromotionList` using a plain default Gson. `transformString` is the parsing hook, and it
 * turns a null result into the same exception that malformed JSON raises.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;

public final class NitroPromotionListTransformer extends GsonStringTransformer<NitroPromotionList> {

    public NitroPromotionListTransformer(CachableProvider<String> stringProvider) {
        super(stringProvider);
    }

    @Override
    protected Gson createGson() {
        return new GsonBuilder().create();
    }

    @Override
    protected NitroPromotionList transformString(String str) {
        NitroPromotionList nitroProgrammeResultList = getGson().fromJson(str, NitroPromotionList.class);
        // Gson returns null rather than throwing for empty input, so this check makes empty input
        // fail as a syntax error.
        if(nitroProgrammeResultList == null) {
            throw new JsonSyntaxException("Failed to create NitroPromotionList from json");
        }
        return nitroProgrammeResultList;
    }
}

/*
 * Parses a Nitro versions JSON response into NitroVersions using Gson, with the string provider
 * handed to the base JsonTransformer. createGson registers a deserializer for
 * NitroVersion.VersionTypes that accepts the several shapes the version_type field can take and
 * always ends with exactly one VersionType. transformString runs the resulting Gson over the
 * response string.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.DataProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.m.JsonTransformer;
import uk.co.quarator.android.iplayerradiov2.g.Traceable;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersion;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersions;

public class NitroVersionsTransformer extends JsonTransformer<NitroVersions> {

    public NitroVersionsTransformer(final DataProvider<String> stringProvider) {
        super(stringProvider);
    }

    @Override
    protected Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // version_type may arrive as an array, an object holding an array, or an object holding a single object
        builder.registerTypeAdapter(NitroVersion.VersionTypes.class, new JsonDeserializer<NitroVersion.VersionTypes>() {
            @Override
            public NitroVersion.VersionTypes deserialize(
                    JsonElement json,
                    Type type,
                    JsonDeserializationContext context) {
                NitroVersion.VersionTypes versionTypes = new NitroVersion.VersionTypes();

                // A bare array is taken as the list of types itself, and its first element is
                // used.
                if (json.isJsonArray()) {
                    versionTypes.version_type = getFirstItemInArray(json, context);
                }
                else {
                    // Otherwise the value must be an object with a version_type member, which may
                    // itself be an array or a single object.
                    JsonElement versionTypeElement = json.getAsJsonObject().get("version_type");
                    if (versionTypeElement.isJsonArray()) {
                        versionTypes.version_type = getFirstItemInArray(versionTypeElement, context);
                    }
                    else {
                        versionTypes.version_type = context.deserialize(
                                versionTypeElement.getAsJsonObject(), NitroVersion.VersionType.class);
                    }
                }

                return versionTypes;
            }
        });

        return builder.create();
    }

    /**
     * The array must hold at least one element; only index 0 is deserialized, so for input like
     * [{...},{...}] the second type is dropped.
     */
    final NitroVersion.VersionType getFirstItemInArray(JsonElement json, JsonDeserializationContext context) {
        JsonElement firstArrayValue = json.getAsJsonArray().get(0);
        return context.deserialize(
                firstArrayValue, NitroVersion.VersionType.class);
    }

    @Override
    @Traceable
    protected NitroVersions transformString(String jsonToModel) {
        final NitroVersions nitroVersions = getGson().fromJson(jsonToModel, NitroVersions.class);

        // Gson returns null for empty input, so that case becomes a JsonSyntaxException instead of
        // a null model being passed on.
        if (nitroVersions == null) {
            throw new JsonSyntaxException("Failed to create NitroProgrammeWarning from json");
        }

        return nitroVersions;
    }
}

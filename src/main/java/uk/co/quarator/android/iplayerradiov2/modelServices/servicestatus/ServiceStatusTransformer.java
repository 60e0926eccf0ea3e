/*
 * Converts a service status JSON string into a ServiceStatus. It reads the raw shape with a
 * default Gson, rejects responses with no status message, and passes the message to
 * ServiceStatusUtil.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;

public final class ServiceStatusTransformer extends GsonStringTransformer<ServiceStatus> {

    public ServiceStatusTransformer(final CachableProvider<String> cachableDataProvider) {
        super(cachableDataProvider);
    }

    @Override
    protected Gson createGson() {
        return new GsonBuilder().create();
    }

    @Override
    protected ServiceStatus transformString(String string) {
        RawServiceStatus rawServiceStatus = getGson().fromJson(string, RawServiceStatus.class);
        // Gson gives null for empty input and leaves the field null when the key is absent. Both
        // cases are reported as malformed JSON, so createServiceStatus never gets null.
        if (rawServiceStatus == null || rawServiceStatus.serviceStatusMessage == null) {
            throw new JsonSyntaxException("Failed to create service status from json");
        }
        return ServiceStatusUtil.createServiceStatus(rawServiceStatus.serviceStatusMessage);
    }

}

/*
 * Returns a payload with its cache metadata for a Request, or throws ModelProviderException;
 * responseInvalid lets a caller mark a request's response as invalid.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public interface CachableProvider<T> {

    void responseInvalid(Request request);

	@NotNull
	Cachable<T> getCachable(Request request) throws ModelProviderException;
}

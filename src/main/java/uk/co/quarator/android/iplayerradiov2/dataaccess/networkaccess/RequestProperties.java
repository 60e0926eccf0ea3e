/*
 * Supplies extra header name-value pairs that NetworkAccessor sets on every connection it opens.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess;

import java.util.Map;

public interface RequestProperties {
	public abstract String getRequestProperty(String field);

	public abstract Map<String, String> getRequestProperties();

}

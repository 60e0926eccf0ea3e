/*
 * Yields the configured base URL as the categories URL, adding no parameters, so every call
 * returns the same string.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public class CategoriesUrlBuilder extends UrlBuilder{

    public CategoriesUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }
    
    public String getCategoriesUrl(){
        return this.configUrl.getBaseUrl();
    }
}

/*
 * Builds list urls for categories or a format plus an offset, with RmsServices adding offset
 * params to the dynamic params before the inherited build.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class RmsListUrl extends AbstractUrlBuilder
{

    public RmsListUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Synchronized so that setting the shared dynamic params and calling build cannot interleave
     * with another call on the same instance.
     */
    public synchronized String forCategories(int offset,String[] categoryArray) throws MessageDataException
    {
        DynamicParams dynamicParams = new DynamicParams();
        // A null or empty array adds no category entry; otherwise each category is put under the
        // same category name.
        if(categoryArray != null && categoryArray.length > 0){
            for (String category : categoryArray) {
                dynamicParams.put("category", category);
            }
        }
        dynamicParams = RmsServices.decorateParamsWithOffset(dynamicParams, offset, configUrl);
        setDynamicParams(dynamicParams);
        return build();
    }

    public synchronized String forFormat(int offset, String format) throws MessageDataException
    {
        DynamicParams dynamicParams = new DynamicParams();
        // Here the offset params come first and format is put afterwards, into the object returned
        // by decorateParamsWithOffset.
        dynamicParams = RmsServices.decorateParamsWithOffset(dynamicParams, offset, configUrl);
        dynamicParams.put("format", format);
        setDynamicParams(dynamicParams);
        return build();
    }

}

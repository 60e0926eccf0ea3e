/*
 * Builds request urls from a ConfigUrl: the base url, then a query string of static params from
 * the config followed by dynamic params, then each extra param passed to ConfigParser.replace.
 * Subclasses fill the dynamic or extra params through the setters and then call build, so those
 * values stay on the instance and are reused by later builds until replaced.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.KeyValue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConfigParser;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public abstract class AbstractUrlBuilder
{
    /**
     * Read directly by subclasses that build urls from the raw base url without calling build.
     */
    protected ConfigUrl configUrl;
    private final List<KeyValue> staticParams;
    private DynamicParams dynamicParams;
    private ParamList extraParams;

    /**
     * This formats the config object into a standard url, filling in the static
     * param values.
     */
    public AbstractUrlBuilder(ConfigUrl configUrl)
    {
        this.configUrl = configUrl;
        this.staticParams = new ArrayList<KeyValue>();
        extraParams = new ParamList();
        // Static params are expanded once here; a param with values x and y yields two pairs with
        // the same name.
        addStaticParams(staticParams, configUrl.getStaticParams());
    }

    private String buildQuery()
    {
        List<KeyValue> combinedList = mergeParams(dynamicParams, staticParams, configUrl.getDynamicParams());
        return appendParams(combinedList, configUrl.getBaseUrl());
    }

    /**
     * Each config dynamic key maps an incoming name to the query name, so a config pair (page, p)
     * turns a dynamic page=2 into p=2. Dynamic names the config does not list are dropped, and an
     * empty value leaves the pair out.
     */
    private List<KeyValue> mergeParams(DynamicParams dynamicParamList, List<KeyValue> list, List<KeyValue> dynamicKeys)
    {
        List<KeyValue> combinedList = new ArrayList<KeyValue>(list);
        if (dynamicParamList != null && dynamicKeys != null)
        {
            for (KeyValue dynamic : dynamicParamList)
            {
                for (KeyValue key : dynamicKeys)
                {
                    if (key.getKey().equals(dynamic.getKey()))
                    {
                        String value = dynamic.getValue();
                        if (value == null || !value.isEmpty())
                        {
                            combinedList.add(new KeyValue(key.getValue(), value));
                        }
                    }
                }
            }
        }
        return combinedList;
    }

    private void addStaticParams(List<KeyValue> list, List<ConfigUrl.StaticParam> params)
    {
        if (params != null)
        {
            for (ConfigUrl.StaticParam param : params)
            {
                for (String value : param.getValues())
                {
                    list.add(new KeyValue(param.getName(), value));
                }
            }
        }
    }

    private String appendParams(List<KeyValue> listParams, String baseUrl)
    {
        // Values are appended unencoded; pairs a=1 and b=2 on base /list give /list?a=1&b=2, and
        // an empty list returns the base unchanged.
        for (int i = 0; i < listParams.size(); i++)
        {
            if (i == 0)
            {
                baseUrl += "?";
            }
            else
            {
                baseUrl += "&";
            }
            KeyValue keyValue = listParams.get(i);
            baseUrl += keyValue.getKey() + "=" + keyValue.getValue();
        }
        return baseUrl;
    }

    public void setDynamicParams(DynamicParams dynamicParams)
    {
        this.dynamicParams = dynamicParams;
    }

    public void setExtraParams(ParamList extraParams)
    {
        this.extraParams = extraParams;
    }

    public String build()
    {
        String query = buildQuery();
        return applyExtraParams(query);
    }

    private String applyExtraParams(String query)
    {
        // Each replacement runs on the previous result in list order; the default empty ParamList
        // makes this a no-op.
        for(KeyValue extraParam : extraParams)
        {
            query = ConfigParser.replace(query, extraParam.getKey(), extraParam.getValue(), false);
        }
        
        return query;
    }

}

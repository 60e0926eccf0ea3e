/*
 * Builds the URLs for favourites operations: add, get, delete, delete-all and get-all. Each
 * operation has its own separately configured AssetBase subclass. Add, delete and get replace the
 * tlec.id placeholder in their URL template. Get, get-all and delete-all append a query string
 * that UrlQueryPopulator builds from that asset's configured params. Every call returns a new
 * Asset carrying the chosen operation's settings.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;

public class Favourites {

    private FavouritesGetAllAsset getAll;
    private FavouritesGetAsset get;
    private FavouritesDeleteAsset delete;
    private FavouritesDeleteAllAsset deleteAll;
    private FavouritesAddAsset add;

    /**
     * Like the other operation getters, this throws NullPointerException when the configuration
     * has no entry for the operation.
     */
    public Asset getAdd(String tlecId) {
        return add.getResolvedAsset(tlecId);
    }

    public Asset getDelete(String tlecId) {
        return delete.getResolvedAsset(tlecId);
    }

    public Asset getDeleteAll(List<String> tlecIds) {
        return deleteAll.getResolvedAsset(tlecIds);
    }

    public Asset getGetAll(String mediaset) {
        return getAll.getResolvedAsset(mediaset);
    }

    public Asset getGet(String tlecId, String mediaset) {
        return get.getResolvedAsset(tlecId, mediaset);
    }

    /**
     * Add and delete resolve the same way, differing only in which configured template and
     * settings they use.
     */
    public static class FavouritesAddAsset extends AssetBase {
        public Asset getResolvedAsset(String tlecId) {
            String path = getUrl();
            path = ConfigParser.replace(path, "tlec.id", tlecId);

            return new Asset(this, path);
        }
    }

    public static class FavouritesDeleteAsset extends AssetBase {
        public Asset getResolvedAsset(String tlecId) {
            String path = getUrl();
            path = ConfigParser.replace(path, "tlec.id", tlecId);

            return new Asset(this, path);
        }
    }

    /**
     * Passes every id to the query under the item_ids[] name rather than placing it in the path.
     */
    public static class FavouritesDeleteAllAsset extends AssetBase {
        public Asset getResolvedAsset(List<String> tlecIds) {
            String path = getUrl();
            UrlQueryPopulator query = getQuery();

            // populateValue is called once per id. An empty list adds no ids, and a null list
            // throws NullPointerException.
            for (String tlecId : tlecIds) {
                query.populateValue("item_ids[]", "tlec.id", tlecId);
            }
            // The query string is appended to the template as is; nothing in the path itself is
            // replaced.
            path += query.buildQueryString();

            return new Asset(this, path);
        }
    }

    public static class FavouritesGetAllAsset extends AssetBase {
        public Asset getResolvedAsset(String mediaset) {
            String path = getUrl();
            UrlQueryPopulator query = getQuery();
            query.populateValue("media_set", "mediaset", mediaset);
            
            // The limit value is reused as configured rather than
            // being defined again in the code.
            String result_limit = query.getValueFromConfig("limit");
            query.populateValue("limit", result_limit, result_limit);
            
            path += query.buildQueryString();

            return new Asset(this, path);
        }
    }

    /**
     * The only operation that both replaces tlec.id in the path and appends a media_set query
     * parameter.
     */
    public static class FavouritesGetAsset extends AssetBase {
        public Asset getResolvedAsset(String tlecId, String mediaset) {
            String path = getUrl();
            path = ConfigParser.replace(path, "tlec.id", tlecId);
            UrlQueryPopulator query = getQuery();
            query.populateValue("media_set", "mediaset", mediaset);
            path += query.buildQueryString();

            return new Asset(this, path);
        }
    }
}

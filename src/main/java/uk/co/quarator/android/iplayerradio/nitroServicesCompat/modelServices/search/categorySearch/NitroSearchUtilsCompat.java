/*
 * Maps a Nitro programme list to SearchResult objects, one per item, in list order, choosing which
 * fields to fill from each item's type string.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.categorySearch;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.NitroProgrammeUtilsCompat;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public class NitroSearchUtilsCompat {
	public static List<SearchResult> createCategorySearchResultList(NitroProgrammeList nitroProgrammeList) {

		List<SearchResult> results = new ArrayList<SearchResult>();

		// Because of this guard, a list without items returns an empty ArrayList rather than null.
		if (nitroProgrammeList.hasItems()) {
			for (NitroProgramme item : nitroProgrammeList.nitro.results.items) {
				SearchResult result = createCategorySearchResult(item);
				results.add(result);
			}
		}
		return results;
	}

    /**
     * Id and image base URL are set for every item. An "episode" also gets a full Episode built
     * from the item, while "brand" and "series" get a title and short synopsis. Any other type, or
     * null, leaves type, title, synopsis and episode as a new SearchResult has them.
     */
    public static SearchResult createCategorySearchResult(NitroProgramme item) {
        SearchResult result = new SearchResult();
        result.setId(item.getPid());
        result.setNitroImageBaseUrl(item.getImageTemplateUrl());
        // Comparing from the literal means a null type fails every branch instead of throwing.
        if ("episode".equals(item.getType())) {
        	result.setType(SearchResult.Type.EPISODE);
        	result.setEpisode(NitroProgrammeUtilsCompat.createEpisode(item));
        } else if ("brand".equals(item.getType())) {
        	result.setType(SearchResult.Type.BRAND);
        	result.setTitle(item.getTitle());
        	result.setSynopsis(item.getShortSynopsis());
        } else if ("series".equals(item.getType())) {
        	result.setType(SearchResult.Type.SERIES);
        	result.setTitle(item.getTitle());
        	result.setSynopsis(item.getShortSynopsis());
        }
        return result;
    }
}

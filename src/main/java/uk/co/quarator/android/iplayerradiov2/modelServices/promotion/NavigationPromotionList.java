/*
 * Gson target for navigation JSON: groups of promotions, each with an id, a type and a title.
 * Field names must match the JSON keys.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import java.util.ArrayList;
import java.util.List;

public final class NavigationPromotionList {

	List<Group> groups = new ArrayList<Group>();

	static class Group {
		String id;
		List<JsonPromotion> promotions;

		static class JsonPromotion {
			String id;
			String type;
			String title;
		}
	}
}

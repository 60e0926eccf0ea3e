/*
 * Turns the parsed categories JSON into a tree of Categories. JsonCategoriesFeed fetches and
 * parses the list. getModel wraps it in a CategoriesWrapper whose CategoryWrapper entries copy
 * each category's fields and recursively wrap its narrower list, using EmptyCategories where a
 * category has none. The whole tree is built at once inside getModel, so later reads never go back
 * to a deserialiser.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoriesListDeserialiser;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoryDeserialiser;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoryType;

public final class CategoriesFeed implements ModelFeed<Categories> {
	
	private final JsonCategoriesFeed jsonCategoriesFeed;
	
	public CategoriesFeed(final FeedContext context) {
		this.jsonCategoriesFeed = new JsonCategoriesFeed(context);
	}
	
	
	@Override
	public Categories getModel(final FeedRequest request) throws BaseDataException {
		CategoriesListDeserialiser deserialiser = jsonCategoriesFeed.getModel(request);
		return new CategoriesWrapper(deserialiser);
	}

	@Override
	public FeedRequest prepareRequest(final ModelFeed.FeedParams params) throws UnavailableDataException {
		return jsonCategoriesFeed.prepareRequest(params);
	}
	

	/**
	 * Holds the categories in list order. getCategory passes the index straight to ArrayList.get,
	 * so an index outside 0 to getCount()-1 throws.
	 */
	private static class CategoriesWrapper implements Categories {
		private ArrayList<Category> categories;

		
		//just a helper for narrower levels
		private CategoriesWrapper(final ArrayList<CategoryDeserialiser> deserialiserList) {
			this.categories = new ArrayList<Category>(deserialiserList.size());
			for (int i = 0; i < deserialiserList.size(); i++) {
				categories.add(new CategoryWrapper(deserialiserList.get(i)));
			}
		}

		/**
		 * Wraps the top level; the narrower-list constructor above does the same job for child
		 * lists.
		 */
		private CategoriesWrapper(final CategoriesListDeserialiser deserialiser) {
			this.categories = new ArrayList<Category>(deserialiser.getCount());
			
			for (int i = 0; i < deserialiser.getCount(); i++) {
				categories.add(new CategoryWrapper(deserialiser.getAt(i)));
			}
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Category getCategory(final int i) {
			return categories.get(i);
		}

		/**
		 * Linear scan that returns the first category whose id equals categoryId, or NOT_FOUND; if
		 * ids repeat, the later ones are never returned.
		 */
		@Override
		public int findIndex(final String categoryId) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getId().equals(categoryId)) {
					return i;
				}
			}
			return NOT_FOUND;
		}
	}

	private static class CategoryWrapper implements Category {
		private final Categories childCategories;
		private final String id;
		private final String key;
		private final String title;
		private final CategoryType type;

		private CategoryWrapper(CategoryDeserialiser deserialiser) {
			// A null and an empty narrower list both give EmptyCategories, so getChildCategories
			// never returns null. A non-empty list recurses through CategoriesWrapper, which
			// builds a CategoryWrapper for each child.
			if (deserialiser.getNarrower() != null && !deserialiser.getNarrower().isEmpty()) {
				childCategories = new CategoriesWrapper(deserialiser.getNarrower());
			} else {
				childCategories = new EmptyCategories();
			}
			this.id = deserialiser.getId();
			this.key = deserialiser.getKey();
			this.title = deserialiser.getTitle();
			this.type = deserialiser.getType();
		}

		@Override
		public Categories getChildCategories() {
			return childCategories;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public CategoryType getType() {
			return type;
		}
	}

	/**
	 * Children of a leaf category: the count is 0 and findIndex gives NOT_FOUND, and getCategory
	 * returns null for any index instead of throwing as CategoriesWrapper does.
	 */
	private static class EmptyCategories implements Categories {

		@Override
		public int findIndex(String categoryId) {
			return NOT_FOUND;
		}

		@Override
		public Category getCategory(int i) {
			return null;
		}

		@Override
		public int getCount() {
			return 0;
		}
	}
}

/*
 * Builds a fixed table of three request categories keyed by the integer constants and answers the
 * parent type's category lookups from it. The constructor fills the map once and every other
 * method only reads it, so an id other than 0, 1 or 2 gets a null category or name and zero
 * threads.
 */
package com.cytavex.hss;

import com.cytavex.tools.requests.RequestCategory;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Default category handler.
 *
 */
public class HSSRequestCategoryHandler extends RequestCategoryHandler {

	/**
	 * Category to use for images
	 * 
	 */
	public static final int CATEGORY_DEFAULT = 0;

	/**
	 * Category to use for xml files
	 * 
	 */
	public static final int CATEGORY_XML = 1;

	/**
	 * Category to use for movie files
	 * 
	 */
	public static final int CATEGORY_MOVIE = 2;

	private HashMap<Integer, RequestCategory> categories = null;

	/**
	 * The argument sets only the movie category's thread count; images always get 3, and xml is
	 * built without a thread count.
	 */
	public HSSRequestCategoryHandler(int decryptionThreadsNumber) {
		categories = new HashMap<Integer, RequestCategory>();
		RequestCategory images = new RequestCategory(CATEGORY_DEFAULT, "images", 3);
		categories.put(CATEGORY_DEFAULT, images);
		RequestCategory xml = new RequestCategory(CATEGORY_XML, "xml");
		categories.put(CATEGORY_XML, xml);
		RequestCategory movies = new RequestCategory(CATEGORY_MOVIE, "Movies", decryptionThreadsNumber);
		categories.put(CATEGORY_MOVIE, movies);

	}

	@Override
	public RequestCategory getCategoryWithId(int categoryId) {
		return categories.get(categoryId);
	}

	@Override
	public String getNameOfCategory(int categoryId) {
		return categories.containsKey(categoryId) ? categories.get(categoryId).getName() : null;
	}

	@Override
	public int getNumberOfThreadsForCategory(int categoryId) {
		return categories.containsKey(categoryId) ? categories.get(categoryId).getThreadNumber() : 0;
	}

	@Override
	public int getDefaultCategoryId() {
		return CATEGORY_DEFAULT;
	}

	@Override
	public ArrayList<RequestCategory> getCategories() {
		// Each call returns a new list, so adding or removing entries in it leaves the map
		// untouched; its order follows HashMap iteration, not id.
		return new ArrayList<RequestCategory>(categories.values());
	}

}
